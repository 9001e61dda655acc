/*
 * Shows a two-column grid of sub-services fetched for the user's country and routes a tap to the
 * next screen. onCreateView fills the services field with four locally built entries, then
 * requests the list with service_id 14 and Utils.user_data.id_pays. A success value of 1 replaces
 * services with one Sous_service per data entry and binds it to a ServiceAdapter; any other value
 * shows a warning and hides the search view. The tap listener reads from that same services field,
 * stores the chosen item in Utils.sous_service and opens MotifsDonActivityFragment or
 * DevotionDetailsActivityFragment, and the host must be a MainActivity for its progressDialog.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.content.res.Resources;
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

public class DevotionActivityFragment extends Fragment {
    /**
     * Shared between the response callback, which replaces it, and the tap listener, which indexes
     * into it by adapter position.
     */
    public ArrayList<Sous_service> services = new ArrayList<>();
    FragmentActivity myContext;
    private SearchView searchView;
    private TextView tv_msg1;
    private ImageButton ib_warning;
    private ImageButton ibBack;

    @Override
    public void onAttach(Context context) {
        // Throws ClassCastException unless the host is a FragmentActivity.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devotion,container,false);

        // Local entries built from a label and a drawable; they stay in services until a
        // successful response replaces the list.
        Sous_service service = new Sous_service("ORANGE", R.drawable.orange);
        Sous_service mtn = new Sous_service("MTN", R.drawable.mtn);
        Sous_service moov = new Sous_service("MOOV", R.drawable.moov);

        Sous_service yoomee = new Sous_service("YOOMEE", R.drawable.yoomee);


        services.add(service);
        services.add(mtn);
        services.add(moov);
        services.add(yoomee);

        ibBack = view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                myContext.getSupportFragmentManager().popBackStackImmediate();


            }
        });
        ServiceAdapter s = new ServiceAdapter(getActivity(), services);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        tv_msg1 = (TextView) view.findViewById(R.id.tv_msg1);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        ib_warning = (ImageButton) view.findViewById(R.id.ib_warning);

        // The empty-result message and warning icon start hidden; the failure branch of the
        // callback swaps them with the search view.
        tv_msg1.setVisibility(View.GONE);
        ib_warning.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);

        // Two spans, which must match the spanCount fixed in GridSpacingItemDecoration for the
        // offsets to line up.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);

        int spacing = 10; // 10dp

// Convert dp to pixels
        Resources r = getResources();
        // applyDimension multiplies the dp value by the screen density: for example, 10 dp at
        // density 2.0 gives 20.0, which rounds to 20 px.
        int spacingInPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, r.getDisplayMetrics()));

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacingInPixels));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Left empty because the request parameters travel in the query string.
        HashMap<String, String> post_data = new HashMap<String, String>();

        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }
        // The query carries service_id 14 and the user's country id from Utils.user_data, which
        // must be loaded before this fragment is created.
        Utils.api_call(getContext(), "https://internal.api.example/v4-003/sous_services.php?service_id=14&pays="+Utils.user_data.id_pays,
                0, post_data, new Utils.ResponseCallback() {
                    @Override
                    public void OnSuccess(String result) {
                        try {
                            Log.i("user", "user: " +Utils.user_data.id_pays);
                            Log.i("result", "result: " +result);
                            // services is replaced before parsing, so a JSONException partway
                            // through the array leaves a partial list with no adapter attached.
                            services = new ArrayList<>();
                            JSONObject res = new JSONObject(result);
                            // Only a success value of exactly 1 is read as a list.
                            if (res.getInt("success") == 1) {
                                JSONArray data = res.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject one = data.getJSONObject(i);
                                    Sous_service ss = new Sous_service(one);
                                    services.add(ss);
                                }
                                //Parametrage de l'adaptateur de la liste
                                ServiceAdapter sa = new ServiceAdapter(getActivity(), services);
                                recyclerView.setAdapter(sa);
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }

                            } else {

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
                            // Unparseable or incomplete JSON is reported to the user in the same
                            // way as a failed call.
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
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                });


        // The position i comes from the RecyclerView and is used directly as an index into
        // services, which is the adapter's list after a successful load.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int i) {
                Sous_service service = services.get(i);

                // Stored in the shared Utils.sous_service so the next fragment can read the
                // selected item.
                Utils.sous_service = service;
                Log.i("Devotion", "service" + service.toString());
                // Id_sous_service "102" opens MotifsDonActivityFragment with no arguments; every
                // other id opens DevotionDetailsActivityFragment with motif "Autre". Both
                // transactions use the same tag and the SLIDE_LEFT animation.
                if (service.Id_sous_service.equals("102")) {

                    Utils.switchFragmentWithAnimation(R.id.target_container, new MotifsDonActivityFragment(), getActivity(),
                            "DevotionDetailsActivityFragment", Utils.AnimationType.SLIDE_LEFT);

                } else {
                    Fragment fragment = new DevotionDetailsActivityFragment();
                    Bundle bundle = new Bundle();
                    String motif = "Autre";
                    bundle.putString("motif", motif);
                    fragment.setArguments(bundle);
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "DevotionDetailsActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                }
            }

            // Long presses do nothing.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        return view;
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Fixed at 2 and not read from the layout manager, so changing the grid's span count needs
         * this value changed as well.
         */
        private int spanCount = 2;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spacing) {
            this.spacing = spacing;
            // The only constructor always turns on edge spacing.
            this.includeEdge = true;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition returns -1 for a view with no adapter position, and Java's %
            // then gives column -1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spacing 20, column 0 gets left 20 and right 10, and column 1 gets left 10
                // and right 20, so both outer edges are 20 and the middle gap is 10 + 10 = 20. The
                // products are divided as integers, so with an odd spacing of 21, column 1 gets
                // left 21 - 10 = 11 and right 21.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column +1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row, positions 0 and 1, gets a top offset; every later row is
                // separated by the bottom offset of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges and with spacing 20, column 0 gets left 0 and right 10, column 1
                // gets left 10 and right 0, and only rows after the first get a top offset.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount;  // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
