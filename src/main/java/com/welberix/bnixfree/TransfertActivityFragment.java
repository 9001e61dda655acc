/*
 * Shows a two-column grid of transfer sub-services for service_id 1 in the user's country and
 * sends a tap to the matching transfer screen. onCreateView seeds `services` with four local
 * entries, wires the back button and the grid, shows the host's progress dialog and starts the
 * request. The callback assigns a new `services` list parsed from "data" with a fresh adapter, or
 * shows the warning text and icon when "success" is not 1. A tap stores the chosen entry in
 * Utils.sous_service, loads the saved favourites through Favoris, and picks the destination from
 * the entry's Lib_sous_service label and whether that list is empty. GridSpacingItemDecoration
 * spaces the cells evenly.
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
import com.welberix.bnixfree.models.Favoris;
import com.welberix.bnixfree.models.Sous_service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a FragmentActivity, which onAttach casts to, and a MainActivity, whose
 * progressDialog the request branches show and dismiss.
 */
public class TransfertActivityFragment extends Fragment {

    ArrayList<Sous_service> modelServices = new ArrayList<>();
    /**
     * Lookup list for clicks; the response callback assigns a new list rather than clearing this
     * one, so the click handler reads the field each time.
     */
    public ArrayList<Sous_service> services = new ArrayList<>();
    public FragmentActivity myContext;
    public TextView tv_msg1;
    public ImageButton ib_warning;
    public SearchView searchView;
    @Override
    public void onAttach(@NonNull Context context) {
        // Throws ClassCastException if the host is not a FragmentActivity; the back button uses
        // this field.
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfert, container,false);

        // Seed entries built from a label and a drawable; clicks see them only until the response
        // callback assigns the parsed list.
        Sous_service wallet = new Sous_service("Wallet", R.drawable.round_xpress);
        services.add(wallet);
        Sous_service orange = new Sous_service("ORANGE", R.drawable.orange);
        services.add(orange);
        Sous_service mtn = new Sous_service("MTN", R.drawable.mtn);
        services.add(mtn);
        Sous_service moov = new Sous_service("MOOV", R.drawable.moov);
        services.add(moov);

        ImageButton back=view.findViewById(R.id.ibBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStackImmediate removes this screen before the click handler returns, if
                // there is a back-stack entry to pop.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        tv_msg1=view.findViewById(R.id.tv_msg1);
        searchView=view.findViewById(R.id.searchView);
        ib_warning=view.findViewById(R.id.ib_warning);

        // The search box starts hidden and no branch below shows it; the warning text and icon
        // appear only when "success" is not 1.
        tv_msg1.setVisibility(View.GONE);
        ib_warning.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);

