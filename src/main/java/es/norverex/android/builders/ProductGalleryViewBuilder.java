/*
 * Holds the shared inputs for building a product's image gallery view and leaves the actual layout
 * to subclasses through galleryBuild. All state is set once in the constructor and read through
 * package-private getters. There are no setters, so subclasses in this package can read the state,
 * but nothing replaces it after construction.
 */
package es.norverex.android.builders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import es.norverex.android.domain.Product;

public abstract class ProductGalleryViewBuilder {

    // ATTRIBUTES
    private Context _context;
    private Product _product;
    /**
     * ProductGalleryViewBuilderDefault draws this product instead of _product whenever it is
     * non-null.
     */
    private Product _selectedProduct;
    private LayoutInflater _inflater;
    /**
     * ProductGalleryViewBuilderDefault uses this boxed colour as the gallery background when there
     * are no images. It is unboxed on that path, so it must be non-null there.
     */
    private Integer _color;
    private FragmentManager _fragmentManager;


    // CONSTRUCTOR

    public ProductGalleryViewBuilder(Context context, LayoutInflater inflater, FragmentManager fragmentManager, Product product, Product selectedProduct, Integer color) {

        this._context = context;
        this._product = product;
        this._selectedProduct = selectedProduct;
        this._inflater = inflater;
        this._color = color;
        this._fragmentManager = fragmentManager;

    }


    // METHODS

    /**
     * Return FragmentManager
     * @return
     */
    FragmentManager getFragmentManager() {
        return _fragmentManager;
    }


    /**
     * Return Integer
     * @return
     */
    Integer getColor() {
        return _color;
    }


    /**
     * Return Product
     * @return
     */
    Product getProduct() {
        return _product;
    }


    /**
     * Return Product
     * @return
     */
    Product getSelectedProduct() {
        return _selectedProduct;
    }


    /**
     * Return LayoutInflater
     * @return LayoutInflater
     */
    LayoutInflater getInflater() {
        return _inflater;
    }


    /**
     * Return Context
     * @return
     */
    Context getContext() {
        return _context;
    }


    /**
     * Build.
     *
     * @return Return the gallery view.
     */
    abstract View galleryBuild(ViewGroup viewGroup);
}
