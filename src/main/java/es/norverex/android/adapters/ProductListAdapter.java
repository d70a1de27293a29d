/*
 * Base for product-like list rows in li_searchable. Subclasses supply the price, title, novelty
 * and sale flags, the price text, and the low-resolution image URL and height; getView lays these
 * out. An item with a non-blank image URL loads that image into a container sized from the item's
 * height, capped at a default. An item without one shows placeholder text over a color picked once
 * per position by getColor. The container background is a shape whose top corners are rounded only
 * when no novelty label is shown.
 */
package es.norverex.android.adapters;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.norverex.android.ImageLoading;
import es.norverex.android.R;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ProductListAdapter<T> extends PagingBaseAdapter<T>{

    private static final String TAG = "ProductListAdapterAbs<T>";

    private LayoutInflater _inflater;

    private Map<Integer, Integer> _colors;

    /**
     * Pixel heights are read once from dimension resources: the cap for image rows and the fixed
     * height for rows without an image.
     */
    private int _defaultImageHeight;

    private int _defaultNoImageHeight;

    public ProductListAdapter(Activity activity, List<T> list) {
        super(activity, 0, list);
        _inflater = activity.getLayoutInflater();
        _colors = new HashMap<>();
        _defaultImageHeight = (int) getContext().getResources().getDimension(R.dimen.li_product_height);
        _defaultNoImageHeight = (int) getContext().getResources().getDimension(R.dimen.li_product_height_no_image);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            rowView = _inflater.inflate(R.layout.li_searchable, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            // Labels
            viewHolder.novelty = rowView.findViewById(R.id.novelty);
            viewHolder.sale = rowView.findViewById(R.id.sale);
            viewHolder.title = rowView.findViewById(R.id.title);
            viewHolder.price = rowView.findViewById(R.id.price);
            // Images
            viewHolder.noImage = rowView.findViewById(R.id.no_image);
            viewHolder.image = rowView.findViewById(R.id.image);
            viewHolder.imageContainer = rowView.findViewById(R.id.image_container);

            rowView.setTag(viewHolder);
        }

        T item = getItems().get(position);

        // Get holder
        ViewHolder holder = (ViewHolder) rowView.getTag();

        /* Price */
        String price = "";
        // getPriceText only ever receives a formatted, non-blank price; otherwise the row shows an
        // empty price.
        if (!StringUtilities.isBlank(getPrice(item))) {
            price = getPriceText(OtherUtilities.formatPrice(getPrice(item)));
        }
        holder.price.setText(price);
        /* Title */
        holder.title.setText(StringUtilities.getString(getTitle(item)));
        /* Novelty */
        holder.novelty.setVisibility(getNovelty(item) ? View.VISIBLE : View.GONE);

        /* Sale */
        holder.sale.setVisibility(getSale(item) ? View.VISIBLE : View.GONE);

        /* Image */
        holder.image.setImageDrawable(null);

        // Container shape
        ShapeDrawable drawable = getImageContainerBackground(item, position);
        holder.imageContainer.setBackgroundDrawable(drawable);

        if(hasImage(item)) {
            ImageLoading.defaultLoad(getLowImgUrl(item), holder.image);
            holder.noImage.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            int height = _defaultImageHeight;
            // A null height keeps the default. Example: with a 300 px default, a converted height
            // of 200 gives 200, while 400 or 0 keeps 300. So the container never grows past the
            // default or collapses to zero.
            if(getLowImgHeight(item) != null) {
                int customHeight = getLowImgHeight(item);
                int dpHeight = OtherUtilities.convertToDpi(getContext(), customHeight);
                if (_defaultImageHeight > dpHeight && dpHeight > 0) {
                    height = dpHeight;
                }
            }
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, height);
            holder.imageContainer.setLayoutParams(p);
        } else {
            holder.noImage.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, _defaultNoImageHeight);
            holder.imageContainer.setLayoutParams(p);
        }

        return rowView;
    }

    /**
     * These accessors are package-private and abstract, so subclasses must live in this package.
     */
    abstract String getPrice(T item);

    abstract String getTitle(T item);

    abstract boolean getNovelty(T item);

    abstract boolean getSale(T item);

    abstract String getPriceText(String s);

    abstract String getLowImgUrl(T item);

    abstract Integer getLowImgHeight(T item);

    /**
     * Holds the row's child views on the row's tag so rebinding skips findViewById.
     */
    static class ViewHolder {
        public TextView novelty;
        public TextView sale;
        public TextView title;
        public TextView price;
        public TextView noImage;
        public ImageView image;
        public RelativeLayout imageContainer;
    }

    private boolean hasImage(T item){
        return !StringUtilities.isBlank(getLowImgUrl(item));
    }

    private ShapeDrawable getImageContainerBackground(T item, int position) {
        // With no radii the shape is a plain rectangle, used when a novelty label sits above the
        // image.
        RoundRectShape rr = new RoundRectShape(null, null, null);
        if(!getNovelty(item)) {
            // Corners rounded if there is no tag
            float rxdp = getContext().getResources().getDimension(R.dimen.li_product_corner_radius);
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the two top corners are rounded.
            float ry[] = {rxdp, rxdp, rxdp, rxdp, 0, 0, 0, 0};
            rr = new RoundRectShape(ry, null, null);
        }

        ShapeDrawable shape = new ShapeDrawable(rr);

        if(!hasImage(item)){
            // Different colour for each item
            int color = 0;
            // If getColor throws, for instance on an empty color array, the paint stays 0, a fully
            // transparent color.
            try {
                color = getColor(position);
            } catch (Throwable e) {
                Log.d(TAG, "Error when get the color for product", e);
            }
            shape.getPaint().setColor(color);
        } else {
            int color_background = getContext().getResources().getColor(R.color.li_product_image_background);
            shape.getPaint().setColor(color_background);
        }

        return shape;
    }

    /**
     * Method that assigns a constant background color to each image for the products without image
     *
     * @param position
     * @return color
     */
    public int getColor(int position) {

        Integer color = _colors.get(position);

        if (color == null) {
            // Get color for the product without image
            TypedArray arr = getContext().getResources().obtainTypedArray(R.array.product_without_image_colors);
            // The index counts colors already handed out, not the position. With four colors,
            // positions first bound in the order 5, 2, 9 get indices 0, 1 and 2. Each later bind
            // of those positions returns the cached color.
            color = arr.getColor(_colors.size() % arr.length(), 0);

            // Save color
            _colors.put(position, color);
        }
        return color;
    }
}