        // The two spans must match the fixed spanCount of 2 in GridSpacingItemDecoration, or the
        // insets would be computed for the wrong column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // 10dp converted to pixels for the display and rounded, e.g. 30 px at density 3.0.
        recyclerView.addItemDecoration(new TransfertActivityFragment.GridSpacingItemDecoration(
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics()))));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // No body parameters are sent; service_id and the country travel in the query string.
        HashMap<String, String> params = new HashMap<String, String>();

        // getContext is tried only if getActivity returns null; both are cast to MainActivity, so
        // another host would throw.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }

        // Every path in the callback below dismisses the dialog shown above: parsed list, success
        // not 1, JSON error and transport error.
        Utils.api_call(getContext(), "https://api.payments.example/v4-003/sous_services.php?service_id=1&pays="+Utils.user_data.id_pays, 0, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String output) {
                try {
                    // Logs the raw response body before parsing, so a malformed reply can still be
                    // seen in the log.
                    Log.i("service",		             			"result: "+output);
                    // The list is replaced before parsing, so a JSON error mid-loop leaves only
                    // the entries parsed so far, and clicks index into that partial list.
                    services = new ArrayList<>();
                    //converting the string to a json object
                    JSONObject response = new JSONObject(output);
                    // A missing or non-numeric "success" makes getInt throw, which lands in the
                    // catch below with the toast.
                    if (response.getInt("success") == 1) {
                        JSONArray array = response.getJSONArray("data");
                        //traversing through all the object
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // Each element of "data" becomes one grid entry through the JSON
                            // constructor of Sous_service.
                            Sous_service service = new Sous_service(jsonObject);
                            services.add(service);
                        }
                        // A new adapter on the filled list replaces whatever the grid held, and
                        // the click lookups below use the same list.
                        ServiceAdapter servicesAdapter = new ServiceAdapter(getActivity(), services);
                        recyclerView.setAdapter(servicesAdapter);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    } else {
                        // "success" is not 1: the warning appears, search stays hidden, and
                        // `services` is left empty.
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
                    // A parse failure shows a long "connection error" toast and still dismisses
                    // the dialog.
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
                // A transport failure is reported like a parse failure, and `services` keeps its
                // previous contents.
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
                // Position comes from the grid, and the entry is read from whatever list
                // `services` holds at the time of the tap.
                final Sous_service service = services.get(position);
                Log.i("service",		             			"service: "+service.Id_sous_service);
                Log.i("service",		             			"service mobile money: "+service);
                // Stored globally so that the screen opened below can read the chosen entry.
                Utils.sous_service = service;
                String Lib_sous_service = service.Lib_sous_service;
                // A Favoris helper is built on each tap, and all saved favourites are loaded only
                // to test whether any exist; the list itself is not passed on.
                Favoris BD = new Favoris(getContext() );
                List<Favoris> favList = BD.getAllFavoris();
                // With favourites saved, "Mobile Money", "B.Free", "VISA" and "Wave" open
                // FavorisFragment with the mode strings "transfert", "visa", "visaPaie" and
                // "wave"; labels not listed here do nothing.
                if( favList.size() != 0 ) {
                    if(Lib_sous_service.equals("Mobile Money")){
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new FavorisFragment(), getActivity(),"FavorisFragment",Utils.AnimationType.SLIDE_LEFT,"transfert");
                    }else if(Lib_sous_service.equals("B.Free")){
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new FavorisFragment(), getActivity(),"FavorisFragment",Utils.AnimationType.SLIDE_LEFT,"visa");
                    }else if(Lib_sous_service.equals("Compte BNI")){
                        // TransfertCpteFragment gets "param" set to "cpte" for this label and to
                        // "carte" for BNIFIC, and slides down instead of left.
                        Bundle bundle = new Bundle();
                        bundle.putString("param", "cpte");
                        Fragment fragment = new TransfertCpteFragment();
                        fragment.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "TransfertCpteFragment", Utils.AnimationType.SLIDE_DOWN);
                    }else if(Lib_sous_service.equals("BNIFIC")){
                        Bundle bundle = new Bundle();
                        bundle.putString("param", "carte");
                        Fragment fragment = new TransfertCpteFragment();
                        fragment.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "TransfertCpteFragment", Utils.AnimationType.SLIDE_DOWN);
                    }else if(Lib_sous_service.equals("VISA")){
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new FavorisFragment(), getActivity(),"FavorisFragment",Utils.AnimationType.SLIDE_LEFT,"visaPaie");
                    }else if(Lib_sous_service.equals("Wave")){
                        // "Wave" is matched only in this branch, so with no favourites a Wave tap
                        // only records the selection.
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new FavorisFragment(), getActivity(),"FavorisFragment",Utils.AnimationType.SLIDE_LEFT,"wave");
                    }
                }else{
                    // No favourites: only "Mobile Money" changes destination, going to
                    // KeyboardFragment with the same "transfert" mode.
                    Log.i("getFav","Liste vide");
                    if(Lib_sous_service.equals("Mobile Money")){
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new KeyboardFragment(), getActivity(),"KeyboardFragment",Utils.AnimationType.SLIDE_LEFT,"transfert");
                    }else if(Lib_sous_service.equals("B.Free")){
                        // B.Free still opens FavorisFragment in "visa" mode even though the
                        // favourites list is empty.
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new FavorisFragment(), getActivity(),"FavorisFragment",Utils.AnimationType.SLIDE_LEFT,"visa");
                    }else if(Lib_sous_service.equals("Compte BNI")){
                        // The account and card labels route exactly as in the branch with
                        // favourites.
                        Bundle bundle = new Bundle();
                        bundle.putString("param", "cpte");
                        Fragment fragment = new TransfertCpteFragment();
                        fragment.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "TransfertCpteFragment", Utils.AnimationType.SLIDE_DOWN);
                    }else if(Lib_sous_service.equals("BNIFIC")){
                        Bundle bundle = new Bundle();
                        bundle.putString("param", "carte");
                        Fragment fragment = new TransfertCpteFragment();
                        fragment.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "TransfertCpteFragment", Utils.AnimationType.SLIDE_DOWN);
                    }else if(Lib_sous_service.equals("VISA")){
                        // VISA opens FavorisFragment in "visaPaie" mode whether or not favourites
                        // exist.
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new FavorisFragment(), getActivity(),"FavorisFragment",Utils.AnimationType.SLIDE_LEFT,"visaPaie");
                    }
                }

            }
            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return view;
    }

    /**
     * Same inset math as the television grid; the only constructor sets includeEdge to true.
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
                // With spacing 30, column 0 gets left 30 and right 15, and column 1 gets left 15
                // and right 30, so the outer margins and the gap between columns are each 30 px.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Positions 0 and 1 form the first row and are the only items with a top inset;
                // the bottom inset on every item separates the rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spacing 30, column 0 gets left 0 and right 15, and column 1 gets left 15
                // and right 0; only rows after the first get a top inset.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
