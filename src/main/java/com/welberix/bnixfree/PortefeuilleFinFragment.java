/*
 * Shows a vertical list of Titre items from the shared Utils.titres through TitresAdapter, with a
 * back button that pops the fragment back stack. The host activity is captured in onAttach because
 * the back handler needs its fragment manager.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.adapter.TitresAdapter;
import com.welberix.bnixfree.models.Titre;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PortefeuilleFinFragment extends Fragment {
    private ArrayList<Titre> data = new ArrayList<>();
    public RecyclerView recyclerView2;
    public ImageButton ibBack;

    /**
     * Only ibBack is handled; clicks from any other view do nothing.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {

            switch (view.getId()){
                case R.id.ibBack:
                    // Pops synchronously, returning to the previous back-stack state.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
            }
        }
    };

    public FragmentActivity myContext;
    @Override
    public void onAttach(@NonNull Context context) {
        // The host must be a FragmentActivity or the cast throws ClassCastException.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_portefeuille, container, false);
        ibBack = view.findViewById(R.id.ibBack);
        recyclerView2=view.findViewById(R.id.recyclerView2);
        // LinearLayoutManager defaults to vertical orientation, giving one row per Titre.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView2.setLayoutManager(mLayoutManager);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        SimpleDateFormat srcSdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        SimpleDateFormat destSdf = new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE);

        if(getArguments() != null){
            Bundle bundle = getArguments();
            String rib = bundle.getString("rib");
            String libCard = bundle.getString("libCard");
            String lastdigits = bundle.getString("lastdigits");
            String num_compte = bundle.getString("num_compte");
            String val = bundle.getString("val");
            String client_id = bundle.getString("client_id");
            String versbfree = bundle.getString("versbfree");
            String versbni = bundle.getString("versbni");
        }

        ibBack.setOnClickListener(mEventListener);

        // Any exception while building or attaching the adapter is caught and ignored, leaving the
        // RecyclerView without an adapter and therefore empty.
        try {
            // The adapter is given Utils.titres itself, so that list must be filled before this
            // view is created.
            TitresAdapter adapter = new TitresAdapter(Utils.titres);
            recyclerView2.setAdapter(adapter);
        }catch (Exception e){

        }
        return view;

    }


}
