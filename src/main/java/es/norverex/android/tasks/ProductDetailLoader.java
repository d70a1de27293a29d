/*
 * Loads one Product by id, optionally with a search token, and caps its image gallery at twelve
 * entries before handing the response to its consumer. loadInBackground chooses the web service
 * overload, trims the gallery inside the returned object, and falls back to an empty error
 * response if the call throws. The rest is the cached loader lifecycle: replay cached data on
 * start, fetch again when none is cached or the content changed, cancel on stop, clear on reset.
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

public class ProductDetailLoader extends AsyncTaskLoader<BaseResponseObject<Product>>
{
    private int _id;
    /**
     * -1 marks that no search token was given; the one-argument constructor sets it, and
     * loadInBackground then calls the single-argument search.
     */
    private int _search_token;
    private BaseResponseObject<Product> _data;

    public ProductDetailLoader(Context context, int id)
    {
        super(context);
        _id = id;
        _search_token = -1;
    }

    public ProductDetailLoader(Context context, int id, int search_token)
    {
        super(context);
        _id = id;
        _search_token = search_token;
    }

    @Override
    public BaseResponseObject<Product> loadInBackground()
    {
        BaseResponseObject<Product> returnedData = new BaseResponseObjectErrorString<>();

        try
        {
            if (_search_token == -1) {
                returnedData = WSProduct.search(_id);
            }
            else {
                returnedData = WSProduct.search(_id, _search_token);
            }

            // Take only the first 12 images
            if (returnedData.isDataValid())
            {
                Product product = returnedData.getData();

                // Only galleries longer than 12 are rebuilt: with 20 images, indices 0 to 11 are
                // copied into a new list and set back on the product, so the consumer sees 12. A
                // gallery of exactly 12 is left as it is.
                if (product.getGallery().size() > 12)
                {
                    ArrayList<ProductImage> gallery = new ArrayList<ProductImage>();

                    for (int i = 0; i < 12; ++ i)
                    {
                        gallery.add(product.getGallery().get(i));
                    }

                    product.setGallery(gallery);
                }
            }
        }
        catch (Throwable e)
        {
            // If the search succeeded but the trimming then throws, the untrimmed service response
            // is still returned, since returnedData was already reassigned.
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
