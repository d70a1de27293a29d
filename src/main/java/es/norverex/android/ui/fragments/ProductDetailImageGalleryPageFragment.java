/*
 * One page of a product image gallery: it loads a single image URL into an ImageView and, when
 * zoom is on, opens the full-screen gallery activity on tap with the whole image list, the title
 * and this page's position. Arguments are copied to fields in onCreate and used when the view is
 * built.
 */
package es.norverex.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.norverex.android.ImageLoading;
import es.norverex.android.R;
import es.norverex.android.domain.ProductImage;
import es.norverex.android.ui.activities.ProductDetailGalleryActivity;
import es.norverex.android.ui.bases.BaseLoadingFragment;

import java.util.ArrayList;

public class ProductDetailImageGalleryPageFragment extends BaseLoadingFragment {

	/**
	 * ARG_TITLE and ARG_POSITION also serve as the Intent extra keys for the gallery activity, and
	 * the list goes under "param-urls", the same string ProductDetailGalleryFragment uses for its
	 * list argument.
	 */
	private static final String ARG_URL = "param-url";
	private static final String ARG_WIDTH = "param-width";
	private static final String ARG_HEIGHT = "param-height";
	private static final String ARG_ZOOM = "param-zoom";
	private static final String ARG_LIST = "param-list";
	private static final String ARG_TITLE = "param-title";
	private static final String ARG_POSITION = "param-position";

	private String _url;
	private int _width;
	private int _height;
	private boolean _zoom;
	private ArrayList<ProductImage> _data;
	private String _title;
	private int _position;
	private ImageView _imageView;
	
	public static ProductDetailImageGalleryPageFragment newInstance(String url, 
			int maxWidth, 
			int maxHeight, 
			ArrayList<ProductImage> data, 
			boolean zoom, 
			String title, 
			int position) {
		
		ProductDetailImageGalleryPageFragment productDetailImageGalleryPageFragment =  new ProductDetailImageGalleryPageFragment();
		
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		args.putInt(ARG_WIDTH, maxWidth);
		args.putInt(ARG_HEIGHT, maxHeight);
		args.putParcelableArrayList(ARG_LIST, data);
		args.putBoolean(ARG_ZOOM, zoom);
		args.putString(ARG_TITLE, title);
		args.putInt(ARG_POSITION, position);

		productDetailImageGalleryPageFragment.setArguments(args);
		
		return productDetailImageGalleryPageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments every field keeps its default: null url and title, zero sizes and
		// position, and _zoom false, so no tap handler is set.
		if (getArguments() != null) {
			_url = getArguments().getString(ARG_URL);
			_width = getArguments().getInt(ARG_WIDTH);
			_height = getArguments().getInt(ARG_HEIGHT);
			_data = getArguments().getParcelableArrayList(ARG_LIST);
			_zoom = getArguments().getBoolean(ARG_ZOOM);
			_title = getArguments().getString(ARG_TITLE);
			_position = getArguments().getInt(ARG_POSITION);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_detail_image_gallery_page, container, false);

		_imageView = (ImageView) view.findViewById(R.id.product_detail_image_gallery_iv);
		
		ImageLoading.defaultLoad(_url, _imageView);
		
		// Only zoomable pages react to taps; the listener reads the fields, so the activity opens
		// on this page's index within _data.
		if(_zoom) {
			
			_imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The application context only names the component here; the launch itself
					// goes through the fragment's startActivity.
					Intent intent = new Intent(getActivity().getApplicationContext(),ProductDetailGalleryActivity.class);
					intent.putParcelableArrayListExtra("param-urls", _data);
					intent.putExtra(ARG_TITLE, _title);
					intent.putExtra(ARG_POSITION, _position);
					startActivity(intent);
				}
			});
			
		}

		return view;
	}
}
