/*
 * Specializes the generic ProductListAdapter for Product items by supplying the accessors it calls
 * for price, title, the novelty and sale flags and the low-resolution image. The price string
 * comes from String.valueOf on the product's price and is formatted with a currency symbol by
 * OtherUtilities; a null price stays null.
 */
package es.norverex.android.adapters;

import android.app.Activity;

import es.norverex.android.domain.Product;
import es.norverex.android.utilities.OtherUtilities;

import java.util.List;

public class ProductListAdapterDefault extends ProductListAdapter<Product> {
	
	 public ProductListAdapterDefault(Activity context, List<Product> items) {
	        super(context,items);
	 }

	 @Override
	 String getPrice(Product product) {
		return product.getPrice()==null? null : String.valueOf(product.getPrice());
	 }
	 
	 @Override
	 String getPriceText(String price){
		 return OtherUtilities.priceWithMoneySym(getContext(), price);
	 }

	 @Override
	 String getTitle(Product product) {
		return product.getTitle();
	 }

	 @Override
	 boolean getNovelty(Product data) {
	     // A null novelty or sale flag is treated as false, so the accessors always return a plain
	     // boolean.
	     return data.getNovelty()==null? false : data.getNovelty();
	 }

	 @Override
	 boolean getSale(Product data) {
	     return data.getSale()==null? false : data.getSale();
	 }

	 @Override
	 String getLowImgUrl(Product data) {
	     return  data.getLowImgUrl();
	 }

	 @Override
	 Integer getLowImgHeight(Product data) {
	     return  data.getLowImgHeight();
	 }
}
