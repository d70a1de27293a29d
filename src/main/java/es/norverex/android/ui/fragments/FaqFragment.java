/*
 * Shows a list of questions and answers from two string-array resources. Tapping a row asks the
 * adapter to toggle that row's answer. addFaqs builds the items by pairing the arrays by index;
 * onActivityCreated puts them into the adapter and attaches it, with the click listener, to the
 * list.
 */
package es.norverex.android.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;
import es.norverex.android.adapters.FaqListAdapter;
import es.norverex.android.domain.FaqItem;

import java.util.ArrayList;

public class FaqFragment extends Fragment {

    private FaqListAdapter _adapter;

    public static FaqFragment newInstance() {
        FaqFragment fragment = new FaqFragment();
        return fragment;
    }

    public FaqFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<FaqItem> listFaq = addFaqs();

        // Kept in a field so the click listener below can reach the adapter.
        _adapter = new FaqListAdapter(getActivity(), listFaq);
        // Found through the activity, so the fragment's layout must already be attached when this
        // runs.
        ListView list = (ListView) getActivity().findViewById(R.id.faq_list_view);
        list.setAdapter(_adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                _adapter.getItem(position);
                // The adapter receives both the position and the clicked row view, so it can
                // change that row's text directly.
                _adapter.changeVisibilityText(position, view);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Pairs the arrays by index and stops at the shorter one; for example, 5 questions and 4
     * answers give 4 items, and the fifth question is dropped. Empty arrays give an empty list.
     */
    public ArrayList<FaqItem> addFaqs(){
        String[] questions = getResources().getStringArray(R.array.faq_array_question);
        String[] answers = getResources().getStringArray(R.array.faq_array_answer);
        ArrayList<FaqItem> list = new ArrayList<FaqItem>();
        for(int i = 0; i < questions.length && i < answers.length; i++){
            list.add(new FaqItem(questions[i],answers[i]));
        }
        return list;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
