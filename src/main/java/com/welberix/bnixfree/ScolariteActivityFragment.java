/*
 * Shows the sub-services of service 5 for the user's country in a two-column grid with a search
 * bar, loaded from the server. services starts with seven local entries, but the grid gets an
 * adapter only when the server answers, after services has been replaced by the parsed entries.
 * The touch listener reads services when tapped, so its position indexes that parsed list. A tap
 * stores the chosen sub-service in Utils.sous_service and navigates further only for id "36".
 * GridSpacingItemDecoration spaces the cells evenly.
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

public class ScolariteActivityFragment extends Fragment {


    public FragmentActivity myContext;
    /**
     * Reassigned in OnSuccess; the click handler always reads the current list.
     */
    public ArrayList<Sous_service> services = new ArrayList<>();


    /**
     * The warning, message and search bar switch between the list state and the no-data state.
     */
    public ImageButton ib_warning;
    public TextView tv_msg1;
    public SearchView searchView;

    @Override
    public void onAttach(Context context) {
        myContext = (FragmentActivity) context;

        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scolarite, container, false);

        services.add(new Sous_service("ADAMA",R.drawable.adama));
        services.add(new Sous_service("ESATIC",R.drawable.esatic));
        services.add(new Sous_service("UNIV FHB",R.drawable.fhb));
        services.add(new Sous_service("INPHB",R.drawable.inph));
        services.add(new Sous_service("PIGIER",R.drawable.pigier));
        services.add(new Sous_service("UNIV NANGUI",R.drawable.una));
        services.add(new Sous_service("LOKO",R.drawable.loko));




        ImageButton ibBack = (ImageButton) v.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        ServiceAdapter sA = new ServiceAdapter(getActivity(), services);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        tv_msg1 = (TextView) v.findViewById(R.id.tv_msg1);
        searchView=(SearchView) v.findViewById(R.id.searchView);
        ib_warning=(ImageButton) v.findViewById(R.id.ib_warning);


        // The fragment starts in the list state; a reply whose success is not 1 switches to the
        // message state.
        tv_msg1.setVisibility(View.GONE);
        ib_warning.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);

        // Two columns, which must match spanCount in GridSpacingItemDecoration for the offsets to
        // line up.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);

        // 10dp converted to pixels and rounded. For example, density 2.0 gives 20 px.
        int spacingInPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        HashMap<String, String> params = new HashMap<>();

        // The progress dialog lives on MainActivity, reached through the activity or, failing
        // that, the context.
        if (getActivity() != null)
            ((MainActivity) getActivity()).progressDialog.show();
        else if (getContext() != null)
            ((MainActivity) getContext()).progressDialog.show();

        // The query names service 5 and the user's country from Utils.user_data.id_pays.
        Utils.api_call(
                getContext(),
                "https://api.example/v4-003/sous_services.php?service_id=5&pays=" + Utils.user_data.id_pays,
                0,
                params, new Utils.ResponseCallback() {

            @Override
            public void OnSuccess(String response) {
                JSONObject mObj, result_json;
                JSONArray elements;
                try {
                    // A fresh list replaces the local entries, so only server items are shown and
                    // clicked.
                    services = new ArrayList<>();

                    mObj = new JSONObject(response);
                    // Only success equal to 1 is treated as data. Each element of "data" becomes
                    // one Sous_service, in server order.
                    if (mObj.getInt("success") == 1) {
                        elements = mObj.getJSONArray("data");

                        for (int i = 0; i < elements.length(); i++) {
                            result_json = elements.getJSONObject(i);
                            Sous_service sous_service = new Sous_service(result_json);
                            services.add(sous_service);
                        }

                        ServiceAdapter mAdapter = new ServiceAdapter(getActivity(), services);
                        recyclerView.setAdapter(mAdapter);

                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.dismiss();
                    } else {
                        // The server answered with no data: show the message and warning and hide
                        // the search bar.
                        tv_msg1.setVisibility(View.VISIBLE);
                        ib_warning.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);

                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    // A malformed reply gets a connection error toast and the dialog is closed.
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    else if (getContext() != null)
                        ((MainActivity) getContext()).progressDialog.dismiss();
                }
            }

            @Override
            public void OnError(String error) {
                // On error only the dialog is dismissed; the grid stays empty and no message is
                // shown.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).progressDialog.dismiss();
            }
        });


        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes services, which is the list the attached adapter was built
                // from.
                Sous_service sous_service = services.get(position);
                Utils.sous_service = sous_service;
                Log.i("ScolariteFragment", "sous_service: " + sous_service.Id_sous_service);
                // Only sub-service "36" opens IntermediaireFragment; other taps just record the
                // selection.
                if (sous_service.Id_sous_service.equals("36"))
                    Utils.switchFragmentWithAnimation(R.id.target_container, new IntermediaireFragment(), getActivity(), "IntermediaireFragment", Utils.AnimationType.SLIDE_LEFT);

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));


        return v;
    }
    /**
     * Offsets each cell so the two-column grid has equal gaps. spanCount is fixed at 2, and the
     * constructor always sets includeEdge to true.
     */
    public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        public int spanCount =2;
        public int spacing;
        public boolean includeEdge;


        public GridSpacingItemDecoration(int spacing) {
            this.spacing = spacing;
            this.includeEdge = true;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Column index from the adapter position; for example, position 5 sits in column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spacing 20: column 0 gets left 20 and right 10, and column 1 gets
                // left 10 and right 20. The middle gap adds up to 20, matching the outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top space, since each row's bottom space already
                // separates it from the next.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing 20 gives column 0 left 0 and right 10, and column 1 left
                // 10 and right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
