/*
 * Shows one category's name and its subcategories, and opens the product list for the saved shop
 * when a subcategory is tapped. newInstance stores the category as a Parcelable argument and
 * onCreate reads it back. onActivityCreated then loads the shop from SharedPreferencesManager and
 * builds one row per subcategory tagged with its index, or a single error or empty-list row.
 * onClick turns the index back into a subcategory, logs an analytics event that includes the
 * account when a user is signed in, and starts ProductListByShopActivity.
 */
package es.norverex.android.modules.in_shop.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.norverex.android.AnalyticReports;
import es.norverex.android.CrashReports;
import es.norverex.android.R;
import es.norverex.android.comparators.NameComparator;
import es.norverex.android.domain.Account;
import es.norverex.android.domain.Category;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.SubCategory;
import es.norverex.android.modules.in_shop.actitivies.ProductListByShopActivity;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;

import java.util.List;

public class SubCategoryListFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_CATEGORY = "category";
    private TextView _categoryName;
    private ViewGroup _subcategoryItems;
    private Category _category;
    private Shop _shop;

    public static SubCategoryListFragment newInstance(Category category) {
        SubCategoryListFragment f = new SubCategoryListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CATEGORY, category);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stays null when no arguments were set, and onActivityCreated then shows the error
        // row instead of subcategories.
        _category = null;
        if (getArguments() != null) {
            _category = getArguments().getParcelable(ARG_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subcategory, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _shop = new SharedPreferencesManager(getActivity()).getShop();
        _categoryName = (TextView) getView().findViewById(R.id.category_name);
        _subcategoryItems = (ViewGroup) getView().findViewById(R.id.subcategory_items);
        // With no category, the title is built from an empty string.
        _categoryName.setText(StringUtilities.getString(_category == null ? "" : _category.getName()));

        if (_category == null) {
            View view = getCategoryListItem(getString(R.string.msg_error_list), _subcategoryItems);
            _subcategoryItems.addView(view);
        } else if (_category.hasSubcategories()) {
            List<SubCategory> subcategories = _category.getSubcategories();
            // onClick uses the index tag to look up _category.getSubcategories(), so a tap picks
            // the right subcategory only if that list keeps the order sorted here.
            NameComparator.sort(subcategories);
            for (int i = 0; i < subcategories.size(); i++) {
                View view = getCategoryListItem(subcategories.get(i).getName(), _subcategoryItems);
                view.setTag(i);
                view.setOnClickListener(this);
                _subcategoryItems.addView(view);
            }
        } else {
            View view = getCategoryListItem(getString(R.string.msg_empty_list), _subcategoryItems);
            _subcategoryItems.addView(view);
        }
    }

    /**
     * Returns null when the fragment has no activity. The parent is passed only for layout
     * parameters, and the caller adds the view itself.
     */
    private View getCategoryListItem(String name, ViewGroup parent) {
        if (getActivity() == null) {
            return null;
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.li_category, parent, false);
        ((TextView) view.findViewById(R.id.name)).setText(StringUtilities.getString(name));
        return view;
    }

    @Override
    public void onClick(View v) {
        Integer position = null;
        try {
            // A tag that is not an Integer is reported to CrashReports and leaves position null,
            // so the tap is ignored.
            position = (Integer) v.getTag();
        } catch (Throwable t) {
            CrashReports.logException(t);
        }
        // The bounds check keeps a stale or out-of-range index from reaching get.
        if (position != null && position >= 0 && position < _category.getSubcategories().size()) {
            SubCategory subCategory = _category.getSubcategories().get(position);
            // This stays null for signed-out users, so the event is logged without an account.
            Account account = null;
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
            if (sharedPreferencesManager.isUserLoggedIn()) {
                account = sharedPreferencesManager.getAccount();
            }
            AnalyticReports.logEventOnShopWithCategory(_category.getName(), subCategory.getName(), _shop, account);
            String category = StringUtilities.getString(subCategory.getName());
            // The subcategory name, passed through StringUtilities, goes along with the shop id
            // and chain name of the shop loaded from preferences and with the subcategory id.
            startActivity(ProductListByShopActivity.newIntentInstance(getActivity(), category, _shop.getShopId(), _shop.getChainName(), subCategory.getId()));
        }
    }
}
