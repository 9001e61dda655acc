/*
 * Shows a two-column grid of transport sub-services fetched from the server and routes a tap to
 * the matching next screen. onCreateView inflates the layout, shows the host's progress dialog and
 * issues one request whose callback fills the services field and installs a ServiceAdapter. The
 * touch listener reads that same field when a tap arrives, so it sees whatever list the last
 * successful response stored. GridSpacingItemDecoration gives the grid even gaps, and every
 * response path dismisses the progress dialog.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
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

public class TransportActivityFragment extends Fragment {
    public TextView tv_msg1;
    public SearchView searchView;
    public ImageButton ib_warning;
    public ArrayList<Sous_service> services = new ArrayList<>();
    /**
     * Host activity captured in onAttach and used by the back button to pop the fragment back
     * stack.
     */
    public FragmentActivity myContext;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the fragment is attached to a host that is not a
        // FragmentActivity.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_transport, container, false);
        ImageButton ibBack = root.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(view -> {
            myContext.getSupportFragmentManager().popBackStackImmediate();
        });

        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        tv_msg1= root.findViewById(R.id.tv_msg1);
        searchView = root.findViewById(R.id.searchView);
        ib_warning=root.findViewById(R.id.ib_warning);
        // Starts in the list state: the empty-result message and warning icon stay hidden until a
        // response without success 1 reveals them.
        tv_msg1.setVisibility(View.GONE);
        ib_warning.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        int spacing = 10; // dp
        // Converts 10 dp to pixels with the screen's display metrics and rounds, so on a density
        // of 2.0 each spacing unit is 20 px.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration((int) Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, getResources().getDisplayMetrics()))));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        HashMap<String, String> hashMap = new HashMap<String, String>();

        // Both branches cast the host to MainActivity to reach its progressDialog, so a different
        // host would throw ClassCastException here.
        if(getActivity()!=null){
            ((MainActivity)getActivity()).progressDialog.show();
        }else
        if(getContext()!=null){
            ((MainActivity)getContext()).progressDialog.show();
        }
        try {
            // Requests the sub-services for a fixed service id and the user's country from
            // Utils.user_data; the empty map is handed to the call alongside mode 0.
            Utils.api_call(getContext(), "https://internal.payments.example/v4-003/sous_services.php?service_id=" + 9 + "&pays=" + Utils.user_data.id_pays, 0, hashMap, new Utils.ResponseCallback() {
                @Override
                public void OnError(String result) {
                    // On error only the dialog is dismissed; the grid stays empty and the message
                    // views stay hidden.
                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("user", "user: " + Utils.user_data.id_pays);
                        Log.i("result", "result: " + result);
                        // A fresh list replaces the previous one before parsing, so a repeated
                        // response never appends duplicates.
                        services = new ArrayList<>();
                        JSONObject object = new JSONObject(result);
                        // Any value other than 1 switches to the message state; a missing
                        // "success" or "data" key throws JSONException and lands in the catch
                        // below.
                        if (object.getInt("success") == 1) {
                            JSONArray serv_list = object.getJSONArray("data");
                            int i;

                            for (i = 0; i < serv_list.length(); i++) {
                                JSONObject o = serv_list.getJSONObject(i);
                                Sous_service ss= new Sous_service(o);
                                services.add(ss);
                            }
                            // The adapter is built only after every entry parsed, so one bad
                            // element leaves the grid without an adapter.
                            ServiceAdapter serviceAdapter = new ServiceAdapter(getActivity(), services);
                            recyclerView.setAdapter(serviceAdapter);
                            if(getActivity()!=null){
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }else
                            if(getContext()!=null){
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                        }else{
                            // Shows the message and warning and hides the search field, since
                            // there is no list to filter.
                            tv_msg1.setVisibility(View.VISIBLE);
                            ib_warning.setVisibility(View.VISIBLE);
                            searchView.setVisibility(View.GONE);
                            if(getActivity()!=null){
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }else
                            if(getContext()!=null){
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        // Reached on malformed JSON or a missing key; the user sees a connection
                        // error and the dialog is still dismissed.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if(getActivity()!=null){
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        }else
                        if(getContext()!=null){
                            ((MainActivity)getContext()).progressDialog.dismiss();
                        }
                    }

                }
            });
            // Registered right after the request is issued, so it is in place whether or not the
            // list has arrived yet.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    // The position comes from the tapped row and indexes the services field as it
                    // stands at tap time.
                    Sous_service ss = services.get(position);
                    Utils.sous_service = ss;
                    Log.i("Transport", "service" + ss.toString());
                    // Routing is by exact, case-sensitive label: "UTB" opens
                    // TransportDetails2Fragment, "FER", "SOTRA" and "PONT HKB" open
                    // IntermediaireFragment, and any other label does nothing. The tapped item is
                    // stored in Utils.sous_service before any switch.
                    if (ss.Lib_sous_service.equals("UTB")) {
                        Utils.switchFragmentWithAnimation(R.id.target_container, new TransportDetails2Fragment(), getActivity(), "TransportDetailsActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                    } else if (ss.Lib_sous_service.equals("FER")) {
                        Utils.switchFragmentWithAnimation(R.id.target_container, new IntermediaireFragment(), getActivity(), "IntermediaireFragment", Utils.AnimationType.SLIDE_LEFT);
                    } else if (ss.Lib_sous_service.equals("SOTRA")) {
                        Utils.switchFragmentWithAnimation(R.id.target_container, new IntermediaireFragment(), getActivity(), "IntermediaireFragment", Utils.AnimationType.SLIDE_LEFT);
                    } else if (ss.Lib_sous_service.equals("PONT HKB")) {
                        Utils.switchFragmentWithAnimation(R.id.target_container, new IntermediaireFragment(), getActivity(), "IntermediaireFragment", Utils.AnimationType.SLIDE_LEFT);
                    } else if (ss.Lib_sous_service.equals("Emirates")) {
                        // "Emirates" leaves the app and opens Utils.urlEmirates with an
                        // ACTION_VIEW intent instead of switching fragments.
                        String url = Utils.urlEmirates;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        }catch (Exception e){
            // Catches exceptions thrown while issuing the request or registering the listener; the
            // view is still returned.
            Toast.makeText(getContext(),"Oups! une petite erreur survenue ",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }


        return root;
    }

    /**
     * Splits a fixed spacing across the columns so every cell gets the same total horizontal
     * inset.
     */
    public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        public int spanCount = 2;
        public int spacing;
        /**
         * With includeEdge true, the outer edges also get the full spacing; otherwise only the
         * gaps between cells do.
         */
        public boolean includeEdge=true;

        public GridSpacingItemDecoration(int spacing){
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter position, not the visible index, decides the column and whether the item
            // sits in the first row.
            int position = parent.getChildAdapterPosition(view);
            int column = position % this.spanCount;
            if (this.includeEdge) {
                // With spacing 10 and two columns, column 0 gets left 10 and right 5, while column
                // 1 gets left 5 and right 10. Each cell totals 15, and the inner gap is 5 + 5 =
                // 10, matching the outer edges.
                outRect.left = this.spacing - column * this.spacing / this.spanCount;
                outRect.right = (column + 1) * this.spacing / this.spanCount;
                // Only the first row gets top spacing; every row gets bottom spacing, so the gap
                // between rows stays one spacing.
                if (position < this.spanCount) {
                    outRect.top = this.spacing;
                }

                outRect.bottom = this.spacing;
            } else {
                // Without edges, column 0 gets left 0 and right 5 and column 1 gets left 5 and
                // right 0, leaving a 10 gap only between cells; rows after the first get top
                // spacing instead.
                outRect.left = column * this.spacing / this.spanCount;
                outRect.right = this.spacing - (column + 1) * this.spacing / this.spanCount;
                if (position >= this.spanCount) {
                    outRect.top = this.spacing;
                }
            }
        }

    }
}
