/*
 * Shows a two-column grid of sub-services fetched from a remote endpoint and opens
 * IntermediaireFragment for the one tapped. onCreateView sets up the grid and shows the host
 * MainActivity's progress dialog, then requests the list for a fixed service id and the user's
 * country. A success reply fills services and attaches a ServiceAdapter; a failure reply shows a
 * warning message and hides the search view. A tap stores the chosen entry of services in the
 * shared Utils.sous_service before switching screens. GridSpacingItemDecoration gives every cell
 * equal gutters.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.ServiceAdapter;
import com.welberix.bnixfree.models.Sous_service;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyerActivityFragment extends Fragment {

    /**
     * Replaced on each reply. The tap handler indexes it by adapter position, so it must remain
     * the same list the current adapter displays.
     */
    public ArrayList<Sous_service> services = new ArrayList<Sous_service>();
    public ArrayList<Sous_service> services2 = new ArrayList<>();
    
    public TextView tv_msg1 ;
    public SearchView searchView;
    public ImageButton ib_warning ;
    public FragmentActivity myContext ;



    @Override
    public void onAttach(Context context) {
        // Cached before super.onAttach for the back button's back-stack pop.
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_loyer, container, false);

        services2 = new ArrayList<>();
        services2.add(new Sous_service("40", "CIE"));
        services2.add(new Sous_service("41", "SODECI"));

        ImageButton back = (ImageButton)rootView.findViewById(R.id.ibBack);

        back.setOnClickListener(v -> {

            myContext.getSupportFragmentManager().popBackStackImmediate();
        });

        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);

        tv_msg1 = (TextView)rootView.findViewById(R.id.tv_msg1);
        searchView = (SearchView)rootView.findViewById(R.id.searchView);
        ib_warning = (ImageButton)rootView.findViewById(R.id.ib_warning);

        // Starting state with the message and warning hidden and search shown; only a failure
        // reply reverses it.
        tv_msg1.setVisibility(View.GONE);
        ib_warning.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);

        // The two columns here must match the decoration's fixed spanCount of 2, or its column
        // arithmetic places gutters wrongly.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // 10dp is converted to whole pixels, for example 20 px at a density of 2.0.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()))));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        HashMap<String, String> param = new HashMap<>();


        // The cast assumes the host is MainActivity. The context fallback covers the case where
        // getActivity() is null; each callback path below dismisses the same dialog.
        if (getActivity() != null)
            ((MainActivity) getActivity()).progressDialog.show();
        else if (getContext() != null)
            ((MainActivity) getContext()).progressDialog.show();

        // A GET-style call (type 0) with an empty parameter map; the service id and the user's
        // country id travel in the query string.
        Utils.api_call(getContext(),"https://internal.payments.example/v4-003/sous_services.php?service_id=7&pays="+Utils.user_data.id_pays, 0, param,
                    new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String result) {

                            try{

                                // A new list is built before parsing, so a failed parse never
                                // mixes old and new entries.
                                services = new ArrayList<Sous_service>();

                                JSONObject jsonObject = new JSONObject(result);

                                // Only a "success" value of exactly 1 is treated as data; any
                                // other value shows the warning state.
                                if( jsonObject.getInt("success") == 1 ){
                                    
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    JSONObject json_data;
                                    for(int i=0; i<jsonArray.length(); i++){
                                        json_data = jsonArray.getJSONObject(i);
                                        Sous_service fsc = new Sous_service(json_data);

                                        services.add(fsc);
                                    }
                                    // A new adapter is attached on every successful reply rather
                                    // than the old one being updated.
                                    ServiceAdapter adapter = new ServiceAdapter(getActivity(), services);
                                    recyclerView.setAdapter(adapter);

                                    if (getActivity() != null)
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    else if (getContext() != null)
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                }else{
                                    tv_msg1.setVisibility(View.VISIBLE);
                                    ib_warning.setVisibility(View.VISIBLE);
                                    searchView.setVisibility(View.GONE);


                                    if (getActivity() != null)
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    else if (getContext() != null)
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                }

                            } catch (JSONException e) {
                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                e.printStackTrace();

                                if (getActivity() != null)
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                else if (getContext() != null)
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                        @Override
                        public void OnError(String msg) {
                            // The toast is shown only while the fragment still has a context,
                            // since the reply can arrive after it is detached.
                            if (getContext() != null)
                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();

                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(),
                recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The selection goes into a shared static field so the next screen can read it
                // without arguments.
                Utils.sous_service = services.get(position);
                Log.i("LoyerFragment", "sous_service: "+ Utils.sous_service);
                Utils.switchFragmentWithAnimation(R.id.target_container, new IntermediaireFragment(), getActivity(), "LoyerDetailsActivityFragment", Utils.AnimationType.SLIDE_LEFT);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return rootView;
    }

    /**
     * Item offsets that spread a fixed pixel gap evenly across a grid.
     */
    public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Fixed at 2; it must equal the layout manager's column count.
         */
        public int spanCount = 2;
        public int spacing;
        public boolean includeEdge;


        public GridSpacingItemDecoration(int spacing) {
            this.spacing = spacing;
            // Instances built by this constructor always include edges, so only the first branch
            // of getItemOffsets runs for them.
            this.includeEdge = true;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // With two columns, even positions are column 0 and odd positions are column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Each column splits the inner gap so that every gutter equals spacing. With
                // spacing 20: column 0 gets left 20 and right 10, and column 1 gets left 10 and
                // right 20. The middle gap is therefore 10 + 10 = 20, matching the outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap. Every item gets a bottom gap, so rows end up
                // spacing apart with a full edge above and below the grid.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing 20 gives column 0 left 0 and right 10, and column 1 left
                // 10 and right 0, so only the inner gap remains.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
