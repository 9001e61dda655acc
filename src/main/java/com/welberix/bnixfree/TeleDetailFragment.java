/*
 * Drives a TV subscription renewal screen, from looking up a card number through to paying for an
 * offer. onCreateView takes the card number from the fragment arguments and, if there is one,
 * calls getCardInfoStartimes. That call fills the subscriber fields and then makes a second
 * request that loads the available offers into the list. Tapping an offer opens a recap dialog,
 * then a six-digit PIN dialog. A correct PIN sends a transfer request, and the identifier it
 * returns is passed to Recharge, which opens a success or cancel fragment. Every request shows the
 * host activity's shared progressDialog, and each response branch has to dismiss it again.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.MontantStartimesAdapter;
import com.welberix.bnixfree.models.MontantStartimes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a MainActivity: onAttach casts the context to FragmentActivity, and every
 * progress-dialog and navigation call casts getActivity or getContext to MainActivity.
 */
public class TeleDetailFragment extends Fragment {
    /**
     * Rebuilt on every successful offers response, over the same startimesMontants list, so list
     * positions and adapter positions always match.
     */
    public MontantStartimesAdapter montantStartimesAdapter;
    /**
     * Filled only by the offers response, which clears it first; the item-touch handler reads it
     * by adapter position.
     */
    public ArrayList<MontantStartimes> startimesMontants = new ArrayList<>();
    public RecyclerView rv_mt_tv;
    public Button bt_change_pack;
    public EditText ed_numAbnTv;
    public TextView tv_msg_expl, tv_msg_tv;
    public ImageButton im_serach_tv, ibBack;
    public CheckBox chk_fav;
    public LinearLayout ln_nomTv, ln_typeAbnm, ln_detAbnm, ln_tel, ln_date_exp;
    public TextView tv_nom_abn, tv_typeAbnm, tv_title_tv, tv_detAbnm, tv_telAbnm, tv_date_exp;
    /**
     * alertDialog is the recap dialog created in getRecapStartimes, and Recharge dismisses it
     * later, so Recharge expects a recap to have been opened first. alertDialogPaie is the PIN
     * dialog from DA_dialogPin.
     */
    public AlertDialog alertDialog, alertDialogPaie;
    /**
     * Set in onAttach; the back button uses it to reach the support fragment manager.
     */
    public FragmentActivity myContext;
    /**
     * Static, so the last card number received in the arguments is shared by all instances of this
     * fragment and survives after a view is destroyed.
     */
    public static String num;

