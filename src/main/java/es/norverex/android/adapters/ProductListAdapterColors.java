/*
 * Supplies rows for a list of product colour swatches, one row per ColorWithImage item, alongside
 * a parallel array of string keys that maps each position back to a colour key. getView inflates a
 * fresh row, loads the item's image into the swatch and frames the selected position with a red
 * box. Once rows are disabled, it greys out the unselected swatches. Selection is a single index:
 * setItemSelected redraws, but setItemSelectedFromColor only moves the index, so the caller must
 * trigger the redraw. setData replaces keys and items together, and the two must stay aligned by
 * index.
 */
package es.norverex.android.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import es.norverex.android.ImageLoading;
import es.norverex.android.R;
import es.norverex.android.domain.Product;

import java.util.List;
import java.util.Random;

public class ProductListAdapterColors extends ArrayAdapter {
    private LayoutInflater vi;
    private Context context;
    private List<Product.ColorWithImage> items;
	private String[] keys;
	/**
	 * Index of the highlighted row; it starts at 0, so the first colour is selected until told
	 * otherwise.
	 */
	private int itemSelected = 0;
	/**
	 * When false, every row reports itself disabled and unselected swatches are drawn in
	 * grayscale.
	 */
	private boolean rows_enables = true;

	public ProductListAdapterColors(Context context, String[] keys, List<Product.ColorWithImage> items) {
		// The superclass is handed the keys array, but getCount, getItem and getView are
		// overridden to read items, so the rows shown come from items.
		super(context, 0, keys);
        this.context = context;
        this.keys = keys;
        this.items = items;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void disableRows(){
		rows_enables = false;
	}

	@Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Product.ColorWithImage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not identify a colour across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product.ColorWithImage item = items.get(position);
            // A new row is inflated on every call and convertView is ignored, so no row view is
            // reused; inflating with a null parent means the layout root's layout params are not
            // applied.
            View view = vi.inflate(R.layout.li_product_color, null);
            ImageView imageViewColor = (ImageView) view.findViewById(R.id.imageViewColor);
            LinearLayout linearLayoutAux = (LinearLayout) view.findViewById(R.id.linearLayout_inside);
            
            imageViewColor.setImageDrawable(null);
            // Layouts that contain the inner linear layout load the image through
            // defaultLoadWithDifferntColor together with that layout; otherwise a plain load is
            // used, with the launcher icon passed as the fallback resource.
            if(linearLayoutAux != null ) {
            	ImageLoading.defaultLoadWithDifferntColor(item.getImage(), linearLayoutAux, imageViewColor, 1, getContext());
            } else {
            	ImageLoading.defaultLoad(item.getImage(), R.drawable.ic_launcher, imageViewColor);
            }
            
            // The selected row gets the red frame on both the swatch and the inner layout; other
            // rows get a transparent background and, when rows are disabled, the grayscale filter.
            if (position == itemSelected) {
            	imageViewColor.setBackgroundResource(R.drawable.bg_box_red);
            	linearLayoutAux.setBackgroundResource(R.drawable.bg_box_red_transparent_background);
            } else {
                imageViewColor.setBackgroundResource(R.color.transparent);
                if (!rows_enables){
                	setLocked(imageViewColor);
                }
            }
            // The fill colour is picked at random on every getView call, so the same row can
            // change colour each time it is redrawn.
            if(linearLayoutAux != null){
            	changeColor(linearLayoutAux);
            }
      return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
	
	@Override
	public boolean isEnabled(int position)
	{
		return rows_enables;
	}

    public void setData(String[] keys, List<Product.ColorWithImage> elements) {
    	this.keys = keys;
        this.items = elements;
        notifyDataSetChanged();
    }
    
    public int getItemSelected() {
		return itemSelected;
	}


	public void setItemSelected(int itemSelected) {
		this.itemSelected = itemSelected;
		notifyDataSetChanged();
	}


	/**
	 * Case-insensitive linear search over keys in which the first match wins; for example, keys
	 * {"Red","Blue"} and "blue" give index 1. When nothing matches, the previous selection is
	 * kept.
	 */
	public void setItemSelectedFromColor(String colorKey) {
		if (this.items != null) {
			boolean found = false;
	    	for (int i=0;!found && i<keys.length;i++) {
			    if (keys[i].equalsIgnoreCase(colorKey)) {
					this.itemSelected = i;
					found = true;
				}
			}
		}
	}
	
	/**
	 * Returns null when items is null or position falls outside 0 to keys.length-1; with three
	 * keys, position 3 gives null.
	 */
	public String getKey(int position) {
		String key = null;
		  if (this.items != null) {
			  if (keys.length > position && position >= 0) {
				  key = keys[position];
			  }
		  }
		  return key;	
	}

    /**
     * Each output colour channel is one third of R plus G plus B and alpha is passed through, so a
     * pixel (90,60,30) becomes (60,60,60).
     */
    public static void setLocked (ImageView imgv){
    	// Grayscale matrix
    	float matrix[] = {
                0.33333334f, 0.33333334f, 0.33333334f , 0 , 0,
                0.33333334f, 0.33333334f, 0.33333334f , 0 , 0,
                0.33333334f, 0.33333334f, 0.33333334f , 0 , 0,
                0 , 0 , 0 , 1 , 0,
                };
        imgv.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public void changeColor(LinearLayout linearLayout){
    	// The array must be non-empty, because Random.nextInt(0) throws; otherwise the index is
    	// uniform over 0 to length-1.
    	TypedArray colors = context.getResources().obtainTypedArray(R.array.product_without_image_colors);
        int newcolor = colors.getColor(new Random().nextInt(colors.length()), 0);
        GradientDrawable gradientDrawable = (GradientDrawable)linearLayout.getBackground();
        // The background is recoloured only when the layout actually has one.
        if(gradientDrawable != null){
            gradientDrawable.setColor(newcolor);
        }
    }
}
