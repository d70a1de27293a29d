/*
 * Lists plain string search results, and each row shows its string with the part that matches the
 * current filter in bold via Html.fromHtml. The filter is given separately through setFilter and
 * must be set before rows are drawn, because getView reads it on every call; setFilter itself does
 * not redraw. setData swaps the list and redraws.
 */
package es.norverex.android.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.HashMap;
import java.util.List;

public class SearchProductListAdapter extends PagingBaseAdapter<String> {
    private LayoutInflater _inflater;
    private List<String> _data;
    private Context _context;
    private String[] _sections;
    private HashMap<String, Integer> _alphaIndexer;
    private String _queryFilter;

	 public SearchProductListAdapter(Context context,List<String> data) {
	        // The adapter's own overrides read _data, so getCount, getItem and getView follow
	        // whatever setData last stored.
	        super(context,0,data);
	        _context = context;
	        _data = data;
          _inflater = LayoutInflater.from(context);
	 }

   @Override
   public int getCount() {
      return _data.size();
   }

   @Override
   public String getItem(int position) {
      return _data.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      String item = _data.get(position);

      if(item != null) {
			// A new row is inflated for every non-null item and convertView is not reused; a null
			// item returns convertView unchanged.
			view = _inflater.inflate(R.layout.li_search_product, null);
        TextView textView = (TextView) view.findViewById(R.id.name_TV);
        if(textView != null) {

            // Highlight the part of the text that matches the filter
            int s = item.toLowerCase().indexOf(_queryFilter.toLowerCase());
            if(s != -1){
                String tmp = "";
                for(int i=0; i<item.length(); i++){
                    if(i < s){
                        tmp += item.toCharArray()[i];
                    } else if(i<_queryFilter.length()+s){
                        tmp += "<b>" + item.toCharArray()[i] + "</b>";
                    } else {
                        tmp += item.toCharArray()[i];
                    }
                }
                item = tmp;
            }
        	textView.setText(Html.fromHtml(item));
        }
      }
      return view;
    }

  @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

      public void setData(List<String> data) {
          _data = data;
          notifyDataSetChanged();
    }

    /**
     * Only stores the filter; call notifyDataSetChanged or setData afterwards to redraw with it.
     */
    public void setFilter(String queryFilter) {
    	_queryFilter = queryFilter;
    }
}
