/*
 * Renders a pageable list of chains, each row with a logo, a name and a tick, and lets a tap pick
 * one when the adapter is selectable. The selected Chain is compared by id whenever a row is
 * bound. _selectedItem holds the row view last painted as selected so a new tap or removeSelected
 * can unpaint it. A shared listener updates the selection and then forwards the tap to the
 * listener given to setOnClickListener.
 */
package es.norverex.android.modules.filters.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.norverex.android.ImageLoading;
import es.norverex.android.R;
import es.norverex.android.domain.Chain;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.List;

public class ChainListAdapter extends PagingBaseAdapter<Chain> {

    // ATTRIBUTES

    private View.OnClickListener _selectableClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clearing must come first, because clearSelected nulls _selectedItem and
            // _selectedChain; calling it after the assignments below would drop the chain just
            // tapped.
            clearSelected();

            ViewHolder holder = (ViewHolder) v.getTag();

            holder.tic.setVisibility(View.VISIBLE);
            holder.name.setTextColor(getContext().getResources().getColor(R.color.text_highlight));

            _selectedItem = v;
            _selectedChain = holder.chain;

            if (_onClickListener != null) {
                _onClickListener.onClick(v);
            }
        }
    };

    private LayoutInflater _inflater;

    private boolean _selectable;

    private View _selectedItem;

    private Chain _selectedChain;

    private View.OnClickListener _onClickListener;

    // CONSTRUCTOR

    public ChainListAdapter (Activity context, List<Chain> list, boolean selectable, Chain selectedChain) {
        super(context, 0, list);
        _inflater = context.getLayoutInflater();
        _selectable = selectable;
        _selectedItem = null;
        _selectedChain = selectedChain;
        _onClickListener = null;
    }

    // PUBLIC METHODS

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a row only when there is no recycled view; the ViewHolder tag keeps the image,
        // name and tick lookups.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.li_filter_chain, null);

            ViewHolder holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.tic = (ImageView) convertView.findViewById(R.id.tic);

            convertView.setTag(holder);
        }

        Chain chain = getItems().get(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ViewHolder selectedHolder = getSelectedHolder();

        // Defaults are set on every bind so a recycled view that last showed the selected chain
        // loses its tick. Example: with chain id 3 selected, only a row bound to a chain with id 3
        // is highlighted.
        int ticVisibility = View.INVISIBLE;
        int color = getContext().getResources().getColor(R.color.text);

        if (_selectedChain != null && chain != null && chain.getId() == _selectedChain.getId()) {
            _selectedItem = convertView;
            ticVisibility = View.VISIBLE;
            color = getContext().getResources().getColor(R.color.text_highlight);
        }

        // The logo thumbnail is loaded on every bind, so a recycled row shows the logo of the
        // chain it now holds.
        ImageLoading.defaultLoad(chain.getLogoThumb(), holder.image);
        holder.name.setText(StringUtilities.getString(chain.getName()));
        holder.name.setTextColor(color);
        holder.chain = chain;
        holder.tic.setVisibility(ticVisibility);

        // Rows respond to taps only when the adapter was built selectable.
        if (_selectable) {
            convertView.setOnClickListener(_selectableClickListener);
        }

        return convertView;
    }

    private ViewHolder getSelectedHolder() {
        if (_selectedItem == null) {
            return null;
        } else {
            return (ViewHolder) _selectedItem.getTag();
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        _onClickListener = listener;
    }

    public Chain getSelected() {
        return _selectedChain;
    }

    /**
     * The listener runs after clearSelected, so it receives a null view, and getSelected() now
     * returns null.
     */
    public void removeSelected() {
        clearSelected();

        if (_onClickListener != null) {
            _onClickListener.onClick(_selectedItem);
        }
    }

    @SuppressWarnings("deprecation")
    private void clearSelected() {
        // Only the row tracked in _selectedItem is repainted. The adapter is not notified, so
        // other rows keep what they last showed until they are rebound.
        ViewHolder selectedHolder = getSelectedHolder();

        if (selectedHolder != null) {
            selectedHolder.name.setTextColor(getContext().getResources().getColor(R.color.text));
            selectedHolder.tic.setVisibility(View.INVISIBLE);
        }

        _selectedItem = null;
        _selectedChain = null;
    }

    // STATIC INNER CLASS

    static class ViewHolder {
        /**
         * Set on every bind, so a tap stores the chain that the tapped row currently shows.
         */
        public Chain chain;
        public ImageView image;
        public TextView name;
        public ImageView tic;
    }
}
