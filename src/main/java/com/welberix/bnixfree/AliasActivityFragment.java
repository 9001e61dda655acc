/*
 * Shows the signed-in client's cards with their aliases in a list, and lets the user add, change
 * or remove a card's alias through a panel shown in a snackbar. listCards2 fetches the cards and
 * builds the adapter. A row tap stores the row in aliasSelected and opens the panel, whose buttons
 * read that field when pressed. Add and modify hand the card to VerifNumberActivityFragment
 * through the static Utils.pan and Utils.visaParams plus a Bundle; remove calls the server and
 * then reloads the list. Every request shows the host MainActivity's progressDialog first, and
 * each callback path dismisses it.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.AliasAdapter;
import com.welberix.bnixfree.models.Alias;
import com.welberix.bnixfree.models.VisaParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AliasActivityFragment extends Fragment {

    public ConstraintLayout constraintLayout_cont;
    public LinearLayout linearLayout10;
    public View v_overlay;
    public Snackbar snackbar;
    public RecyclerView recyclerView;
    /**
     * Rows shown by the adapter, in adapter order, so a touch position indexes straight into this
     * list. listCards2 replaces it with a new list on every successful load.
     */
    public ArrayList<Alias> aliases;
    /**
     * Set on each row tap. The panel's button lambdas read this field when clicked, not when the
     * panel is built, so they act on the most recent tap.
     */
    public Alias aliasSelected;
    /**
     * Set in onAttach and used by the back button to pop the back stack.
     */
    public FragmentActivity myContext;
    /**
     * Starts with an empty list so aliases is never null before the first load returns.
     */
    public AliasActivityFragment() {
        aliases=new ArrayList<>();
    }


    @Override
    public void onAttach(Context activity) {
        // The host must be a FragmentActivity or this cast throws. The cast runs before
        // super.onAttach.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself.
       final View v= inflater.inflate(R.layout.fragment_alias, container, false);
        linearLayout10=(LinearLayout)v.findViewById(R.id.ll_carte);
        constraintLayout_cont=(ConstraintLayout)v.findViewById(R.id.constraintLayout);
        v_overlay=v.findViewById(R.id.v_overlay);
        recyclerView=(RecyclerView)v.findViewById(R.id.recycler_view);
        ImageButton close=v.findViewById(R.id.ibBack);
        // The layout manager is set before listCards2 runs, so the adapter it installs later can
        // lay out rows.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // popBackStackImmediate pops at once, so tapping back leaves this fragment without waiting
        // for queued transactions.
        close.setOnClickListener(v1 -> myContext.getSupportFragmentManager().popBackStackImmediate());
       // Asynchronous: the list stays empty until the success callback sets the adapter.
       listCards2();
        // RecyclerTouchListener turns touches on the list into onClick/onLongClick calls with the
        // touched row's position.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(),
           recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                aliasSelected=aliases.get(position);
                // The PAN is normalised by dropping spaces and then dashes, e.g. "1234 5678-9012
                // 3456" becomes "1234567890123456". The result is stored statically and used when
                // VisaParams is built below.
                Utils.pan=aliasSelected.getPan();
                Utils.pan=Utils.pan.replaceAll(" ","");
                Utils.pan=Utils.pan.replaceAll("-","");

                // The overlay covers the list while the panel is open. Only the cancel button and
                // a confirmed remove hide it.
                v_overlay.setVisibility(View.VISIBLE);
                // Empty text and LENGTH_INDEFINITE keep the snackbar up until a button dismisses
                // it; its content is the custom view added below.
                snackbar = Snackbar.make(constraintLayout_cont, "", Snackbar.LENGTH_INDEFINITE);
                Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
                // Padding is cleared so the custom panel fills the snackbar's full width.
                layout.setPadding(0,0,0,0);

                TextView tv_lib_alias,tv_telephone_alias;
                Button bt_modifier,bt_ajouter,bt_remove,bt_annuler;
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View snackView;
                // Inflated with no parent; it gets its layout params when it is added to the
                // snackbar layout.
                snackView = inflater.inflate(R.layout.custom_snac_layout_alias, null);
                bt_modifier = (Button) snackView.findViewById(R.id.bt_modifier);
                bt_ajouter = (Button) snackView.findViewById(R.id.bt_ajouter);
                bt_remove = (Button) snackView.findViewById(R.id.bt_remove);
                bt_annuler = (Button) snackView.findViewById(R.id.bt_annuler);
                // A card with an alias shows modify and hides add, leaving remove as the layout
                // sets it. A card whose alias is null or "" (listCards2 stores "" for missing
                // aliases) shows only add, plus cancel.
                if (aliasSelected.getAlias()!=null&&!aliasSelected.getAlias().isEmpty()){
                    bt_modifier.setVisibility(View.VISIBLE);
                    bt_ajouter.setVisibility(View.GONE);
                }else {
                    bt_modifier.setVisibility(View.GONE);
                    bt_remove.setVisibility(View.GONE);
                    bt_ajouter.setVisibility(View.VISIBLE);
                }
                tv_lib_alias=(TextView)snackView.findViewById(R.id.tv_lib_alias);
                tv_telephone_alias=(TextView)snackView.findViewById(R.id.tv_telephone_alias);
                tv_lib_alias.setText(aliasSelected.getLibCars());
                tv_telephone_alias.setText(aliasSelected.getAlias());
                // Add: the target screen gets isEdit and the card label, and VisaParams holds only
                // client id, card id and the cleaned PAN, with no alias guid.
                bt_ajouter.setOnClickListener(v -> {
                    snackbar.dismiss();

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEdit",true);
                    bundle.putString("libelle_carte",aliasSelected.getLibCars());

                    Utils.visaParams=new VisaParams(aliasSelected.getClient_id(),aliasSelected.getCarte_Id(),Utils.pan);

                    Fragment fragment = new VerifNumberActivityFragment();
                    fragment.setArguments(bundle);
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "VerifNumberActivityFragment", Utils.AnimationType.SLIDE_IN_SLIDE_OUT);
                });
                // Modify first fetches the existing alias record by its guid, so the next screen
                // can be pre-filled with the number, recipient name and address.
                bt_modifier.setOnClickListener(v -> {
                    snackbar.dismiss();
                    final String guid = aliasSelected.getGuid_alias();
                    try {

                        HashMap<String,String> params=new HashMap<>();
                        params.put("guid",guid);

                        // Requires the host to be MainActivity. The dialog is dismissed in every
                        // success, failure and error branch below.
                        if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.show(); else if (getContext() != null) ((MainActivity) getContext()).progressDialog.show();
                        Utils.api_call(getContext(),"https://mvs.alias-service.example/index.php/api_v1/VD/Alias/GetAlias",1, params, new Utils.ResponseCallback() {
                            @Override
                            public void OnSuccess(String result) {
                                try {
                                    JSONObject json=new JSONObject(result);
                                    // On a false status the server's text is read from the
                                    // "message" key and shown as a toast.
                                    if (json.getBoolean("status")){

                                        JSONObject data=json.getJSONObject("data");

                                        // The dialog is dismissed before switching fragments so it
                                        // does not stay over the next screen.
                                        if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss(); else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();

                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isEdit",true);
                                        bundle.putString("libelle_carte",aliasSelected.getLibCars());
                                        // The number for the next screen comes from this response,
                                        // not from the row in the local list.
                                        bundle.putString("mobile",data.getString("alias"));

                                        // This VisaParams form also carries the server's guid and
                                        // the recipient's name, city and two address lines. If any
                                        // of these keys is missing, getString throws and the catch
                                        // below runs.
                                        Utils.visaParams=new VisaParams(aliasSelected.getClient_id(),aliasSelected.getCarte_Id(),data.getString("guid"),Utils.pan,data.getString("recipientLastName"),data.getString("recipientFirstName"),data.getString("city"),data.getString("address1"),data.getString("address2"));


                                        Fragment fragment = new VerifNumberActivityFragment();
                                        fragment.setArguments(bundle);
                                        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "VerifNumberActivityFragment", Utils.AnimationType.SLIDE_IN_SLIDE_OUT);


                                    }else {
                                        Toast.makeText(getContext(),json.getString("message"),Toast.LENGTH_LONG).show();
                                        if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss(); else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                }catch (JSONException e) {
                                    // Reached when the body is not valid JSON or a required key is
                                    // absent.
                                    Toast.makeText(getContext(),"Erreur de connexion", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                    if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss(); else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void OnError(String result) {
                                // A transport error is only logged and the dialog dismissed; no
                                // toast is shown on this path.
                                Log.e("OnError : ",result);
                                if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss(); else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        });
                    }
                    catch (Exception ex) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                        // Catches only exceptions thrown while starting the request; failures that
                        // arrive later are handled in the callbacks.
                        Toast.makeText(getContext(),"Une erreur est survenue", Toast.LENGTH_LONG).show();
                    }
                });
                // Cancel closes the panel and overlay without any request.
                bt_annuler.setOnClickListener(v -> {
                    v_overlay.setVisibility(View.GONE);
                    snackbar.dismiss();
                });
                // Remove asks for confirmation first, naming the alias and card label in the
                // question.
                bt_remove.setOnClickListener(v -> {
                    LayoutInflater inflater1 = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    AlertDialog.Builder dialogue = new AlertDialog.Builder(getContext());
                    dialogue.setTitle("Suppression");
                    dialogue.setMessage("Voulez vous retirer l'alias "+aliasSelected.getAlias()+" de la carte "+aliasSelected.getLibCars()+" ?");

                    dialogue.setPositiveButton("Confirmer",
                            (arg0, arg1) -> {
                                // The panel closes before the delete request starts, so the
                                // spinner shows over the list.
                                v_overlay.setVisibility(View.GONE);
                                snackbar.dismiss();
                                // Guid, alias and client id are read from the tapped row when
                                // Confirmer is pressed.
                                final String guid = aliasSelected.getGuid_alias();
                                final String alias = aliasSelected.getAlias();
                                final String clientid = aliasSelected.getClient_id();
                                try {

                                    HashMap<String,String> params=new HashMap<>();
                                    params.put("guid",guid);
                                    params.put("alias",alias);
                                    params.put("client_id",clientid);

                                    if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.show();
                                    else if (getContext() != null) ((MainActivity) getContext()).progressDialog.show();
                                    // Delete request. On a true status the whole list is fetched
                                    // again rather than the row being removed locally, so the list
                                    // matches the server.
                                    Utils.api_call(getContext(),"https://internal.alias-service.example/v4-003/visa_alias.php?op=d",1, params, new Utils.ResponseCallback() {
                                        @Override
                                        public void OnSuccess(String result) {
                                            try {
                                                JSONObject json=new JSONObject(result);
                                                if (json.getBoolean("status")){
                                                    listCards2();
                                                    if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                                                }else {
                                                    // This endpoint's error text is under "msg".
                                                    Toast.makeText(getContext(),json.getString("msg"),Toast.LENGTH_LONG).show();
                                                    if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                                                }
                                            }catch (JSONException e) {
                                                Toast.makeText(getContext(),"Erreur de connexion", Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void OnError(String result) {
                                            Log.e("OnError : ",result);
                                            if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                            else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                    });
                                }
                                catch (Exception ex) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                    Toast.makeText(getContext(),"Une erreur est survenue", Toast.LENGTH_LONG).show();
                                }
                            });

                    // Annuler only closes the dialog; the panel stays open.
                    dialogue.setNegativeButton("Annuler",
                            (arg0, arg1) -> { });

                    dialogue.show();
                });


                // Index 0 puts the custom view before the snackbar's own text and action views.
                layout.addView(snackView, 0);
                snackbar.show();
            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Tapping the card area opens the same panel with only cancel, remove and modify wired.
        // Add keeps its layout visibility and has no listener.
        linearLayout10.setOnClickListener(v12 -> {
            v_overlay.setVisibility(View.VISIBLE);
            snackbar = Snackbar.make(constraintLayout_cont, "", Snackbar.LENGTH_INDEFINITE);
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
            layout.setPadding(0,0,0,0);

            Button bt_modifier,bt_ajouter,bt_remove,bt_annuler;
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View snackView;
            snackView = layoutInflater.inflate(R.layout.custom_snac_layout_alias, null);

            bt_annuler = (Button) snackView.findViewById(R.id.bt_annuler);
            bt_annuler.setOnClickListener(view -> {
                v_overlay.setVisibility(View.GONE);
                snackbar.dismiss();
            });
            bt_remove = (Button) snackView.findViewById(R.id.bt_remove);
            // Here a confirmed remove only closes the panel and overlay; no request is sent.
            bt_remove.setOnClickListener(view -> {
                LayoutInflater inflater1 = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                AlertDialog.Builder dialogue = new AlertDialog.Builder(getContext());
                dialogue.setTitle("Suppression");
                dialogue.setMessage("Voulez vous vraiment supprimer?");

                dialogue.setPositiveButton("Confirmer",
                        (arg0, arg1) -> {
                            v_overlay.setVisibility(View.GONE);
                            snackbar.dismiss();
                        });



                dialogue.setNegativeButton("Annuler",
                        (arg0, arg1) -> { });

                dialogue.show();
            });
            bt_modifier = (Button) snackView.findViewById(R.id.bt_modifier);
            // This modify sends only isEdit, with no card label. It does not set Utils.visaParams,
            // so the next screen sees whatever was stored last.
            bt_modifier.setOnClickListener(view -> {
                snackbar.dismiss();

                Bundle bundle = new Bundle();
                bundle.putBoolean("isEdit",true);
                Fragment fragment = new VerifNumberActivityFragment();
                fragment.setArguments(bundle);
                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "VerifNumberActivityFragment", Utils.AnimationType.SLIDE_IN_SLIDE_OUT);
            });


            layout.addView(snackView, 0);
            snackbar.show();
        });

        return v;
    }

    /**
     * Fetches the cards of Utils.user_data.client_id. On a true status it rebuilds aliases from
     * the "data" array and installs a new adapter. On a false status it toasts "msg". A parse
     * error only dismisses and logs, and a transport error also toasts.
     */
    public void listCards2(){
        HashMap<String,String> params=new HashMap<>();
        params.put("client_id", Utils.user_data.client_id);
        if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.show(); else if (getContext() != null) ((MainActivity) getContext()).progressDialog.show();
        Utils.api_call(getContext(),"https://internal.alias-service.example/v4-003/visa_alias.php?op=l",1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    JSONObject json=new JSONObject(result);
                    if (json.getBoolean("status")){
                        JSONArray myjarray=json.getJSONArray("data");
                        // A new list object is built, so the old adapter's list is not changed
                        // while rows are parsed; the click handler reads the field and so always
                        // sees the newest list.
                        aliases =new ArrayList<>() ;
                        for (int i=0;i<myjarray.length();i++){
                            JSONObject cards=myjarray.getJSONObject(i);
                            Alias card;

                            // The server sends the string "null" for cards without an alias
                            if (cards.getString("alias").equals("null")){
                                // The label is libelle_carte, then " ... ", then the last four
                                // characters of masked_pan, e.g. "Visa Classic" with "XXXX XXXX
                                // XXXX 1234" gives "Visa Classic ... 1234". The alias is stored as
                                // "" so the tap panel offers add.
                                card = new Alias(cards.getString("id_alias"),cards.getString("guid_alias"),cards.getString("libelle_carte")+" ... "+cards.getString("masked_pan").substring(cards.getString("masked_pan").length()-4),"",cards.getString("client_id"),cards.getString("date_soumission"),cards.getString("num_compte"),cards.getString("id_carte"));
                                aliases.add(card);
                            }
                            else {
                                // Same label rule; the server's alias is kept as given.
                                card = new Alias(cards.getString("id_alias"),cards.getString("guid_alias"),cards.getString("libelle_carte")+" ... "+cards.getString("masked_pan").substring(cards.getString("masked_pan").length()-4),cards.getString("alias"),cards.getString("client_id"),cards.getString("date_soumission"),cards.getString("num_compte"),cards.getString("id_carte"));
                                aliases.add(card);
                            }
                        }

                        if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss(); else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();

                        FragmentActivity context=getActivity();
                        ArrayList<Alias> cards=aliases;
                        // A new adapter is set on every load, so the list is redrawn from scratch
                        // instead of being diffed.
                        AliasAdapter adapter = new AliasAdapter(cards);
                        recyclerView.setAdapter(adapter);



                    }else {
                        if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss(); else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                        Toast.makeText(getContext(),json.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e) {
                    // Malformed responses only close the dialog and print the stack trace; the
                    // user sees no message.
                    if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                    else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(String result) {
                // Transport errors are logged, the dialog is closed and a connection toast is
                // shown.
                Log.e("OnError : ",result);
                if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss(); else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                Toast.makeText(getContext(),"Erreur de connexion", Toast.LENGTH_LONG).show();
            }
        });
    }

}
