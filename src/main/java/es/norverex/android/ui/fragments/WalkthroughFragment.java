/*
 * Shows the tutorial texts of a string array as swipeable pages with a circle indicator, one
 * TextView per page. The first-boot flag travels in the arguments from newInstance to
 * onCreateView. The begin button then either clears the stored first-boot flag and opens the city
 * choice, or only finishes the host activity.
 */
package es.norverex.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import es.norverex.android.R;
import es.norverex.android.ui.activities.ChooseCityActivity;
import es.norverex.android.utilities.SharedPreferencesManager;

/**
 * The tutorial pages. On the first start it is shown once and goes on to the town choice; from
 * the More tab it just closes.
 */
public class WalkthroughFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_FIRST_BOOT = "first-boot";

    private boolean _firstBoot;

    public static WalkthroughFragment newInstance(boolean firstBoot) {
        WalkthroughFragment fragment = new WalkthroughFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FIRST_BOOT, firstBoot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False when the bundle lacks the key, so the fragment then acts as opened from the More
        // tab.
        _firstBoot = getArguments().getBoolean(ARG_FIRST_BOOT, false);
        View view = inflater.inflate(R.layout.fragment_walkthrough, container, false);

        final String[] pages = getResources().getStringArray(R.array.walkthrough_pages);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View page, @NonNull Object object) {
                // instantiateItem returns the page view itself, so the pager's key and the view
                // are the same object.
                return page == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.li_walkthrough_page, container, false);
                page.setText(pages[position]);
                // The pager shows only what is added to the container here; destroyItem removes it
                // again when the page leaves the range the pager keeps.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        ((CirclePageIndicator) view.findViewById(R.id.page_indicator)).setViewPager(pager);
        Button begin = (Button) view.findViewById(R.id.begin_BTN);
        begin.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (_firstBoot) {
            // Cleared before leaving, so the stored flag reads false from then on.
            new SharedPreferencesManager(getActivity()).setFirstBoot(false);
            startActivity(new Intent(getActivity(), ChooseCityActivity.class));
        }
        // Finishes in both cases; on first boot the city choice started just before takes over the
        // screen.
        getActivity().finish();
    }
}
