/*
 * Supplies rows for a list of size labels, inflating a fresh row on each getView call. Each label
 * is shown in one of three text views: the selected one, the normal one, or, after disableRows,
 * the disabled one for every unselected row. Selection is a single index starting at 0:
 * setItemSelected redraws, while setItemSelectedFromString only moves the index. A null list
 * passed to the constructor becomes an empty list, so getCount returns 0.
 */
package es.norverex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.norverex.android.R;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapterSize extends ArrayAdapter {
    private LayoutInflater vi;
    private Context context;
    private List<String> items;
	private int itemSelected = 0;
	private boolean rows_enables = true;

	public ProductListAdapterSize(Context context, List<String> items) {
		// The superclass gets the list reference as passed, while this class's overrides read
		// this.items.
		super(context, 0, items);
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (items != null) {
          this.items = items;
        } else {
          this.items = new ArrayList<>();
        }
	}

	public void disableRows(){
		rows_enables = false;
	}

	@Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // For a null label no row is inflated and convertView is handed back unchanged.
      View view = convertView;
      String item = items.get(position);

      if(item != null) {
          view = vi.inflate(R.layout.li_product_size, null);
          TextView textViewSelected = (TextView) view.findViewById(R.id.textViewSelected);
          TextView textView = (TextView) view.findViewById(R.id.textView);
            // Each branch hides the text view it does not use; in the disabled case the normal
            // view is hidden as well, leaving only textViewDisable visible.
            if(itemSelected == position) {
            	textViewSelected.setText(item);
            	textView.setVisibility(View.GONE);
            } else {
	            textView.setText(item);
	            textViewSelected.setVisibility(View.GONE);
            	if(!rows_enables){
		            TextView textViewDisable = (TextView) view.findViewById(R.id.textViewDisable);
            		textViewDisable.setText(item);
		            textViewDisable.setVisibility(View.VISIBLE);
            		textView.setVisibility(View.GONE);
            	}
            }
      }
      return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
	
	@Override
	public boolean isEnabled(int position)
	{
		return rows_enables;
	}

    /**
     * Callers pass a non-null list here, since unlike the constructor this does not substitute an
     * empty one.
     */
    public void setData(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    
    public int getItemSelected() {
		return itemSelected;
	}


	public void setItemSelected(int itemSelected) {
		this.itemSelected = itemSelected;
		notifyDataSetChanged();
	}
	
	/**
	 * Case-insensitive search in which the first match wins; for items {"S","M","L"}, "m" selects
	 * index 1. When nothing matches, the index stays where it was, and no redraw is requested.
	 */
	public void setItemSelectedFromString(String size) {
		if (this.items != null) {
			if (this.items.size() > 0) {
				boolean found = false;
		    	for (int i=0;!found && i<items.size();i++) {
				    if (items.get(i).equalsIgnoreCase(size)) {
						this.itemSelected = i;
						found = true;
					}
				}
			}
		}
	}
    
}
