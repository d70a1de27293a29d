package es.norverex.android.builders;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import es.norverex.android.R;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Shop;
import es.norverex.android.utilities.StringUtilities;

import java.util.List;
import java.util.Random;

/**
 * Generador de la vista de un producto.
 * Cada vista estará compuesta siempre por una galería, y otras vistas concretas según las clases que hereden.
 */
public abstract class ProductDetailViewBuilder {

    private final Product _product;
    private final Product _selectedProduct;
    private final Shop _shop;
    private final int _fewStock;
    private final Context _context;
    private final FragmentManager _fragmentManager;
    private final LayoutInflater _inflater;
    private final Integer _color;

    private final ProductGalleryViewBuilder _galleryBuilder;

    private View _view;

    /**
     * Generador de la vista de producto.
     *
     * @param context         El contexto del padre que llama al generador.
     * @param inflater        El inflater del padre que lo llama.
     * @param fragmentManager El FragmentManager que se pasa a la galería.
     * @param fewStock        A partir de cuántos productos empezamos a decir que quedan pocos.
     * @param shop             La tienda del producto que se va a mostrar.
     * @param baseProduct          El product de referencia al cual se va tener en cuenta. Ej: Vamos a ofrecer esta camisa.
     * @param selectedProduct          El product seleccionado en la tienda para comparar con el product base.
     * @param _color Número del color a utilizar; si es null se elige uno al azar.
     */
    public ProductDetailViewBuilder(Context context, LayoutInflater inflater, FragmentManager fragmentManager, int fewStock,
                                    Shop shop, Product baseProduct, Product selectedProduct, Integer _color) {
        this._context = context;
        this._inflater = inflater;
        this._fragmentManager = fragmentManager;
        this._fewStock = fewStock;
        this._shop = shop;
        this._product = baseProduct;
        this._selectedProduct = selectedProduct;
        // A null color is replaced by a random one, so every later getColor() call and both
        // galleries see a non-null value.
        this._color = _color != null ? _color : getColorForEmptyImages();

        // Si es fashion cojo otra galería
        if(this._product.getSector() != null && this._product.getSector() == Product.Sector.FASHION) {
            this._galleryBuilder = new ProductGalleryViewBuilderFashion(getContext(), getInflater(), getFragmentManager(), getProduct(), getSelectedProduct(), getColor());
        } else {
            this._galleryBuilder = new ProductGalleryViewBuilderDefault(getContext(), getInflater(), getFragmentManager(), getProduct(), getSelectedProduct(), getColor());
        }
    }

    public View build(){

        Log.d("ProductDetailViewBuild", "ProductDetailViewBuilder :: build :: START");

        // Inflating with a null root means layout params from the XML root are not applied; the
        // caller attaches the returned view itself.
        this._view = _inflater.inflate(R.layout.aa_view_product_detail, null);

        // Nombre del producto.
        ((TextView) this._view.findViewById(R.id.name)).setText(StringUtilities.getString(this._selectedProduct.getTitle()));

        // Novedad
        TextView textView_novelty = (TextView) this._view.findViewById(R.id.novelty);
        // Novelty is a nullable Boolean, so null counts as not new instead of failing on unboxing.
        if (this._selectedProduct.getNovelty() != null && this._selectedProduct.getNovelty()) {
            textView_novelty.setVisibility(View.VISIBLE);
        } else {
            textView_novelty.setVisibility(View.GONE);
        }

        LinearLayout pre_content_container =
                (LinearLayout) this._view.findViewById(R.id.pre_content_container);
        // The gallery is built and attached before concreteBuild runs, so subclasses can already
        // look up gallery views through getView().
        View gallery_view = this._galleryBuilder.galleryBuild(pre_content_container);
        pre_content_container.addView(gallery_view);

        LinearLayout content_container =
                (LinearLayout) this._view.findViewById(R.id.content_container);
        List<View> views = this.concreteBuild();
        // A null list hides the content container entirely, while an empty list leaves it visible
        // with no children.
        if (views != null) {
            for (View view : views)
                content_container.addView(view);
            content_container.setVisibility(View.VISIBLE);
        } else {
            content_container.setVisibility(View.GONE);
        }

        // Devolver la vista ya generada.
        return _view;

    }

    /**
     * Runs during build() after _view is inflated and the gallery is added; return null to hide
     * the content area.
     */
    abstract protected List<View> concreteBuild();

    /**
     * Null until build() has run.
     */
    View getView() {
        return this._view;
    }

    Product getProduct() {
        return this._product;
    }

    Product getSelectedProduct() {
        return this._selectedProduct;
    }

    Shop getShop() {
        return this._shop;
    }

    int getFewStock() {
        return this._fewStock;
    }

    Context getContext() {
        return this._context;
    }

    FragmentManager getFragmentManager() {
        return this._fragmentManager;
    }

    Integer getColor() { return this._color; }

    LayoutInflater getInflater() {
        return this._inflater;
    }

    View inflate(int resource) {
        return this._inflater.inflate(resource, null);
    }
    
    View inflate(int resource, ViewGroup root) {
        return this._inflater.inflate(resource, root, false);
    }

    /**
     * Uses the selected product when present, falling back to the base product.
     */
    View getFooterView() {

        Product product;
        if (_selectedProduct != null) product = _selectedProduct;
        else product = _product;

        View footerView;

        footerView = inflate(R.layout.aa_view_product_detail_footer_default);
        LinearLayout linearLayout_highlighted = (LinearLayout) footerView.findViewById(R.id.highlighted_container);
        if(StringUtilities.isBlank(product.getHighlights())){
            linearLayout_highlighted.setVisibility(View.GONE);
        }else{
            ((TextView) footerView.findViewById(R.id.highlighted)).setText(StringUtilities.getString(product.getHighlights()));
            linearLayout_highlighted.setVisibility(View.VISIBLE);
        }
        LinearLayout linearLayout_characteristics = (LinearLayout) footerView.findViewById(R.id.characteristics_container);
        if(StringUtilities.isBlank(product.getCharacteristics())){
            linearLayout_characteristics.setVisibility(View.GONE);
        }else{
            ((TextView) footerView.findViewById(R.id.characteristics)).setText(StringUtilities.getString(product.getCharacteristics()));
            linearLayout_characteristics.setVisibility(View.VISIBLE);
        }
        LinearLayout linearLayout_separator = (LinearLayout) footerView.findViewById(R.id.footer_separator);
        // The separator is shown only when both highlights and characteristics have text.
        linearLayout_separator.setVisibility(!StringUtilities.isBlank(product.getHighlights()) && !StringUtilities.isBlank(product.getCharacteristics()) ? View.VISIBLE : View.GONE);
        // Returns null when both sections are blank, so callers must check before adding the
        // footer and its spacer.
        return StringUtilities.isBlank(product.getHighlights()) && StringUtilities.isBlank(product.getCharacteristics()) ? null : footerView;
    }

    private int getColorForEmptyImages() {
        // The color array must not be empty, because nextInt(0) throws IllegalArgumentException.
        // The TypedArray is never recycled here.
        TypedArray imgs = this._context.getResources().obtainTypedArray(R.array.product_without_image_colors);
        // Picks a random index in [0, length). For example, five colors give an index from 0 to 4,
        // with 0 used as the default if the entry is not a color.
        return imgs.getColor((new Random()).nextInt(imgs.length()), 0);
    }
}
