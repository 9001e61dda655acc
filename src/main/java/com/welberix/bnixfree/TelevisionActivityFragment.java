/*
 * Shows a two-column grid of sub-services for service_id 6 in the user's country and opens
 * IntermediaireFragment when the entry with id "32" is tapped. onCreateView inflates the layout,
 * seeds `services` with four local entries, wires the back button and the grid, shows the host's
 * progress dialog, then starts the request. The asynchronous callback assigns a new `services`
 * list parsed from "data" and installs a fresh ServiceAdapter, or shows the warning text and icon
 * when "success" is not 1. The touch listener reads the `services` field at click time, so it sees
 * the seeded list until the callback replaces it.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * The host must be a FragmentActivity, which onAttach casts to, and a MainActivity, whose
 * progressDialog is shown and dismissed.
 */
public class TelevisionActivityFragment extends Fragment {

    public SearchView searchView;
    public TextView tv_msg1;
    public ImageButton ib_warning;
    /**
     * Lookup list for clicks; the callback assigns a new list rather than clearing this one, so
     * code must read the field when it needs it.
     */
    public ArrayList<Sous_service> services = new ArrayList<>();
    public FragmentActivity myContext;
    @Override
    public void onAttach(@NonNull Context context) {
        // Throws ClassCastException if the host is not a FragmentActivity; the back button uses
        // this field to pop the back stack.
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_television, container,false);

        // Seed entries built from a label and a drawable; the response callback discards them by
        // assigning a new list.
        Sous_service iroko = new Sous_service("IROKO+", R.drawable.iroko);
        services.add(iroko);
        Sous_service orange_tv = new Sous_service("TV ORANGE", R.drawable.orange_tv);
        services.add(orange_tv);
        Sous_service canal_plus = new Sous_service("CANAL+", R.drawable.canal);
        services.add(canal_plus);
        Sous_service startimes = new Sous_service("STARTIMES", R.drawable.startimes);
        services.add(startimes);

        ImageButton back=view.findViewById(R.id.ibBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStackImmediate runs the pop before the click handler returns, if a
                // back-stack entry exists.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        ServiceAdapter servicesAdapter = new ServiceAdapter(getActivity(), services);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        tv_msg1=view.findViewById(R.id.tv_msg1);
        searchView=view.findViewById(R.id.searchView);
        ib_warning=view.findViewById(R.id.ib_warning);

        // Start in the normal state: warning text and icon hidden, search box visible; only the
        // "success is not 1" branch changes these.
        tv_msg1.setVisibility(View.GONE);
        ib_warning.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);

        // The two spans here must match spanCount in GridSpacingItemDecoration, which fixes the
        // column math at 2.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // The spacing is 10dp converted to pixels for the screen density and rounded, e.g. 20 px
        // at density 2.0.
        recyclerView.addItemDecoration(new TelevisionActivityFragment.GridSpacingItemDecoration(
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics()))));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Empty parameter map; the query values travel in the URL instead.
        HashMap<String, String> params = new HashMap<String, String>();

        // call the api
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }

        // The dialog shown above is dismissed in each of the four outcome branches below: parsed
        // list, success not 1, JSON error and transport error.
        Utils.api_call(getContext(), "https://api.payments.example/v4-003/sous_services.php?service_id=6&pays="+Utils.user_data.id_pays, 0, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String output) {
                try {
                    // The new list is assigned before parsing, so a JSON error part-way through
                    // leaves `services` holding only the entries parsed so far.
                    services = new ArrayList<>();
                    //converting the string to a json object
                    JSONObject response = new JSONObject(output);
                    // getInt throws JSONException if "success" is missing or not numeric, which
                    // sends control to the catch below.
                    if (response.getInt("success") == 1) {
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            Sous_service tv = new Sous_service(jsonObject);
                            services.add(tv);
                        }
                        // A new adapter is built on the filled list and set on the grid, replacing
                        // any earlier adapter.
                        ServiceAdapter  servicesAdapter = new ServiceAdapter(getActivity(), services);
                        recyclerView.setAdapter(servicesAdapter);
                        // getContext is tried only when getActivity returns null; either way the
                        // result is cast to MainActivity.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    } else {
                        // The server returned a "success" other than 1: the warning text and icon
                        // appear, search is hidden, and `services` stays empty.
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
                    // Malformed response: a long toast reports a connection error, and the dialog
                    // is still dismissed.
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
            public void OnError(String errMsg) {
                // A transport failure gets the same toast and dismissal as a parse failure, and
                // `services` keeps its previous contents.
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
            public void onClick(View view, final int position) {

                // The entry is looked up by adapter position and stored in Utils.sous_service,
                // where the next screen can read it.
                final Sous_service sous_service = services.get(position);
                Utils.sous_service = sous_service;
                Log.i("TeleDetailFragment","sous_service: "+Utils.sous_service);
                // Only the entry with id "32" navigates; a tap on any other entry just records the
                // selection.
                if(sous_service.Id_sous_service.equals("32")){
                    Utils.switchFragmentWithAnimation(R.id.target_container,
                            new IntermediaireFragment(),
                            getActivity(),"IntermediaireFragment",
                            Utils.AnimationType.SLIDE_LEFT);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return view;
    }

    /**
     * Spaces the cells of a grid evenly; the only constructor sets includeEdge to true, so the
     * else branch runs only if that public field is changed later.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        public int spanCount = 2;
        public int spacing;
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
                // The inset splits the gutter so both columns get the same width: with spacing 20,
                // column 0 gets left 20 and right 10, and column 1 gets left 10 and right 20,
                // giving 20 px outer margins and a 20 px gap.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row, positions 0 and 1, gets a top inset, and every item gets a
                // bottom inset, so rows are one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing 20 gives column 0 left 0 and right 10, and column 1 left
                // 10 and right 0; rows after the first get a top inset instead.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
