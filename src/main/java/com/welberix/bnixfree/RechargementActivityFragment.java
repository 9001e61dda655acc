/*
 * Shows the recharge methods in two single-column lists: the first holds the mobile wallet options
 * (ids "1" and "6"), the second the card and bank options (ids "3", "4", "2" and "5"). A tap on
 * any item in the first list, or on id "3" or "4" in the second, calls getRechargeSS. That method
 * shows MainActivity's progress dialog and requests the sub-services of service 15 for the user's
 * country. It then stores the entry whose id_sous_service equals the item's ss_id in
 * Utils.sous_service and opens the fragment chosen by the item id. Ids "2" and "5" show an
 * "unavailable" dialog instead.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.RechargeAdapter;
import com.welberix.bnixfree.models.RechargeItem;
import com.welberix.bnixfree.models.Sous_service;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargementActivityFragment extends Fragment {
    /**
     * The tap handlers read this list by adapter position, so its order must match what the
     * adapter shows.
     */
    public ArrayList<RechargeItem> rechargeItems;
    public ArrayList<RechargeItem> rechargeItems2;
    /**
     * Set in onAttach, and used by the back button to reach the activity's fragment manager.
     */
    public FragmentActivity myContext;

    @Override
    public final void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity; any other context throws
        // ClassCastException here.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rechargement, container, false);
        ImageButton ibBack = view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final RecyclerView recyclerView2 = (RecyclerView) view.findViewById(R.id.recycler_view2);

        // The 2 dp are converted to pixels for the screen density and rounded; at density 3.0 this
        // gives 6 px.
        int spacing1 = 2; // 2dp
        // One span, which matches the decoration's fixed spanCount of 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing1, getResources().getDisplayMetrics()))));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView2.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView2.addItemDecoration(new GridSpacingItemDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing1, getResources().getDisplayMetrics()))));
        recyclerView2.setItemAnimator(new DefaultItemAnimator());

        // RecyclerTouchListener turns taps into onClick calls with the tapped adapter position.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The lists are filled later in this method, but taps can only arrive after the
                // view is shown, so the list is filled by then.
                final RechargeItem item = rechargeItems.get(position);
                getRechargeSS(item , view);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        recyclerView2.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                final RechargeItem item = rechargeItems2.get(position);
                // Of the ids this list holds, "3" and "4" start the sub-service lookup and "2" and
                // "5" show the dialog, so every item gets exactly one of the two.
                if(item.id.equals("3") || item.id.equals("4"))
                {
                    getRechargeSS(item, view);
                }
                if(item.id.equals("2") || item.id.equals("5")){

                    final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Attention");
                    alert.setMessage("Ce service est temporairement indisponible. Merci");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            alert.setCancelable(true);
                        }
                    });
                    // A non-cancelable dialog ignores back presses and outside touches, so the OK
                    // button is the only way to close it.
                    alert.setCancelable(false);
                    alert.show();
                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));



        HashMap<String, String> params = new HashMap<>();
        rechargeItems = new ArrayList<>();
        rechargeItems2 = new ArrayList<>();
        // The id decides the branch in getRechargeSS: "1" opens the mobile money screen and "6"
        // the Wave screen.
        RechargeItem rItem = new RechargeItem("1", "Mobile money", "Effectuez votre rechargement depuis votre compte mobile money (moov, mtn ou orange).", R.drawable.mobile_money ,"90");
        rechargeItems.add(rItem);
        RechargeItem w = new RechargeItem("6", "Wave", "Effectuez votre rechargement depuis votre compte Wave .", R.drawable.wave ,"174");
        rechargeItems.add(w);
        // Items in this second list that pass ids "3" or "4" end up in the generic details
        // fragment.
        rItem = new RechargeItem("3", "Carte BNIFIC", "Profitez des avantages de la BNI et rechargez à partir de votre carte BNIFIC bancaire en toute sécurité", R.drawable.bnific ,"85");
        rechargeItems2.add(rItem);
        rItem = new RechargeItem("4", "Compte BNI", "Profitez des avantages de la BNI et rechargez à partir de votre compte bancaire en toute sécurité", R.drawable.bni ,"93");
        rechargeItems2.add(rItem);
        rItem = new RechargeItem("2", "Cartes visa", "A partir de votre carte visa vous pourrez effectuer le rechargement", R.drawable.visa_logo ,"104");
        rechargeItems2.add(rItem);
        rItem = new RechargeItem("5", "Carte MASTERCARD", "A partir de votre carte mastercard vous pourrez effectuer le rechargement", R.drawable.mastercard ,"106");
        rechargeItems2.add(rItem);
        // Each adapter gets its own list, and those lists are the same objects the tap handlers
        // index.
        final RechargeAdapter rAdapter = new RechargeAdapter(getActivity(), rechargeItems);
        recyclerView.setAdapter(rAdapter);
        RechargeAdapter rAdapter2 = new RechargeAdapter(getActivity(), rechargeItems2);
        recyclerView2.setAdapter(rAdapter2);

        return view;
    }

    /**
     * With spanCount fixed at 1 and includeEdge true, every item gets spacing on its left, right
     * and bottom, and only the first item also gets it on top. Example with 6 px: item 0 gets 6 on
     * all sides, and item 1 gets top 0 with the other sides at 6.
     */
    public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        public int spanCount = 1;
        public int spacing;
        public boolean includeEdge;

        public GridSpacingItemDecoration(int spacing) {
            this.spacing = spacing;
            this.includeEdge = true;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition can return -1 for a view being removed; with one span that
            // gives column 0, and since -1 < 1 the top spacing is also added.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division spreads the spacing across columns. With spanCount 3 and
                // spacing 6, column 1 gets left 6 - 6/3 = 4 and right 2*6/3 = 4.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // When includeEdge is false, the outer sides get no space and the top spacing only
                // separates rows after the first.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * The dialog is shown first and each response path in OnSuccess dismisses it again. The
     * request URL carries the fixed service_id=15 and the user's country from
     * Utils.user_data.id_pays. An exception thrown while building or starting the call is caught
     * and ignored.
     */
    public final void getRechargeSS(final RechargeItem item, final View view){
        try{
            HashMap<String, String> params = new HashMap<>();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            }
            else if(getContext()!=null){
                ((MainActivity) getContext()).progressDialog.show();
            }

            Utils.api_call(getContext(), "https://api.backend.example/v4-003/sous_services.php?service_id=15&pays=" + Utils.user_data.id_pays, 0, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String str) {
                    try {
                        JSONObject result = new JSONObject(str);
                        Log.i("Assurance", "result assurance: " + str);
                        // The response must hold success equal to 1. A missing key throws
                        // JSONException, which leads to the generic connection-error toast below.
                        if(result.getInt("success")==1) {
                            JSONArray jsonArray = result.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Matching compares strings. If no entry matches, nothing opens
                                // but the dialog is still dismissed. If several match, each one
                                // opens a fragment and the last one stays in Utils.sous_service.
                                if(jsonObject.getString("id_sous_service").equals(item.ss_id)) {
                                        final Sous_service sous_service = new Sous_service(jsonObject);
                                        // Stored in the static field before the switch, so it is
                                        // already set when the next fragment is created.
                                        Utils.sous_service = sous_service;
                                        // Id "1" opens the mobile money fragment and "6" the Wave
                                        // fragment; any other id (here "3" or "4") opens the
                                        // generic details fragment. All three use the same tag and
                                        // the tapped view as the shared element.
                                        if(item.id.equals("1")){
                                            Utils.switchFragmentWithAnimationAndSharedElem(R.id.target_container, new RechargementMobileMoneyFragment(item), getActivity(), "RechargementDetailsActivityFragment", Utils.AnimationType.SLIDE_LEFT, view);
                                        }
                                        else if (item.id.equals("6")){
                                            Utils.switchFragmentWithAnimationAndSharedElem(R.id.target_container, new RechargementWaveMoneyFragment(item), getActivity(), "RechargementDetailsActivityFragment", Utils.AnimationType.SLIDE_LEFT, view);
                                        }
                                        else
                                        {
                                            Utils.switchFragmentWithAnimationAndSharedElem(R.id.target_container, new RechargementDetailsActivityFragment(item), getActivity(), "RechargementDetailsActivityFragment", Utils.AnimationType.SLIDE_LEFT, view);
                                        }

                                        Log.i("carteDetailsFragment", "sous_service Recharge: " + sous_service.Id_sous_service);
                                }
                            }
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }
                            else if(getContext()!=null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                        }
                        else
                        {
                            // A failed response shows the server's msg text as a long toast.
                            Toast.makeText(getContext(),result.getString("msg"),Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }
                            else if(getContext()!=null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }

                    } catch (JSONException e) {
                        // Any JSON parse or lookup error in the response ends here with a generic
                        // message.
                        Toast.makeText(getContext(),"Erreur de connexion",Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        }
                        else if(getContext()!=null){
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void OnError(String error) {
                    // On error the dialog is dismissed only through getActivity, and no message is
                    // shown.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    }
                }
            });

        } catch (Exception ex) {

        }
    }
}
