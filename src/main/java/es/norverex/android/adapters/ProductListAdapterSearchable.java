/*
 * Specializes ProductListAdapter for Searchable results, whose price is already a string from
 * getPriceFrom. That price is rendered as the format argument of the products_price_from string
 * resource instead of getting a currency symbol. Null novelty and sale flags read as false, and
 * the title and low-resolution image fields pass through unchanged.
 */
package es.norverex.android.adapters;

import android.app.Activity;

import es.norverex.android.R;
import es.norverex.android.domain.Searchable;

import java.util.List;

public class ProductListAdapterSearchable extends ProductListAdapter<Searchable> {
	
	 public ProductListAdapterSearchable(Activity context, List<Searchable> items) {
	        super(context,items);
	 }

	 @Override
	 String getPrice(Searchable product) {
		return product.getPriceFrom();
	 }
	 
	 @Override
	 String getPriceText(String price) {
		return getContext().getString(R.string.products_price_from, price);
	 }

	 @Override
	 String getTitle(Searchable product) {
		return product.getTitle();
	 }

	 @Override
	 boolean getNovelty(Searchable data) {
	     return data.getNovelty()==null? false : data.getNovelty();
	 }

	 @Override
	 boolean getSale(Searchable data) {
	     return data.getSale()==null? false : data.getSale();
	 }

	 @Override
	 String getLowImgUrl(Searchable data) {
	     return  data.getLowImgUrl();
	 }

	 @Override
	 Integer getLowImgHeight(Searchable data) {
	     return  data.getLowImgHeight();
	 }
}
