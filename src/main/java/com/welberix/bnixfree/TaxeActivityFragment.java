/*
 * Lists the sub-services of one service in a two-column grid and opens the screen for whichever
 * entry the user taps. A local list of entries is built first. The server's list, fetched with a
 * fixed service id and the user's country, then replaces it in the services field and gets a new
 * adapter. A progress dialog on MainActivity is shown before the request and dismissed on every
 * outcome. Taps read the services field by position and route on the sub-service id, storing the
 * chosen entry in Utils.sous_service; GridSpacingItemDecoration spaces the two columns.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxeActivityFragment extends Fragment {

    /**
     * Public and replaced wholesale when the server answers; the tap listener reads this field, so
     * its order must match the adapter last set on the grid.
     */
    public ArrayList<Sous_service> services = new ArrayList<>();
    /**
     * Host activity saved in onAttach and used by the back button; the cast requires a
     * FragmentActivity host.
     */
    public FragmentActivity myContext;
    public SearchView searchView;
    public TextView tv_msg1;
    public ImageButton ib_warning;


    public TaxeActivityFragment() {
    }


    @Override
    public void onAttach(Context activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_taxe, container, false);

        // Local entries built from a label and a drawable; they stay in the list only until a
        // server reply replaces it.
        services.add(addService("MAIRIE", R.drawable.syca_xpress));
        services.add(addService("Syndic", R.drawable.sgbci));
        services.add(addService("Syndicat", R.drawable.sgbci));
        services.add(addService("Commune", R.drawable.sgbci));
        services.add(new Sous_service("Maison", R.drawable.sgbci));

        ImageButton ib_back = root.findViewById(R.id.ibBack);

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops only the top back-stack entry, returning to the screen that opened this
                // list.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        final ServiceAdapter servicesAdapter = new ServiceAdapter(getActivity(), services);

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);

         tv_msg1 = root.findViewById(R.id.tv_msg1);
         searchView = root.findViewById(R.id.searchView);
        ib_warning = root.findViewById(R.id.ib_warning);
        // Starts in the normal state, with the message and warning hidden and the search shown;
        // the error branch below reverses all three.
        tv_msg1.setVisibility(View.GONE);
        ib_warning.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);


        // The span count 2 here must equal spanCount in GridSpacingItemDecoration, or the column
        // used for spacing would not match the real column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // 10 dp converted to pixels for the current screen density and rounded; at density 2 that
        // gives 20 px.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()))));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Final copy so the anonymous callback can set the adapter once the reply arrives.
        final RecyclerView rec = recyclerView;


        Map<String, String> params = new HashMap<String, String>();


            // getActivity and getContext both give the host here; the cast requires MainActivity,
            // and if both are null no dialog is shown.
            if (getActivity() != null) {
                ((MainActivity)getActivity()).progressDialog.show();
            } else if (getContext() != null){
                ((MainActivity)getContext()).progressDialog.show();
            }

            // The service id is fixed in the query, and the country comes from
            // Utils.user_data.id_pays.
            String url_sync_service = "https://payments.example/v4-003/sous_services.php?service_id=10&pays=" + Utils.user_data.id_pays;


            Utils.api_call(getContext(),url_sync_service, 0, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {

                    try {

                        // The field is emptied before parsing, so after a reply without success 1
                        // the tap listener sees an empty list rather than the local entries.
                        services = new ArrayList<Sous_service>();

                        JSONObject jsonObject = new JSONObject(result);
                        int success = jsonObject.getInt("success");
                        if (success == 1) {
                            JSONArray jsonArray_services = jsonObject.getJSONArray("data");
                            // Each element of "data" becomes a Sous_service through its JSON
                            // constructor, in server order.
                            for (int i=0; i<jsonArray_services.length(); i++) {
                                JSONObject jsonObject_service = jsonArray_services.getJSONObject(i);
                                Sous_service service = new Sous_service(jsonObject_service);
                                services.add(service);
                            }
                            // A new adapter over the new list is set, so the grid shows exactly
                            // what the tap listener will index.
                            ServiceAdapter servicesAdapter = new ServiceAdapter(getActivity(), services);
                            rec.setAdapter(servicesAdapter);

                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                        }else {

                            // For any success value other than 1, the message and warning icon
                            // replace the search view.
                            tv_msg1.setVisibility(View.VISIBLE);
                            ib_warning.setVisibility(View.VISIBLE);
                            searchView.setVisibility(View.GONE);

                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed reply shows a connection error toast; services keeps
                        // whatever entries were parsed before the failure.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();

                        if (getActivity() != null) {
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void OnError(String error) {
                    // On a request error only the dialog is dismissed; the grid and message views
                    // stay as they were.
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }
                }
            });




        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes the services field as it stands at tap time.
                Sous_service sous_service = services.get(position);
                // The chosen entry is stored in Utils.sous_service before any screen switch.
                Utils.sous_service = sous_service;
                Log.i("TaxeFragment", "sous_service: " + Utils.sous_service);
                // Routing compares the id as a string; only the ids 74, 78, 91 and 101 open a
                // screen, and a tap on any other entry does nothing.
                if (sous_service.Id_sous_service.equals("74")) {
                    Fragment fragment = new ImpotsFragment();
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment,  getActivity(), "ImpotsFragment", Utils.AnimationType.SLIDE_LEFT);
                }else if (sous_service.Id_sous_service.equals("78")) {
                    Fragment fragment = new PasseportFragment();
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment,  getActivity(), "ImpotsFragment", Utils.AnimationType.SLIDE_LEFT);
                }else if (sous_service.Id_sous_service.equals("91")) {
                    Fragment fragment = new IntermediaireFragment();
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment,  getActivity(), "IntermediaireFragment", Utils.AnimationType.SLIDE_LEFT);
                }else if (sous_service.Id_sous_service.equals("101")) {
                    Fragment fragment = new OneciFragment();
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment,  getActivity(), "OneciFragment", Utils.AnimationType.SLIDE_LEFT);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Return the View
        return root;
    }

    /**
     * Gives every grid cell left, right, top and bottom offsets so the gaps between columns and
     * rows come out even.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Fixed at 2 to match the GridLayoutManager span count.
         */
        public int spanCount = 2;
        public int spacing;
        public boolean includeEdge;

        /**
         * The constructor always turns includeEdge on, so the outer edges get the full spacing.
         */
        public GridSpacingItemDecoration(int spacing) {
            this.spacing = spacing;
            this.includeEdge = true;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter position, used both to find the column and to tell whether the item is in
            // the first row.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With includeEdge and spacing 20 px, column 0 gets left 20 and right 10 and
                // column 1 gets left 10 and right 20, so the gap between columns is 10 + 10 = 20,
                // matching the outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row (positions 0 and 1) gets top spacing, and every item gets
                // bottom spacing, so each row is separated by one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges and with spacing 20, column 0 gets left 0 and right 10 and column
                // 1 gets left 10 and right 0, leaving only the inner 20 px gap; rows after the
                // first get top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Builds a Sous_service from a label and a drawable id, the same as the direct constructor
     * call used for the last local entry.
     */
    private Sous_service addService(String label , int pic){
        return new Sous_service(label, pic);
    }
}
