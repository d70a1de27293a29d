/*
 * Shows a product's images in a swiping pager: it reads the image list and start position from its
 * arguments, hands the list to a pager adapter with a depth page transition, and binds a circle
 * indicator only when there is more than one image.
 */
package es.norverex.android.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import es.norverex.android.R;
import es.norverex.android.adapters.ProductDetailImageGalleryPagerAdapter;
import es.norverex.android.animations.DepthPageTransformer;
import es.norverex.android.domain.ProductImage;

import java.util.ArrayList;

public class ProductDetailGalleryFragment extends Fragment {
	private ViewPager _viewPager;
	private PagerAdapter _pagerAdapter;
	private PageIndicator _pageIndicator;

	private ArrayList<ProductImage> _data;

	private int _position;

	/**
	 * ARG_URLS holds ProductImage objects, not plain URLs; both key strings match the extras
	 * ProductDetailImageGalleryPageFragment puts in its gallery Intent.
	 */
	private static String ARG_POSITION = "param-position";
	private static String ARG_URLS = "param-urls";

	public static ProductDetailGalleryFragment newInstance(ArrayList<Parcelable> images, int position) {
		ProductDetailGalleryFragment productDetailGalleryFragment = new ProductDetailGalleryFragment();

		Bundle args = new Bundle();

		args.putParcelableArrayList(ARG_URLS, images);
		args.putInt(ARG_POSITION, position);

		productDetailGalleryFragment.setArguments(args);
		return productDetailGalleryFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_product_detail_gallery, container, false);

		_viewPager = (ViewPager) view.findViewById(R.id.pager);
		_pageIndicator = (CirclePageIndicator)view.findViewById(R.id.page_indicator);

		_data = getArguments().getParcelableArrayList(ARG_URLS);
		_position = getArguments().getInt(ARG_POSITION, 0);

		_pagerAdapter = new ProductDetailImageGalleryPagerAdapter(getChildFragmentManager(), _data, false,"");
		_viewPager.setAdapter(_pagerAdapter);
		_viewPager.setPageTransformer(true, new DepthPageTransformer());

		// With one image the indicator stays unbound; the start position is applied only through
		// the indicator's setCurrentItem, which moves the bound pager, so a single image always
		// opens on its only page.
		if(_data.size() > 1){

			_pageIndicator.setViewPager(_viewPager);
			_pageIndicator.setCurrentItem(_position);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_data = getArguments().getParcelableArrayList(ARG_URLS);
	}
}
