/*
 * Shows a fixed list of three donation reasons with icons and opens the donation details screen
 * for the tapped reason. The reason texts and drawable ids are parallel lists given to
 * MotifsAdapter, so entries at the same index belong together. A tap passes the chosen reason text
 * as the motif argument, and no network call is made.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.adapter.MotifsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MotifsDonActivityFragment extends Fragment {

    /**
     * Also read by the tap listener, which indexes it by adapter position.
     */
    public ArrayList<String> motifs;
    public ImageButton ib_warning;
    public TextView tv_msg1;

    public FragmentActivity myContext;

    @Override
    public void onAttach(Context context) {
        // The cast needs a FragmentActivity host; the back button pops through this reference.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view= inflater.inflate(R.layout.fragment_motifs_dons, container, false);

        ImageButton ib=   view.findViewById(R.id.ibBack);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        RecyclerView recyclerView=view.findViewById(R.id.recycler_view);
        tv_msg1=view.findViewById(R.id.tv_msg1);
        ib_warning = view.findViewById(R.id.ib_warning);
        // The warning icon and message start hidden, and nothing in this file shows them again.
        tv_msg1.setVisibility(View.GONE);
        ib_warning.setVisibility(View.GONE);

        RecyclerView.LayoutManager  layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        Context context = getContext();
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        HashMap params ;

        params = new HashMap();


        motifs=new ArrayList<>();
        motifs.add("Oncologie Pédiatrique");
        motifs.add("Albinisme");
        motifs.add("Autre ...");


        // Drawable resource ids in the same order as motifs; adding a reason needs an icon at the
        // same index, or the two lists no longer match.
        ArrayList list=new  ArrayList();
        list.add(R.drawable.oncologie);
        list.add(R.drawable.albinisme);
        list.add(R.drawable.autre);

        RecyclerView.Adapter adapter = new MotifsAdapter(motifs,list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The tapped position indexes motifs, matching the adapter because both come from
                // the same list.
                String motif=motifs.get(position);
                Fragment fragment=new DevotionDetailsActivityFragment();
                Bundle bundle = new Bundle();
                bundle.putString("motif",motif);
                fragment.setArguments(bundle);
                // Opens the details screen in target_container with a slide-left animation under
                // its tag.
                Utils.switchFragmentWithAnimation(R.id.target_container,fragment,getActivity(),"DevotionDetailsActivityFragment", Utils.AnimationType.SLIDE_LEFT);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));




        return view;
    }
}
