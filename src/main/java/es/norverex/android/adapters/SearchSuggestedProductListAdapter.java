/*
 * Lists search results with suggested titles first and plain values after them. Each row bolds the
 * part matching the current filter, and suggested rows, along with their divider, are tinted in
 * the text_suggested colour. buildValues flattens the input ArrayStringWithSuggests into Value
 * pairs of text and a suggested flag, and both the constructor and setData rebuild _data this way.
 * setFilter must be called before rows are drawn, since getView reads the filter on every call,
 * and it does not redraw by itself.
 */
package es.norverex.android.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.comparators.SuggestValueComparator;
import es.norverex.android.domain.ArrayStringWithSuggests;
import es.norverex.android.domain.Suggest;
import es.norverex.android.domain.SuggestValue;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchSuggestedProductListAdapter extends PagingBaseAdapter<SearchSuggestedProductListAdapter.Value> {
    private LayoutInflater _inflater;
    private List<Value> _data;
    private String[] _sections;
    private static final String SUGGEST_KEY ="title";
    private HashMap<String, Integer> _alphaIndexer;
    private String _queryFilter;
    private Context _context;
    /**
     * One row's text plus whether it came from the suggestion list; as a non-static inner class,
     * each instance also holds a reference to its adapter.
     */
    public class Value{
        private String _text = null;
        private boolean _isSuggested = false;
        public Value(String text, boolean isSuggested){
            _text = text;
            _isSuggested = isSuggested;
        }
        public String getText() {
            return _text;
        }
        public void setText(String _text) {
            this._text = _text;
        }
        public boolean isSuggested() {
            return _isSuggested;
        }
        public void setSuggested(boolean _isSuggested) {
            this._isSuggested = _isSuggested;
        }
    }

    public SearchSuggestedProductListAdapter(Context context, ArrayStringWithSuggests arrayStringSuggests) {
        // The superclass gets an empty list; getCount, getItem and getView are overridden to read
        // _data instead.
        super(context, 0, new ArrayList<Value>());
        _context = context;
        _data = buildValues(arrayStringSuggests);
        _inflater = LayoutInflater.from(context);
        setData(arrayStringSuggests);
    }

    @Override
    public int getCount() {
      return _data.size();
    }

    @Override
    public Value getItem(int position) {
      return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Value valueItem = _data.get(position);
        View view = convertView;

        int suggestedColor = getContext().getResources().getColor(R.color.text_suggested);

        String item;
        item = valueItem == null? null : valueItem.getText();
        // Rows whose Value or text is null are not inflated and return convertView unchanged.
        if(valueItem != null && item != null) {
          view = _inflater.inflate(R.layout.li_search_suggested_product, null);
          TextView nameView = (TextView) view.findViewById(R.id.name_TV);
          View divider = view.findViewById(R.id.divider);
            if(nameView != null) {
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
                // Non-suggested rows keep the layout's default colours; since a fresh row is
                // inflated each time, no tint from an earlier suggested row needs resetting.
                if (valueItem.isSuggested()) {
                    nameView.setTextColor(suggestedColor);
                }
                if (valueItem.isSuggested()) {
                    divider.setBackgroundColor(suggestedColor);
                }
                nameView.setText(Html.fromHtml(item));
            }
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setData(ArrayStringWithSuggests arrayStringSuggests) {
        _data = buildValues(arrayStringSuggests);
        notifyDataSetChanged();
    }

    public void setFilter(String queryFilter) {
    	_queryFilter = queryFilter;
    }

    /**
     * Creates a list of <title,true|false> objets where is set as true
     * if the object is suggested
     */
    private List<Value> buildValues(ArrayStringWithSuggests arrayStringSuggests){
        List<Value> values = new ArrayList<Value>();
        if(arrayStringSuggests == null){
            return values;
        }
        if(arrayStringSuggests.getSuggests() != null) {
            Suggest suggest = arrayStringSuggests.getSuggests().get(SUGGEST_KEY);
            if(suggest != null) {
                SuggestValueComparator.sort(suggest);
                // Max return
                int maxReturn = 100;
                int count = 0;
                for (SuggestValue suggestedValue : suggest.getValues()) {
                    if(count < maxReturn) {
                        values.add(new Value(suggestedValue.getText(), true));
                        count++;
                    } else {
                        break;
                    }
                }
            }
        }
        if(arrayStringSuggests.getValues() != null) {
            for (String value : arrayStringSuggests.getValues()) {
                values.add(new Value(value, false));
            }
        }
        return values;
    }
}
