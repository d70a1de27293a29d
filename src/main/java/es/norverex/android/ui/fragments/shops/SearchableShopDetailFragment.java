package es.norverex.android.ui.fragments.shops;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import es.norverex.android.R;
import es.norverex.android.ui.fragments.ShopDetailFragment;

/**
 * A shop of a search: ShopDetailFragment with a button that shows its number of models and
 * opens them through the host's onModelsButtonClicked.
 */
public class SearchableShopDetailFragment extends ShopDetailFragment {

    /**
     * Set only in obtainContentView. setModelsNumber must not be called before the content view is
     * built.
     */
    private Button _modelsButton;

    @Override
    public View obtainContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_searchable_shop_detail, container, false);
        _modelsButton = (Button) view.findViewById(R.id.models_button);
        // The host activity must implement OnShopDetailClickedListener, or a click throws
        // ClassCastException.
        _modelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnShopDetailClickedListener) getActivity()).onModelsButtonClicked();
            }
        });
        return view;
    }

    /**
     * No number (null) hides the button.
     */
    public void setModelsNumber(Integer modelsNumber) {
        // Zero is still a number and shows the button. Only null hides it.
        _modelsButton.setVisibility(modelsNumber == null ? View.GONE : View.VISIBLE);
        if (modelsNumber != null) {
            // The count goes into the string resource as text.
            _modelsButton.setText(getString(R.string.msg_number_of_models, String.valueOf(modelsNumber)));
        }
    }
}
