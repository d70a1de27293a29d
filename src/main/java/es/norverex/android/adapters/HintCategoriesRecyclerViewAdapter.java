/*
 * Feeds a RecyclerView with hint categories, each shown as a title and an image.
 * onCreateViewHolder inflates item_hint_catagory and caches its two views in a
 * HintCategoriesHolder. onBindViewHolder sets the title and looks up the image by the category
 * code.
 */
package es.norverex.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.norverex.android.R;
import es.norverex.android.domain.HintCategory;

import java.util.List;

public class HintCategoriesRecyclerViewAdapter extends RecyclerView.Adapter<HintCategoriesRecyclerViewAdapter.HintCategoriesHolder> {

    private List<HintCategory> hintCategoryList;

    public HintCategoriesRecyclerViewAdapter(List<HintCategory> hintCategoryList){
        this.hintCategoryList=hintCategoryList;
    }

    @Override
    public HintCategoriesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params
        // while leaving attachment to the RecyclerView.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hint_catagory,parent,false);
        return new HintCategoriesHolder(view);
    }

    @Override
    public void onBindViewHolder(HintCategoriesHolder holder, int position) {
        HintCategory category=hintCategoryList.get(position);
        holder.categoryTitle.setText(category.getTitle());

        String packageName = holder.itemView.getContext().getPackageName();
        // The drawable is found by name at run time, so the category code must equal a drawable
        // resource name. getIdentifier returns 0 when no resource matches.
        holder.categoryImage.setImageResource(holder.itemView.getContext().getResources()
                    .getIdentifier("drawable/" + category.getCategoryCode(), null, packageName));
    }

    @Override
    public int getItemCount() {
        return hintCategoryList.size();
    }

    class HintCategoriesHolder extends RecyclerView.ViewHolder{
        private ImageView categoryImage;
        private TextView categoryTitle;

        HintCategoriesHolder(View view) {
            super(view);
            categoryImage = view.findViewById(R.id.categoryImage);
            categoryTitle = view.findViewById(R.id.categoryTitle);
            // A TextView runs a marquee only while selected, so this lets long titles scroll when
            // the layout uses marquee ellipsizing.
            categoryTitle.setSelected(true);
        }
    }
}
