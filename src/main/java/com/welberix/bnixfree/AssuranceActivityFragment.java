/*
 * Shows a two-column grid of sub-services for one service category, loaded from a remote endpoint
 * filtered by the user's country id in Utils.user_data. onCreateView inflates the layout, wires
 * the back and search controls, shows the host activity's progress dialog and starts the request.
 * The callback parses the reply into a new services list, sets a fresh adapter on the grid and
 * dismisses the dialog on every outcome. A touch listener on the grid reads the same services
 * field, stores the tapped item in Utils.sous_service, and for a fixed set of ids opens
 * IntermediaireFragment. GridSpacingItemDecoration spaces the grid cells evenly.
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

public class AssuranceActivityFragment extends Fragment {
    /**
     * Reassigned wholesale by the request callback; the click handler indexes whichever list is
     * current, which is the one the displayed adapter was built from.
     */
    public ArrayList<Sous_service> services = new ArrayList<>();
    /**
     * Set in onAttach and used by the back button to reach the activity's fragment manager.
     */
    public FragmentActivity myContext;
    public TextView tv_msg1;
    public ImageButton ib_warning;
    public SearchView searchView;

    public AssuranceActivityFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        // The cast requires the host to be a FragmentActivity; any other host throws
        // ClassCastException here.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_assurance, container, false);

        services.add(new Sous_service("ALLIANZ", R.drawable.allianz));
        services.add(new Sous_service("AMSA", R.drawable.amsa));
        services.add(new Sous_service("SAHAM", R.drawable.saham));
        services.add(new Sous_service("STANE", R.drawable.stane));
        services.add(new Sous_service("SAVOYE", R.drawable.savoye));
        services.add(new Sous_service("SUNU", R.drawable.sunu));
        services.add(new Sous_service("GNA", R.drawable.gna));
        services.add(new Sous_service("OGAR", R.drawable.ogar));
        services.add(new Sous_service("LOYALE", R.drawable.loyale));
        services.add(new Sous_service("WAFA", R.drawable.wafa));

        ImageButton ibBack;
        ibBack = rootView.findViewById(R.id.ibBack);

        searchView = rootView.findViewById(R.id.searchView);
        searchView.setQueryHint("Recherche");

        searchView.setOnClickListener(v -> {
            searchView.requestFocus();
        });

        ibBack.setOnClickListener(v -> {
            // Pops synchronously back to the previous back-stack entry; with an empty back stack
            // nothing happens.
            myContext.getSupportFragmentManager().popBackStackImmediate();
        });

        ServiceAdapter mAdapter = new ServiceAdapter(getActivity(), services);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);

        tv_msg1 = rootView.findViewById(R.id.tv_msg1);
        ib_warning = rootView.findViewById(R.id.ib_warning);

        // Default state hides the message and warning icon and shows search; the failure branch in
        // OnSuccess inverts all three.
        tv_msg1.setVisibility(View.GONE);
        ib_warning.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // Spacing is 10 dp converted to pixels for the screen density and rounded, e.g. density
        // 3.0 gives 30 px.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics()))));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        String url_params;
        HashMap<String, String> params = new HashMap<>();

        // The progress dialog lives on MainActivity, so the host must be a MainActivity; each
        // callback path below dismisses it again.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }

        url_params = "https://internal.payments.example/v4-003/sous_services.php?service_id=4&pays=" + Utils.user_data.id_pays;

        // The request goes out with an empty params map, and the reply arrives in OnSuccess or
        // OnError.
        Utils.api_call(getContext(), url_params, 0, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    // A new list replaces the field rather than clearing it, so the click handler
                    // reads exactly the parsed items.
                    services = new ArrayList<>();
                    JSONObject srvs;
                    srvs = new JSONObject(result);
                    Log.i("Assurance", "result assurance: " + result);

                    // getInt throws JSONException when success is missing or not numeric, which
                    // lands in the catch below instead of either branch.
                    if (srvs.getInt("success") == 1) {
                        JSONArray services_list = srvs.getJSONArray("data");

                        for (int i = 0; i < services_list.length(); i++) {
                            JSONObject service = services_list.getJSONObject(i);
                            // Each element of the data array becomes one Sous_service through its
                            // JSON constructor, in array order, which fixes grid positions.
                            Sous_service item = new Sous_service(service);
                            services.add(item);
                        }

                        // A new adapter is set per reply; until this runs the grid has no adapter
                        // and shows nothing to click.
                        ServiceAdapter adapter = new ServiceAdapter(getActivity(), services);
                        recyclerView.setAdapter(adapter);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    } else {
                        // Any success value other than 1 shows the message and warning and hides
                        // search; the grid stays without an adapter.
                        tv_msg1.setVisibility(View.VISIBLE);
                        ib_warning.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    // Reached for an unparseable body or missing keys; the user sees the same
                    // message as a network error.
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void OnError(String result) {
                // Network or server failure: toast the error and release the progress dialog so
                // the screen is usable again.
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Uses the current services field, the same list the adapter in OnSuccess was
                // built from, so positions line up.
                Sous_service service = services.get(position);
                // Assigned before the id check, so every tap updates Utils.sous_service even when
                // no fragment opens.
                Utils.sous_service = service;
                Log.i("AssuranceFragment", "sous_service: " + service.Id_sous_service);

                // All six listed ids open the same IntermediaireFragment sliding left; any other
                // id leaves the screen unchanged.
                if (service.Id_sous_service.equals("22")) {
                    Utils.switchFragmentWithAnimation(R.id.target_container, new IntermediaireFragment(), getActivity(), "IntermediaireFragment", Utils.AnimationType.SLIDE_LEFT);

                } else if (service.Id_sous_service.equals("73")) {
                    Utils.switchFragmentWithAnimation(R.id.target_container, new IntermediaireFragment(), getActivity(), "IntermediaireFragment", Utils.AnimationType.SLIDE_LEFT);

                } else if (service.Id_sous_service.equals("27")) {
                    Utils.switchFragmentWithAnimation(R.id.target_container, new IntermediaireFragment(), getActivity(), "IntermediaireFragment", Utils.AnimationType.SLIDE_LEFT);

                } else if (service.Id_sous_service.equals("28")) {
                    Utils.switchFragmentWithAnimation(R.id.target_container, new IntermediaireFragment(), getActivity(), "IntermediaireFragment", Utils.AnimationType.SLIDE_LEFT);

                } else if (service.Id_sous_service.equals("77")) {
                    Utils.switchFragmentWithAnimation(R.id.target_container, new IntermediaireFragment(), getActivity(), "IntermediaireFragment", Utils.AnimationType.SLIDE_LEFT);

                } else if (service.Id_sous_service.equals("88")) {
                    Utils.switchFragmentWithAnimation(R.id.target_container, new IntermediaireFragment(), getActivity(), "IntermediaireFragment", Utils.AnimationType.SLIDE_LEFT);

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return rootView;
    }

    /**
     * Splits the spacing between neighbouring cells so every gap, edge gaps included when
     * includeEdge is true, totals the same width.
     */
    public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Matches the two spans of the GridLayoutManager; a different layout span count would
         * misalign the column math.
         */
        public int spanCount = 2;
        public int spacing;
        public boolean includeEdge = true;

        public GridSpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Column index from the adapter position, e.g. position 5 with two spans is column 1.
            int column = position % spanCount;

            if (includeEdge) {
                // With spacing 10: column 0 gets left 10, right 5; column 1 gets left 5, right 10;
                // the middle gap is 5 plus 5, equal to each outer edge.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row (positions 0 and 1) gets a top margin; every item gets a
                // bottom margin, so rows are separated by one spacing.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges and spacing 10: column 0 gets left 0, right 5; column 1 gets left
                // 5, right 0, so only the inner gap is 10.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Rows after the first get a top margin and the first row none, so vertical
                // spacing appears only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
