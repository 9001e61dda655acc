/*
 * Shows a screen with a back button and a vertically scrolling RecyclerView. The back button pops
 * the fragment back stack through the activity stored in onAttach, which runs before onCreateView.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RetraitInboxFragment extends Fragment {
    /**
     * Assigned in onAttach; the back button's handler depends on it being set.
     */
    public FragmentActivity myContext;
    public RecyclerView recyclerView;
    ArrayList<String> demandes = new ArrayList<String>();
    public ImageView ibBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_retrait, container, false);
        ibBack = v.findViewById(R.id.ibBack);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        //recycler container
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // A linear layout manager stacks items vertically, one per row.
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pop runs immediately, so the previous fragment is restored synchronously.
                myContext.getSupportFragmentManager().popBackStackImmediate();

            }
        });
        return v;
    }

    @Override
    public void onAttach(Context activity) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }
}
