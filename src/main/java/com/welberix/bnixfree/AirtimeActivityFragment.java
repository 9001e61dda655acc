/*
 * Lists airtime sub-services in a two-column grid and sends a tap to the favourites screen for the
 * chosen operator. onCreateView first appends four local entries to services. It then shows the
 * host MainActivity's progress dialog and requests the sub-services of service 2 for the user's
 * country. When success is 1, the response replaces services and feeds a new ServiceAdapter;
 * otherwise the warning views appear. Every outcome, including a parse error or a failed call,
 * dismisses the dialog.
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
import com.welberix.bnixfree.models.Favoris;
import com.welberix.bnixfree.models.Sous_service;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirtimeActivityFragment extends Fragment {
    /**
     * A fresh list is assigned to this field when a successful response arrives. Because it is a
     * field and not a local, the tap handler indexes the same list the adapter was built from.
     */
    public ArrayList<Sous_service> services = new ArrayList<Sous_service>();
    public FragmentActivity myContext;
    /**
     * tv_msg1 and ib_warning start hidden and become visible only when the server answers with a
     * success value other than 1.
     */
    public TextView tv_msg1;
    public SearchView searchView;
    public ImageButton ib_warning;

    /**
     * The FragmentManager recreates fragments through a public no-argument constructor.
     */
    public AirtimeActivityFragment() {
    }

    @Override
    public void onAttach(Context context) {
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // These local entries stay in services only until a successful response replaces the whole
        // list.
        AirtimeServiceHelper.addService("Wallet", R.drawable.round_xpress, services);

        // Set up the array of service-related things with helper methods
        AirtimeServiceHelper.addService("ORANGE", R.drawable.orange, services);
        AirtimeServiceHelper.addService("MTN", R.drawable.mtn, services);
        services.add(new Sous_service("MOOV", R.drawable.moov));

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_airtime_activity, container, false);

        ImageButton ibBack = root.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStackImmediate runs the pop synchronously, so the previous back-stack
                // entry is restored before the click handler returns.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        tv_msg1 = root.findViewById(R.id.tv_msg1);
        searchView = root.findViewById(R.id.searchView);
        ib_warning = root.findViewById(R.id.ib_warning);

        tv_msg1.setVisibility(View.GONE);
        ib_warning.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);

        // Two columns, matching spanCount in GridSpacingItemDecoration; changing one without the
        // other makes the column math in getItemOffsets wrong.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Converts 10 dp to whole pixels, for example 20 px at density 2.0 and 30 px at density
        // 3.0.
        int spacingInPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        recyclerView.addItemDecoration(new AirtimeActivityFragment.GridSpacingItemDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Utils.user_data must be set at this point. AccountActivityFragment nulls it, and a null
        // here throws NullPointerException before the request is sent.
        String url = "https://api.payments.example/v4-003/sous_services.php?service_id=2&pays="+Utils.user_data.id_pays;
        HashMap<String, String> params = new HashMap<>();
        // Both branches cast to MainActivity, so the dialog can only be shown when the host is
        // that activity.
        if(getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        }
        else {
            if(getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
        }
        // 0: GET request
        Utils.api_call(getContext(), url, 0, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    Log.i("service", "result: "+result);
                    services = new ArrayList<>();
                    JSONObject jo = new JSONObject(result);
                    // getInt throws JSONException when success is missing or not numeric, and that
                    // exception is handled by the catch below.
                    if(jo.getInt("success") == 1){
                        JSONArray jaData = jo.getJSONArray("data");
                        for(int i = 0; i < jaData.length(); i++){
                            JSONObject joData = jaData.getJSONObject(i);
                            Sous_service sousService = new Sous_service(joData);
                            services.add(sousService);
                        }

                        // The adapter is created only on success. Before that, or after a failure,
                        // the grid has no adapter and shows nothing.
                        ServiceAdapter mAdapter = new ServiceAdapter(getActivity(), services);
                        recyclerView.setAdapter(mAdapter);

                        if(getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        }
                        else {
                            if(getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    }
                    else {
                        // The search view stays hidden on every path through onCreateView.
                        tv_msg1.setVisibility(View.VISIBLE);
                        ib_warning.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);

                        if(getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        }
                        else {
                            if(getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is handled like a network error: a toast, a stack trace and a
                    // dismissed dialog.
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                    if(getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    }
                    else {
                        if(getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void OnError(String result) {
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();

                if(getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                }
                else {
                    if(getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }
        });

        // Taps can only reach items once the adapter exists, so position indexes the server list
        // that services holds by then.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(),
                recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Sous_service sousService = services.get(position);
                Log.i("service", "service: "+sousService.Id_sous_service);

                Log.i("service", "service mobile money: " + sousService);
                // The chosen sub-service is stored in Utils before any navigation, and it stays
                // set even when no label below matches.
                Utils.sous_service = sousService;
                if(new Favoris(getContext()).getAllFavoris().size() != 0){
                    // Labels are compared exactly and case-sensitively, so a label other than
                    // "Orange", "MTN" or "MOOV" navigates nowhere. Each match opens
                    // FavorisFragment with an operator key such as "credit_orange".
                    if(sousService.Lib_sous_service.equals("Orange")){
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new FavorisFragment(), getActivity(), "FavorisFragment", Utils.AnimationType.SLIDE_LEFT, "credit_orange");
                    }
                    else if(sousService.Lib_sous_service.equals("MTN")){
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new FavorisFragment(), getActivity(), "FavorisFragment", Utils.AnimationType.SLIDE_LEFT, "credit_mtn");
                    } else if(sousService.Lib_sous_service.equals("MOOV")){
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new FavorisFragment(), getActivity(), "FavorisFragment", Utils.AnimationType.SLIDE_LEFT, "credit_moov");
                    }
                }
                else{// liste vide
                    Log.i("getFav", "Liste vide");
                    if(sousService.Lib_sous_service.equals("Orange")){
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new FavorisFragment(), getActivity(), "FavorisFragment", Utils.AnimationType.SLIDE_LEFT, "credit_orange");
                    }
                    else if(sousService.Lib_sous_service.equals("MTN")){
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new FavorisFragment(), getActivity(), "FavorisFragment", Utils.AnimationType.SLIDE_LEFT, "credit_mtn");
                    } else if(sousService.Lib_sous_service.equals("MOOV")){
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new FavorisFragment(), getActivity(), "FavorisFragment", Utils.AnimationType.SLIDE_LEFT, "credit_moov");
                    }
                }
            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return root;
    }


    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Fixed at 2 and must equal the GridLayoutManager span, since each item's column is
         * position % spanCount.
         */
        public int spanCount = 2;
        public int spacing;
        /**
         * The only constructor always sets this to true, so the else branch of getItemOffsets runs
         * only if the field is changed later.
         */
        public boolean includeEdge;

        public GridSpacingItemDecoration(int spacing) {
            this.spacing = spacing;
            this.includeEdge = true;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spacing 20 and spanCount 2, column 0 gets left 20 and right 10, and column
                // 1 gets left 10 and right 20. The gap between columns (10+10) then equals each
                // outer margin.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset, while every item gets a bottom offset, so
                // rows sit exactly one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges and with spacing 20, column 0 gets left 0 and right 10, and column
                // 1 gets left 10 and right 0, so only the inner gap of 20 remains.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
