/*
 * Shown under My Shop when no shop is chosen. Its select_shop button opens SelectShopActivity to
 * pick one.
 */
package es.norverex.android.modules.in_shop.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;
import es.norverex.android.modules.in_shop.actitivies.SelectShopActivity;

/**
 * My Shop with no shop chosen: says so and opens the shop choice.
 */
public class NonShopSelectedFragment extends Fragment {

    /**
     * The fragment takes no arguments, so a plain instance is enough.
     */
    public static NonShopSelectedFragment newInstance() {
        return new NonShopSelectedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_non_shop_selected, container, false);
        view.findViewById(R.id.select_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens as a new activity. This fragment does not wait for its result.
                startActivity(new Intent(getActivity(), SelectShopActivity.class));
            }
        });
        return view;
    }
}