    /**
     * Keeps the host as a FragmentActivity before the view exists; a host of any other type fails
     * with ClassCastException here.
     */
    @Override public void onAttach (@NonNull Context activity){
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds every view up front, because the network callbacks later
        // switch these fields between GONE and VISIBLE.
        View view = inflater.inflate(R.layout.fragment_tele_detail, container, false);
        rv_mt_tv = (RecyclerView) view.findViewById(R.id.rv_mt_tv);
        bt_change_pack = (Button) view.findViewById(R.id.bt_change_pack);
        ed_numAbnTv = (EditText) view.findViewById(R.id.ed_numAbnTv);
        tv_msg_expl = (TextView) view.findViewById(R.id.tv_msg_expl);
        im_serach_tv = (ImageButton) view.findViewById(R.id.im_serach_tv);
        ibBack = (ImageButton) view.findViewById(R.id.ibBack);
        chk_fav = (CheckBox) view.findViewById(R.id.chk_fav);
        tv_msg_tv = (TextView) view.findViewById(R.id.tv_msg_tv);
        ln_nomTv = (LinearLayout) view.findViewById(R.id.ln_nomTv);
        ln_typeAbnm = (LinearLayout) view.findViewById(R.id.ln_typeAbnm);
        tv_nom_abn = (TextView) view.findViewById(R.id.tv_nom_abn);
        tv_typeAbnm = (TextView) view.findViewById(R.id.tv_typeAbnm);
        tv_title_tv = (TextView) view.findViewById(R.id.tv_title_tv);
        tv_detAbnm = (TextView) view.findViewById(R.id.tv_detAbnm);
        tv_telAbnm = (TextView) view.findViewById(R.id.tv_telAbnm);
        tv_date_exp = (TextView) view.findViewById(R.id.tv_date_exp);
        ln_detAbnm = (LinearLayout) view.findViewById(R.id.ln_detAbnm);
        ln_tel = (LinearLayout) view.findViewById(R.id.ln_tel);
        ln_date_exp = (LinearLayout) view.findViewById(R.id.ln_date_exp);
        // mEventListener is a field initializer, so it already exists when the view is created; a
        // single switch on the view id serves all three buttons.
        ibBack.setOnClickListener(mEventListener);
        bt_change_pack.setOnClickListener(mEventListener);
        im_serach_tv.setOnClickListener(mEventListener);
        // Only num is used after this; the nom and ss values are read but nothing uses them.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
             num = bundle.getString("num");
            String nom = bundle.getString("nom");
            String ss = bundle.getString("ss");
        }
        // Utils.sous_service must be set before this fragment opens; its label is used as the
        // title and, later, as the service name on the success screen and in favourites.
        tv_title_tv.setText(Utils.sous_service.Lib_sous_service);
        // Starts in the search-only state: every subscriber detail row, the offers list, the
        // change-pack button and the favourite box stay hidden until getCardInfoStartimes
        // succeeds.
        rv_mt_tv.setVisibility(View.GONE);
        ln_nomTv.setVisibility(View.GONE);
        ln_typeAbnm.setVisibility(View.GONE);
        ln_date_exp.setVisibility(View.GONE);
        ln_tel.setVisibility(View.GONE);
        ln_detAbnm.setVisibility(View.GONE);
        tv_msg_expl.setVisibility(View.GONE);
        bt_change_pack.setVisibility(View.GONE);
        chk_fav.setVisibility(View.GONE);
        // Prefills the search field with the number that was passed in, so the user sees which
        // card is being looked up and can edit it if the lookup fails.
        ed_numAbnTv.setText(num);
        // A lookup starts automatically only when a non-empty number was passed; otherwise the
        // user types one and taps search.
        if(!num.equals("")){
            getCardInfoStartimes(num);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_mt_tv.setLayoutManager(layoutManager);
        rv_mt_tv.setItemAnimator(new DefaultItemAnimator());
        // RecyclerTouchListener maps a tap to an adapter position, which is used as an index into
        // startimesMontants; this works because the adapter is built from that same list.
        rv_mt_tv.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_mt_tv, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                MontantStartimes montantStartimes = startimesMontants.get(position);
                Log.i("TeleDetailFragment", "montantStartimes: " + montantStartimes);

                // The amount is passed as a string, and getRecapStartimes later parses it as a
                // double to add the fee.
                getRecapStartimes(getContext(), String.valueOf(montantStartimes.amount));
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // A click both toggles the CheckBox and opens the save-favourite dialog for whatever
        // number is in the search field at that moment.
        chk_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                TeleDetailFragment.this.popupFav(getActivity(), ed_numAbnTv.getText().toString());
            }
        });
        return view;
    }

    /**
     * Handles clicks for change pack, search and back.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            int eventId = v.getId();

            switch (eventId) {
                // Opens the pack-change screen in the shared target_container, passing values read
                // straight from the text views the lookup filled in.
                case R.id.bt_change_pack:
                    Fragment fragment = new StartimesDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("numAbonne", ed_numAbnTv.getText().toString());
                    bundle.putString("typeAbonm", tv_typeAbnm.getText().toString());
                    // The value under detenteurCard is whatever tv_detAbnm shows, which the lookup
                    // response sets to basic_offer_business_class.
                    bundle.putString("detenteurCard", tv_detAbnm.getText().toString());
                    fragment.setArguments(bundle);
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "StartimesDetailsFragment", Utils.AnimationType.SLIDE_LEFT);
                    break;
                case R.id.im_serach_tv:
                    // Search runs only for a non-empty field; an empty one gets an inline error
                    // and no request is sent.
                    if (!ed_numAbnTv.getText().toString().equals("")) {
                        getCardInfoStartimes(ed_numAbnTv.getText().toString());
                    }else {
                        ed_numAbnTv.setError("Renseignez ce champ svp");

                    }
                    break;
                case R.id.ibBack:
                    // Pops the top back-stack entry immediately instead of scheduling it, so the
                    // previous screen returns within this click.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
            }
        }
    };

    /**
     * Makes two requests in a chain. The subscriber-info response shows the card details, and only
     * on a true status does it start the offers request for the same card. Every exit path,
     * including JSON parse failures, dismisses the progress dialog.
     */
    public void getCardInfoStartimes(String id_smartcard) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("id_smartcard", id_smartcard);

            Log.i("TeleDetailsFragment", "paramgetCardInfos: " + param);
            // Shows the progress dialog through the activity if the fragment is still attached,
            // otherwise through the context. The same pattern repeats before and after every
            // request.
            if (getActivity() != null)
                ((MainActivity) getActivity()).progressDialog.show();
            else if (getContext() != null)
                ((MainActivity) getContext()).progressDialog.show();
            // The last argument is the callback object; OnError receives transport failures and
            // OnSuccess receives the raw body as a string.
            Utils.api_call(getContext(), "https://tv.service.example/ws_v2/Startimes/GetSuscriberInfos", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnError(String error) {
                    // A transport failure only removes the spinner, with no message, so the screen
                    // stays in its current search state.
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    else if (getContext() != null)
                        ((MainActivity) getContext()).progressDialog.dismiss();
                }

                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("TeleFragment", "resultset get CardInfos: "+result);

                        JSONObject resultJson = new JSONObject(result);

                        // getBoolean throws JSONException if status is missing, so a malformed
                        // body goes to the catch below, which shows a connection error.
                        Boolean status = resultJson.getBoolean("status");
                        if (status) {

                            String customerName = resultJson.getString("customer_name");
                            String businessClass = resultJson.getString("basic_offer_business_class");
                            String displayName = resultJson.getString("basic_offer_display_name");
                            String expirationDate = resultJson.getString("expiration_date");
                            String mobile = resultJson.getString("mobile");

                            // Switches to the found-subscriber layout: detail rows, change pack
                            // and favourite become visible, and the search field and button are
                            // hidden and disabled so this number cannot be changed on this screen.
                            ln_nomTv.setVisibility(View.VISIBLE);
                            ln_typeAbnm.setVisibility(View.VISIBLE);
                            ln_date_exp.setVisibility(View.VISIBLE);
                            ln_tel.setVisibility(View.VISIBLE);
                            bt_change_pack.setVisibility(View.VISIBLE);
                            chk_fav.setVisibility(View.VISIBLE);
                            tv_msg_tv.setVisibility(View.GONE);
                            ed_numAbnTv.setVisibility(View.GONE);
                            im_serach_tv.setVisibility(View.GONE);
                            // Disabled as well as hidden, because the recap, Recharge and
                            // favourite flows all read the card number back from this field.
                            ed_numAbnTv.setEnabled(false);

                            tv_nom_abn.setText(customerName);
                            tv_date_exp.setText(expirationDate);
                            tv_telAbnm.setText(mobile);
                            tv_detAbnm.setText(businessClass);
                            tv_typeAbnm.setText(displayName);

                            // Dismissed here and shown again just below for the offers request, so
                            // the spinner covers both calls.
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();



                            // Load the recharge offers available for this smartcard
                            try {
                                HashMap<String, String> param = new HashMap<>();
                                param.put("id_smartcard", id_smartcard);
                                Log.i("TeleDetailsFragment", "param: " + param);
                                if (getActivity() != null)
                                    ((MainActivity) getActivity()).progressDialog.show();
                                else if (getContext() != null)
                                    ((MainActivity) getContext()).progressDialog.show();
                                // Same endpoint family and the same id_smartcard parameter as the
                                // lookup, but this response carries a data array of offers.
                                Utils.api_call(getContext(), "https://tv.service.example/ws_v2/Startimes/GetSuscriberRechargeInfos", 1, param, new Utils.ResponseCallback() {
                                    @Override
                                    public void OnError(String error) {
                                        if (getActivity() != null)
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        else if (getContext() != null)
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                    }

                                    @Override
                                    public void OnSuccess(String result) {
                                        try {
                                            Log.i("TeleDetailsFragment", "resultset get GetSuscriberRechargeInfos: " + result);

                                            JSONObject resultJson = new JSONObject(result);

                                            // This inner resultJson shadows the outer one; each
                                            // callback parses only its own response.
                                            Boolean status = resultJson.getBoolean("status");
                                            if (status) {

                                                // Each array entry needs amount, which must fit
                                                // getInt, plus display_name and description; a
                                                // missing key aborts the whole list through the
                                                // JSONException branch.
                                                JSONArray dataJsonArr = resultJson.getJSONArray("data");
                                                // Clearing first keeps offers from piling up when
                                                // the lookup runs more than once, for example once
                                                // from the arguments and then from search.
                                                startimesMontants.clear();

                                                for (int i = 0; i < dataJsonArr.length(); i++) {

                                                    JSONObject dataJson = dataJsonArr.getJSONObject(i);
                                                    Integer amount = dataJson.getInt("amount");
                                                    String libelle = dataJson.getString("display_name");
                                                    String description = dataJson.getString("description");

                                                    MontantStartimes montantStartimes = new MontantStartimes(String.valueOf(amount), libelle, description);

                                                    startimesMontants.add(montantStartimes);
                                                }

                                                // A new adapter is set on each load instead of
                                                // notifying the old one, which also works when this
                                                // is the first load.
                                                montantStartimesAdapter = new MontantStartimesAdapter(startimesMontants);
                                                rv_mt_tv.setAdapter(montantStartimesAdapter);

                                                // The list and its help text appear only after a
                                                // successful offers response, so an offer cannot be
                                                // picked unless the subscriber lookup has also
                                                // succeeded.
                                                rv_mt_tv.setVisibility(View.VISIBLE);
                                                tv_msg_expl.setVisibility(View.VISIBLE);

                                                if (getActivity() != null)
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                else if (getContext() != null)
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                            } else {
                                                // A false status shows the server's message key,
                                                // while Recharge and the transfer responses use msg
                                                // instead.
                                                Toast.makeText(getContext(), resultJson.getString("message"), Toast.LENGTH_LONG).show();
                                                if (getActivity() != null)
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                else if (getContext() != null)
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                        } catch (JSONException e) {
                                            // Covers both bad JSON and missing keys; the
                                            // subscriber details stay visible but no offers are
                                            // shown.
                                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                            if (getActivity() != null)
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            else if (getContext() != null)
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }

                        } else {
                            // A false lookup status leaves the screen in search mode and shows the
                            // server's message.
                            Toast.makeText(getContext(), resultJson.getString("message"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.dismiss();
                    }

                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * The last step of the payment chain, called only after the transfer in DA_dialogPin reports
     * success. identifiant is the data value from that transfer response and montant is the offer
     * amount without the fee. It closes the recap dialog and moves to either the success fragment
     * or the cancel fragment.
     */
    public void Recharge(String identifiant, final String smartcard, final String montant) {
        try {
            HashMap<String, String> param = new HashMap<>();
            // All three values are sent as strings; montant is the same string that
            // getRecapStartimes received, so it still holds the bare offer amount.
            param.put("identifiant", identifiant);
            param.put("smartcard", smartcard);
            param.put("montant", montant);
            Log.i("param", "paramRecharge: " + param);
            if (getActivity() != null)
                ((MainActivity) getActivity()).progressDialog.show();
            else if (getContext() != null)
                ((MainActivity) getContext()).progressDialog.show();
            Utils.api_call(getContext(), "https://tv.service.example/ws_v2/Startimes/Recharge", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnError(String error) {
                    // This is reached after the transfer has already succeeded, which is why the
                    // message tells the user to contact customer service and not just to retry.
                    Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    else if (getContext() != null)
                        ((MainActivity) getContext()).progressDialog.dismiss();
                }

                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("TeleFragment", "result Recharge: "+result);

                        JSONObject resultJson = new JSONObject(result);

                        // Only a true status leads to the success screen; a false status leads to
                        // CancelFragment, and a parse error only shows a toast.
                        Boolean status = resultJson.getBoolean("status");
                        if (status) {

                            // The receipt screen gets the service label, amount, the client
                            // contact used as the payment method, fee and total.
                            Fragment fragment = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            bundle.putString("montant", montant);
                            bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_operation", "Renouvelement abonemment startimes");
                            bundle.putString("valeur_operation", "Numéro d' abonné: "+smartcard);
                            // Repeats the total from the recap, for example montant 5000 and a fee
                            // of 100 give String.valueOf(5100.0), which is "5100.0".
                            bundle.putString("mtTotal", String.valueOf(Double.parseDouble(montant) + Double.parseDouble(Utils.sous_service.Taux_sous_service)));
                            bundle.putString("frais", Utils.sous_service.Taux_sous_service);
                            // alertDialog was created by getRecapStartimes; by this point the
                            // Payer button has already dismissed it.
                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();

                        } else {
                            // The server's msg is shown both as a toast and as the argument to
                            // CancelFragment.
                            Toast.makeText(getContext(), resultJson.getString("msg"), Toast.LENGTH_LONG).show();

                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();

                            Fragment fragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", resultJson.getString("msg"));
                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);

                        }

                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * Builds the confirmation dialog for one offer. It copies the card number, holder name and
     * subscription type from the views the lookup filled, and the recipient name and contact from
     * Utils.user_data. It shows the fee and total, and Payer continues to the PIN dialog.
     */
    private void getRecapStartimes(final Context context, String montant) {
         // dialog_recap_assur is a shared recap layout, so its label rows are renamed below for a
         // subscription payment.
         View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recap_assur, null);

         TextView tv_recapNumP = (TextView) dialogView.findViewById(R.id.tv_recapNumP);
         TextView tv_nomRecapPrdt = (TextView) dialogView.findViewById(R.id.tv_nomRecapPrdt);
         TextView tv_nomRecapQtce = (TextView) dialogView.findViewById(R.id.tv_nomRecapQtce);
         TextView tv_recapMt = (TextView) dialogView.findViewById(R.id.tv_recapMt);
         TextView tv_nomRec = (TextView) dialogView.findViewById(R.id.tv_nomRec);
         TextView tv_numRec = (TextView) dialogView.findViewById(R.id.tv_numRec);
         TextView tv_text1 = (TextView) dialogView.findViewById(R.id.tv_text1);
         TextView tv_text2 = (TextView) dialogView.findViewById(R.id.tv_text2);
         TextView tv_text3 = (TextView) dialogView.findViewById(R.id.tv_text3);
         TextView tv_resultFrais = (TextView) dialogView.findViewById(R.id.tv_resultFrais);
         TextView tv_resultMtTotal = (TextView) dialogView.findViewById(R.id.tv_resultMtTotal);

         Button btn_Recap_payer = (Button) dialogView.findViewById(R.id.btn_Recap_payer);
         LinearLayout ln_code = (LinearLayout) dialogView.findViewById(R.id.ln_code);
         Button btn_refuser = (Button) dialogView.findViewById(R.id.btn_refuser);


         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         builder.setView(dialogView);

         // Overrides the layout's default labels so that the three product rows read as card
         // number, card holder and subscription type.
         tv_text1.setText("Numéro d' abonné:");
         tv_text2.setText("Détenteur de la carte:");
         tv_text3.setText("Type d' abonnement:");
         btn_Recap_payer.setText("Payer");

         // The code-entry row is not used in this flow.
         ln_code.setVisibility(View.GONE);

         // These values come from the on-screen views, not from the response objects, so they
         // reflect whatever the last successful lookup displayed.
         tv_recapNumP.setText(ed_numAbnTv.getText().toString());
         tv_nomRecapPrdt.setText(tv_nom_abn.getText().toString());
         tv_nomRecapQtce.setText(tv_typeAbnm.getText().toString());
         tv_recapMt.setText(montant);

         String nom = Utils.user_data.client_name + " " + Utils.user_data.client_prenom;

         tv_nomRec.setText(nom);
         tv_numRec.setText(Utils.user_data.client_contact);
         // Taux_sous_service is treated as a flat fee and added to the amount, not used as a
         // percentage.
         tv_resultFrais.setText(Utils.sous_service.Taux_sous_service);

         // Both strings must parse as decimals; this code is not inside a try, so a
         // NumberFormatException would reach the click handler that called it.
         double a = Double.parseDouble(montant);
         double b = Double.parseDouble(Utils.sous_service.Taux_sous_service);
         // For example, an amount of "3000" with a fee of "150" gives 3150.0, which is displayed
         // as "3150.0".
         Double c = a + b;
         tv_resultMtTotal.setText(String.valueOf(c));



         // Stored in the field so that Recharge can dismiss it after the payment response, even
         // though the listeners below also dismiss it.
         alertDialog = builder.create();
         alertDialog.setCancelable(true);
         alertDialog.show();

         // Opens the PIN dialog first and then closes the recap; the amount passed on is still the
         // one without the fee.
         btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 DA_dialogPin(getContext(), montant);
                 alertDialog.dismiss();
             }
         });

         // Refusing only closes the dialog; no request has been sent at this point.
         btn_refuser.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 alertDialog.dismiss();
             }
         });
    }
    /**
     * Asks for a six-digit PIN and compares it with Utils.getUser_mdp(). On a match it sends a
     * transfer of amount plus fee from the client to the sub-service's provider contact. A wrong
     * PIN shows a toast and leaves the dialog open for another try.
     */
    private void DA_dialogPin(Context context, final String montant) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        IndicatorDots mIndicatorDots = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
        PinLockView mPinLockView = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);
        // Kept in alertDialogPaie so that the transfer response callback can close it later.
        alertDialogPaie = new AlertDialog.Builder(context).setView(dialogView).create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();
        // The indicator dots are linked before the length is set, so they show progress toward the
        // six digits.
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLength(6);
        // onComplete fires once the set length of digits has been entered; the empty and change
        // callbacks are not used.
        mPinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(final String pin) {
                Log.i("Utils", "lock code entered");

                try {
                    // Comparison is exact string equality; on a mismatch no request is sent, and
                    // the dialog stays open.
                    if(pin.equals(Utils.getUser_mdp())) {
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.show();
                        else if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.show();

                        // Total debited: amount plus service fee
                         double f = Double.parseDouble(montant)+ Double.parseDouble(Utils.sous_service.Taux_sous_service);
                        HashMap<String, String> param = new HashMap<>();

                        // transaction_montant carries the full debit including the fee, and
                        // transaction_frais repeats the fee on its own, for example 5000 plus 100
                        // is sent as "5100.0" and "100".
                        param.put("transaction_montant", String.valueOf(f));
                        param.put("transaction_frais", Utils.sous_service.Taux_sous_service);
                        param.put("sous_service_id", Utils.sous_service.Id_sous_service);
                        // trans_type and trans_type_recepteur are fixed codes sent as they stand;
                        // the receiver is the provider contact from Utils.sous_service.
                        param.put("trans_type", "C");
                        param.put("id_client", Utils.user_data.client_id);
                        param.put("trans_type_recepteur", "F");
                        param.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                        param.put("trans_dss_id", "");
                        param.put("trans_details", "");
                        // The sender's contact is also sent; trans_dss_id and trans_details are
                        // always empty here.
                        param.put("client_contact", Utils.user_data.client_contact);

                        // The progress dialog has already been shown at the start of this branch
                        // and is shown again here, before the call.
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.show();
                        else if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.show();

                        // A transport error only hides the spinner; the PIN dialog stays open and
                        // nothing has been charged as far as this code knows.
                        Utils.api_call(getContext(), "https://internal.service.example/v4-003/transfert.php", 1, param, new Utils.ResponseCallback() {
                            @Override
                            public void OnError(String error) {
                                if (getActivity() != null)
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                else if (getContext() != null)
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            @Override
                            public void OnSuccess(String result) {
                                try {
                                    // The PIN dialog closes as soon as any response body arrives,
                                    // before the success flag is checked.
                                    alertDialogPaie.dismiss();
                                    Log.e("TranspRech", "resultPaiement: " + result);

                                    JSONObject resultJson = new JSONObject(result);
                                    // This endpoint reports success as an integer flag, 1 meaning
                                    // success, not as the boolean status used by the TV endpoints.
                                    if (resultJson.getInt("success") == 1) {

                                        if (getActivity() != null)
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        else if (getContext() != null)
                                            ((MainActivity) getContext()).progressDialog.dismiss();

                                        // The data field is the transfer's identifier, which
                                        // Recharge sends as identifiant to link the renewal to
                                        // this payment.
                                        String code = resultJson.getString("data");

                                        // Reads the card number from the search field, which was
                                        // disabled once the lookup succeeded, so it matches the
                                        // subscriber on the recap.
                                        Recharge(code,ed_numAbnTv.getText().toString(), montant);

                                    } else {
                                        Toast.makeText(getContext(), resultJson.getString("msg"), Toast.LENGTH_LONG).show();

                                        if (getActivity() != null)
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        else if (getContext() != null)
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();

                                    if (getActivity() != null)
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    else if (getContext() != null)
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }
                        });
                    }else{
                        // A wrong PIN is reported but never counted or limited here.
                        Toast.makeText(getContext(),"Le PIN est incorrect",Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            // Required by PinLockListener; clearing or changing the digits has no effect in this
            // flow.
            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange() {

            }
        });
    }

    /**
     * Shows a modal dialog for saving the current card number as a named favourite for this
     * sub-service. The number is fixed, and only the name is editable.
     */
    private void popupFav(FragmentActivity context, final String text) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the close icon or the save button can dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_fav);

        EditText et_NomFav = (EditText) dialog.findViewById(R.id.et_NomFav);
        EditText et_NumFav = (EditText) dialog.findViewById(R.id.et_NumFav);
        // Prefilled with the number read when the checkbox was clicked, and disabled so the saved
        // number always matches that card.
        et_NumFav.setText(text);
        et_NomFav.setHint("Nom du favoris");
        et_NumFav.setEnabled(false);

        Button btnE = (Button) dialog.findViewById(R.id.btnEnvoyer);
        btnE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saves under the sub-service label and the client id from Utils.user_data; an
                // empty name is passed through unchanged.
                Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service, et_NomFav.getText().toString(), et_NumFav.getText().toString(), Utils.user_data.client_id);
                // Marks the checkbox as checked after a save; closing the dialog does not change
                // the checkbox.
                chk_fav.setChecked(true);
                dialog.dismiss();
            }
        });

        // Closes without saving.
        ImageView close = (ImageView) dialog.findViewById(R.id.btn_cnl);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

}
