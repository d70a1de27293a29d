/*
 * Loads one Product by id, either on its own or together with a shop, and adjusts its gallery
 * before delivery. An empty gallery gets one image built from the product's low-resolution fields,
 * and a long one is cut to its first twelve images. A shop id of -1 selects the plain search.
 * Errors thrown in loadInBackground are logged and the last assigned response is returned. Cached
 * responses are replayed on start, and a new fetch runs only when none is cached or the content
 * changed.
 */
package es.norverex.android.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.Product;
import es.norverex.android.domain.ProductImage;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSProduct;

import java.util.ArrayList;

public class ProductDetailWithShopLoader extends AsyncTaskLoader<BaseResponseObject<Product>>
{
    private int _id;
    /**
     * -1 means no shop was given; the one-argument constructor sets it, and loadInBackground then
     * uses WSProduct.search without a shop.
     */
    private int _shopId;
    private BaseResponseObject<Product> _data;

    public ProductDetailWithShopLoader(Context context, int id)
    {
        super(context);
        _id = id;
        _shopId = -1;
    }

    public ProductDetailWithShopLoader(Context context, int id, int shopId)
    {
        super(context);
        _id = id;
        _shopId = shopId;
    }

    @Override
    public BaseResponseObject<Product> loadInBackground()
    {
        BaseResponseObject<Product> returnedData = new BaseResponseObjectErrorString<>();

        try
        {
            if (_shopId == -1)
            {
                returnedData = WSProduct.search(_id);
            }
            else
            {
                returnedData = WSProduct.searchProductWithShop(_id, _shopId);
            }

            if (returnedData.isDataValid())
            {
                Product product = returnedData.getData();

                // The fallback image is added only when the gallery list exists and is empty; any
                // non-empty gallery goes to the trimming branch instead.
                if (product.getGallery() != null && product.getGallery().isEmpty())
                {
                    // If the gallery is empty, add a single image built from the low-resolution image
                    if (product.getLowImgUrl() != null)
                    {
                        // The built image uses id -1 and points both its low-resolution and
                        // full-size fields at the low-resolution URL and size; a missing width or
                        // height becomes 0, so a null low width gives picWidth 0.
                        ProductImage productImage = new ProductImage();
                        productImage.setId(-1);
                        productImage.setProductId(product.getId());
                        productImage.setLowUrl(product.getLowImgUrl() == null ? "" : product.getLowImgUrl());
                        productImage.setLowWidth(product.getLowImgWidth() == null ? 0 : product.getLowImgWidth());
                        productImage.setLowHeight(product.getLowImgHeight() == null ? 0 : product.getLowImgHeight());
                        productImage.setPicUrl(product.getLowImgUrl() == null ? "" : product.getLowImgUrl());
                        productImage.setPicWidth(product.getLowImgWidth() == null ? 0 : product.getLowImgWidth());
                        productImage.setPicHeight(product.getLowImgHeight() == null ? 0 : product.getLowImgHeight());

                        // Inserted at index 0 of the product's own gallery list, which was empty,
                        // so the delivered product shows exactly this one image.
                        returnedData.getData().getGallery().add(0, productImage);
                    }
                }
                else
                {
                    // Take only the first 12 images
                    if (product.getGallery().size() > 12)
                    {
                        ArrayList<ProductImage> gallery = new ArrayList<ProductImage>();

                        // Copies indices 0 to 11 into a fresh list; a gallery of 15 ends with 12,
                        // and the last 3 are dropped.
                        for (int i = 0; i < 12; ++i)
                        {
                            gallery.add(product.getGallery().get(i));
                        }

                        product.setGallery(gallery);
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // An exception after the service call returns the response already in returnedData,
            // without any gallery change that had not yet run.
            Log.d("", "WebService error: ", e);
        }

        return returnedData;
    }

    @Override
    public void deliverResult(BaseResponseObject<Product> data)
    {
        if (isReset())
        {
            onReleaseResources(data);
        }

        BaseResponseObject<Product> oldData = _data;
        _data = data;

        if (isStarted())
        {
            super.deliverResult(data);
        }

        if (oldData != null && oldData != data)
        {
            onReleaseResources(oldData);
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (_data != null)
        {
            deliverResult(_data);
        }

        if (takeContentChanged() || _data == null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override
    public void onCanceled(BaseResponseObject<Product> data)
    {
        super.onCanceled(data);
        onReleaseResources(data);
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        onStopLoading();

        if (_data != null)
        {
            onReleaseResources(_data);
            _data = null;
        }
    }

    protected void onReleaseResources(BaseResponseObject<Product> data)
    {
        // nothing to do
    }
}
