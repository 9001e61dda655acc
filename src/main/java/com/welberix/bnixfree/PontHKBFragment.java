/*
 * Drives a top-up flow for a badge identified by a tag ID. A lookup fills a summary card, the user
 * picks an amount, a fee quote is fetched, and a recap dialog and a PIN dialog confirm the
 * payment. A transfer is then posted, followed by the reload itself. Each step runs through
 * Utils.api_call with a callback that parses a JSON reply and either moves to the next step or
 * shows a toast. State passes between steps through the view fields and the product and
 * alertDialog fields, so the steps must run in this order. Every network step shows the host
 * MainActivity's progressDialog and dismisses it on each exit path.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.InfosPontHKB;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PontHKBFragment extends Fragment {
    /**
     * Set in onAttach from the host context and used to pop the back stack when the back button is
     * tapped.
     */
    public FragmentActivity myContext;
    public ImageButton ibBack, im_serach_pont;
    public Button bt_payer_pont;
    public TextView tv_msg_pont, tv_sub_id, tv_numid, tv_nomUser, tv_soldeHKB, tv_titre_rec, tv_badge;
    public RecyclerView rv_mt_facture;
    /**
     * num is the tag ID passed in the arguments under "num". product is copied from the lookup
     * reply and later sent unchanged in the reload request.
     */
    public String num, product;
    public AutoCompleteTextView ed_numCardFct;
    public EditText ed_mtpont;
    public CheckBox chk_fav;
    public CardView android_card_view_example;
    /**
     * alertDialog holds the recap dialog and alertDialogPaie holds the PIN dialog. Both are
     * created in showRecapDilog and dismissed from later callbacks, so those callbacks rely on
     * them having been assigned first.
     */
    public AlertDialog alertDialog, alertDialogPaie;
    /**
     * Read by position in the list's touch listener.
     */
    public ArrayList<InfosPontHKB> infosPontHKBS = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        // The cast needs the host to be a FragmentActivity, otherwise it throws
        // ClassCastException. The field gives the back handler access to
        // getSupportFragmentManager.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View root = inflater.inflate(R.layout.fragment_pont_hkb, container, false);

        ibBack = root.findViewById(R.id.ibBack);
        tv_msg_pont = root.findViewById(R.id.tv_msg_pont);
        TextView tv_title_pont = root.findViewById(R.id.tv_title_pont);
        tv_sub_id = root.findViewById(R.id.tv_sub_id);
        tv_titre_rec = root.findViewById(R.id.tv_titre_rec);
        tv_badge = root.findViewById(R.id.tv_badge);

        ed_numCardFct = root.findViewById(R.id.ed_numCardFct);
        ed_mtpont = root.findViewById(R.id.ed_mtpont);
        android_card_view_example = root.findViewById(R.id.android_card_view_example);
        tv_numid = root.findViewById(R.id.tv_numid);
        tv_nomUser = root.findViewById(R.id.tv_nomUser);
        LinearLayout ln_subs = root.findViewById(R.id.ln_subs);
        tv_soldeHKB = root.findViewById(R.id.tv_soldeHKB);
        chk_fav = root.findViewById(R.id.chk_fav);
        LinearLayout ln_numid = root.findViewById(R.id.ln_numid);
        LinearLayout ln_nomUser = root.findViewById(R.id.ln_nomUser);
        LinearLayout ln_solde = root.findViewById(R.id.ln_solde);
        rv_mt_facture = root.findViewById(R.id.rv_mt_facture);
        im_serach_pont = root.findViewById(R.id.im_serach_pont);
        bt_payer_pont = root.findViewById(R.id.bt_payer_pont);

        // One shared listener handles back, search and pay, and branches on the view id.
        ibBack.setOnClickListener(mEventListener);
        im_serach_pont.setOnClickListener(mEventListener);
        bt_payer_pont.setOnClickListener(mEventListener);

        // Only num is kept. A bundle that carries a tag ID lets the fragment start the lookup
        // without the user typing anything.
        if (getArguments() != null) {
            num = getArguments().getString("num");
            String nom = getArguments().getString("nom");
            String ss = getArguments().getString("ss");

        }

        // The list is laid out vertically with a divider between rows.
        RecyclerView.LayoutManager mDetailLayoutManager_logistique = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_mt_facture.setLayoutManager(mDetailLayoutManager_logistique);
        rv_mt_facture.addItemDecoration(new DividerItemDecoration(rv_mt_facture.getContext(), DividerItemDecoration.VERTICAL));
        rv_mt_facture.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_mt_facture, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                InfosPontHKB exampleResponseModel = infosPontHKBS.get(position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Everything except the tag entry field is hidden until a lookup succeeds. GetTagDetails
        // then reveals the amount field, card, favourite box and pay button.
        ed_mtpont.setVisibility(View.GONE);
        android_card_view_example.setVisibility(View.GONE);
        rv_mt_facture.setVisibility(View.GONE);
        chk_fav.setVisibility(View.GONE);
        tv_titre_rec.setVisibility(View.GONE);
        bt_payer_pont.setVisibility(View.GONE);

        // With a tag ID from the arguments, the lookup starts at once. Otherwise the user types a
        // tag into ed_numCardFct and taps search.
        if (!num.equals("")) {
            GetTagDetails(num);
        }

        // Saves the looked-up badge as a favourite. The number comes from tv_badge, which only the
        // lookup fills, and is locked so that only the name can be edited.
        chk_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentActivity act = getActivity();
                String NumCompt = tv_badge.getText().toString();

                final Dialog dialog = new Dialog(act);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so this dialog closes only through the send button or the cancel
                // image.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_fav);

                final EditText et_NomFav = dialog.findViewById(R.id.et_NomFav);
                final EditText et_NumFav = dialog.findViewById(R.id.et_NumFav);
                et_NumFav.setText(NumCompt);
                et_NomFav.setHint("Nom du favoris");
                et_NumFav.setEnabled(false);

                Button btnEnvoyer = (Button) dialog.findViewById(R.id.btnEnvoyer);
                btnEnvoyer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Stores the favourite under the current sub-service label and the
                        // logged-in client ID, then ticks the box to show it was saved.
                        Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service, et_NomFav.getText().toString(), et_NumFav.getText().toString(), Utils.user_data.client_id);
                        chk_fav.setChecked(true);
                        dialog.dismiss();
                    }
                });

                ImageView btn_cnl = dialog.findViewById(R.id.btn_cnl);
                btn_cnl.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

        return root;
    }

    /**
     * Looks up a tag and, when the reply's status is true, fills the summary card and reveals the
     * payment controls. It reads data.IDENTITY and data.NAME, the SUBSCRIPTIONS fields PRODUCT and
     * SOLDE, and the TAGS fields SUBS_ID and TAG_ID. A reply missing any of these falls into the
     * JSONException branch with the views partly updated.
     */
    public void GetTagDetails(String tagID) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("tagID", tagID);
            Log.i("PontHKBFragment", "param tagID: " + params);
            // Prefers getActivity and falls back to getContext. Either way the host is cast to
            // MainActivity to reach its shared progressDialog.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            // Only the tag ID is sent, and the reply is handled by the callback below.
            Utils.api_call(getContext(), "https://transport.api.example/ws_v2/PontHKB/GetTagDetails", 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("PontHKBFragment", "resultset GetTagDetails: " + response);
                        JSONObject jsonobject = new JSONObject(response);
                        if (jsonobject.getBoolean("status")) {
                            android_card_view_example.setVisibility(View.VISIBLE);
                            tv_msg_pont.setVisibility(View.GONE);
                            ed_numCardFct.setVisibility(View.GONE);


                            // product is saved in a field because the reload request needs it
                            // later and no view displays it.
                            product = jsonobject.getJSONObject("data").getJSONObject("SUBSCRIPTIONS").getString("PRODUCT");
                            tv_numid.setText(jsonobject.getJSONObject("data").getString("IDENTITY"));
                            tv_nomUser.setText(jsonobject.getJSONObject("data").getString("NAME"));
                            tv_soldeHKB.setText(jsonobject.getJSONObject("data").getJSONObject("SUBSCRIPTIONS").getString("SOLDE"));
                            tv_sub_id.setText(jsonobject.getJSONObject("data").getJSONObject("SUBSCRIPTIONS").getJSONObject("TAGS").getString("SUBS_ID"));
                            // TAG_ID is written back into the hidden entry field as well as into
                            // tv_badge. The recap, the transfer details and the reload request all
                            // read the tag from ed_numCardFct, so all three use the server's
                            // value.
                            ed_numCardFct.setText(jsonobject.getJSONObject("data").getJSONObject("SUBSCRIPTIONS").getJSONObject("TAGS").getString("TAG_ID"));
                            tv_badge.setText(jsonobject.getJSONObject("data").getJSONObject("SUBSCRIPTIONS").getJSONObject("TAGS").getString("TAG_ID"));


                            rv_mt_facture.setVisibility(View.GONE);
                            tv_titre_rec.setVisibility(View.GONE);
                            ed_mtpont.setVisibility(View.VISIBLE);
                            // The default of 500 already passes the multiple-of-500 check in the
                            // pay handler.
                            ed_mtpont.setText("500");
                            chk_fav.setVisibility(View.VISIBLE);
                            bt_payer_pont.setVisibility(View.VISIBLE);

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        } else {
                            // On a false status the server's message is shown and the form is left
                            // as it was, so the user can correct the tag and search again.
                            Toast.makeText(getContext(), jsonobject.getString("message"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        // JSON error
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        // A reply that is not JSON, or that lacks a key, lands here and the user
                        // sees a generic connection error.
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void OnError(String error) {
                    // A transport error only closes the progress dialog; no message is shown.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception ex) {
        }

    }

    /**
     * Sends the reload once the transfer has succeeded. mtTtc and frais are not sent; they only
     * fill the success screen. A true status opens SuccessActivityFragment, and a false one opens
     * CancelFragment with the server's message.
     */
    public void PostSubscriptionReload(String product, String identity, String subs_id, String tag_id, String solde, String reload_amount, String ref_client, String ref_action, String mtTtc, String frais) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("PRODUCT", product);
            params.put("IDENTITY", identity);
            params.put("SUBS_ID", subs_id);
            params.put("TAG_ID", tag_id);
            params.put("SOLDE", solde);
            params.put("RELOAD_AMOUNT", reload_amount);
            params.put("REF_CLIENT", ref_client);
            params.put("REF_ACTION", ref_action);
            // Logs the full parameter map, including the identity and the tag.
            Log.i("PontHKBFragment", "PostSubscriptionReload: " + params);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), "https://transport.api.example/ws_v2/PontHKB/PostSubscriptionReload", 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("PontHKBFragment", "result PostSubscriptionReload: " + response);
                        JSONObject jsonobject = new JSONObject(response);
                        if (jsonobject.getBoolean("status")) {
                            // The success screen gets the sub-service label, the reload amount,
                            // the payer's contact as the means of payment, a fixed currency code,
                            // an operation label, the tag ID, the total and the fees.
                            Fragment fragmentActivate = new SuccessActivityFragment();
                            Bundle b = new Bundle();
                            b.putBoolean("isService", true);
                            b.putString("service", Utils.sous_service.Lib_sous_service);
                            b.putString("montant", reload_amount);
                            b.putString("moyen_paiement", Utils.user_data.client_contact);
                            b.putString("devise", "XOF");
                            b.putString("type_operation", "Rechargement badge pont HKB");
                            b.putString("valeur_operation", "Nº de compte client: " + ed_numCardFct.getText().toString());
                            b.putString("mtTotal", mtTtc);
                            b.putString("frais", frais);
                            // Closes the recap dialog stored by showRecapDilog, so this method
                            // must only be reached after that dialog was created.
                            alertDialog.dismiss();
                            fragmentActivate.setArguments(b);
                            // Replaces the content of target_container with a slide-left
                            // animation. getContext is cast to MainActivity, so the host must be
                            // one.
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragmentActivate, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getContext(), jsonobject.getString("message"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // The failure screen receives the same server message that the toast
                            // shows.
                            Fragment fragmentCancel = new CancelFragment();
                            Bundle b = new Bundle();
                            b.putString("msg", jsonobject.getString("message"));
                            alertDialog.dismiss();
                            fragmentCancel.setArguments(b);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragmentCancel, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }
                    } catch (JSONException e) {
                        // JSON error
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
                public void OnError(String error) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception ex) {
        }

    }

    /**
     * Routes clicks from the back, search and pay buttons by view id.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_serach_pont:
                    // Search reruns the lookup with whatever the user typed; an empty string is
                    // sent as it is.
                    GetTagDetails(ed_numCardFct.getText().toString());
                    break;
                case R.id.ibBack:
                    // Pops the back stack immediately rather than scheduling it, so this fragment
                    // is removed before the click handler returns.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;


                case R.id.bt_payer_pont:

                    // An empty amount flags the field and sends no request.
                    if (ed_mtpont.getText().toString().equals("")){
                        ed_mtpont.setError("Entrez le montant SVP");
                    }
                    else if (Integer.parseInt(ed_mtpont.getText().toString())%500 == 0){
                        rechargerCard(ed_mtpont.getText().toString(), Utils.sous_service.Id_sous_service);
                    } else{
                        ed_mtpont.setError("Ce montant n' est pas requis");
                    }

                    break;
            }
        }
    };

    /**
     * Asks the server for the fee breakdown of amount mt under sub-service id_ss for the logged-in
     * client. On a true status, the mtht, mtttc and frais strings from the data object go to
     * showRecapDilog; otherwise the server's message is shown.
     */
    private void rechargerCard(String mt, String id_ss){
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("mt", mt);
            params.put("ss_svces", id_ss);
            params.put("id_client", Utils.user_data.client_id);
            // Logs under a different tag from the lookup and reload steps, so a log filter must
            // include both tags to follow the whole flow.
            Log.i("RechargementFragment", "rechargerCard: " + params);

            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), "https://transport.api.example/ws_v2/BFree/GetFeesDev", 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("RechargementFragment", "result rechargerCard: " + response);

                        JSONObject jsonobject = new JSONObject(response);
                        if (jsonobject.getBoolean("status")) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // mtht later becomes the reload amount. mtttc is checked against the
                            // balance and sent as the transaction amount, and frais is sent as the
                            // transaction fee.
                            showRecapDilog(getContext(), jsonobject.getJSONObject("data").getString("mtht"), jsonobject.getJSONObject("data").getString("mtttc"), jsonobject.getJSONObject("data").getString("frais"));
                        } else {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            Toast.makeText(getContext(), jsonobject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // JSON error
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
                public void OnError(String error) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the recap dialog from a layout whose labels are rewritten for this flow. PAYER is
     * wired to a balance check, a six-digit PIN entry, the transfer request and finally
     * PostSubscriptionReload. The dialog is stored in alertDialog so later callbacks can close it.
     */
    private void showRecapDilog(final Context context, String mtht, String mtttc, String frais) {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recap_assur, null);
        TextView tv_recapNumP = dialogView.findViewById(R.id.tv_recapNumP);
        TextView tv_nomRecapPrdt = dialogView.findViewById(R.id.tv_nomRecapPrdt);
        TextView tv_nomRecapQtce = dialogView.findViewById(R.id.tv_nomRecapQtce);
        TextView tv_recapMt = dialogView.findViewById(R.id.tv_recapMt);
        TextView tv_nomRec = dialogView.findViewById(R.id.tv_nomRec);
        TextView tv_numRec = dialogView.findViewById(R.id.tv_numRec);
        TextView tv_text1 = dialogView.findViewById(R.id.tv_text1);
        TextView tv_text2 = dialogView.findViewById(R.id.tv_text2);
        TextView tv_text3 = dialogView.findViewById(R.id.tv_text3);
        TextView tv_resultFrais = dialogView.findViewById(R.id.tv_resultFrais);
        TextView tv_code = dialogView.findViewById(R.id.tv_code);
        TextView tv_recapCode = dialogView.findViewById(R.id.tv_recapCode);
        TextView  tv_resultMtTotal = dialogView.findViewById(R.id.tv_resultMtTotal);
        Button btn_Recap_payer = dialogView.findViewById(R.id.btn_Recap_payer);
        Button btn_refuser = dialogView.findViewById(R.id.btn_refuser);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);


        // The labels are replaced in code. tv_text3 and the quantity line are hidden because this
        // flow has no quantity.
        tv_text1.setText("N de compte client:");
        tv_text2.setText("N de badge:");
        tv_text3.setText("");
        btn_Recap_payer.setText("PAYER");
        tv_code.setText("Nom et prénoms:");
        tv_text3.setVisibility(View.GONE);
        tv_nomRecapQtce.setVisibility(View.GONE);


        // The card values come from the views filled by GetTagDetails, so the recap always shows
        // the last successful lookup.
        tv_recapNumP.setText(tv_numid.getText().toString());
        tv_recapCode.setText(tv_nomUser.getText().toString());
        tv_nomRecapPrdt.setText(ed_numCardFct.getText().toString());
        tv_recapMt.setText(mtht);
        // The payer block uses the logged-in user's name, first name and contact from
        // Utils.user_data.
        tv_nomRec.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
        tv_numRec.setText(Utils.user_data.client_contact);
        tv_resultFrais.setText(frais);
        tv_resultMtTotal.setText(String.valueOf(mtttc));

        // Assigned to the field before it is shown, so the PAYER handler and
        // PostSubscriptionReload can dismiss it later.
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Payment goes ahead if either balance alone covers the total; the two balances
                // are never added. With actu_solde "1000", actu_solde_bonus "2000" and mtttc
                // "1550", the bonus balance passes and the PIN dialog opens. With balances of 1000
                // and 1200, the insufficient-balance toast is shown instead.
                if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(mtttc) || Integer.parseInt(Utils.actu_solde_bonus) >= Integer.parseInt(mtttc)) {
                    final View dialogViewPin = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
                    final IndicatorDots indicatorDots = dialogViewPin.findViewById(R.id.indicator_dotsD);
                    final PinLockView pinLockView = dialogViewPin.findViewById(R.id.pin_lock_viewD);

                    AlertDialog.Builder dialogBuilderPin = new AlertDialog.Builder(context);
                    dialogBuilderPin.setView(dialogViewPin);
                    alertDialogPaie = dialogBuilderPin.create();
                    alertDialogPaie.setCancelable(true);
                    alertDialogPaie.show();

                    // The dots mirror the digits typed, and setPinLength(6) makes onComplete fire
                    // once six digits are entered.
                    pinLockView.attachIndicatorDots(indicatorDots);
                    pinLockView.setPinLength(6);

                    pinLockView.setPinLockListener(new PinLockListener() {

                        @Override
                        public void onComplete(String s) {
                            Log.d("Utils", "lock code entered");
                            // The view is cleared before the check, so after a wrong PIN the dots
                            // are empty for another try while the PIN dialog stays open.
                            pinLockView.resetPinLockView();
                            try {
                                // The PIN is compared with the stored user value before any
                                // request is made; a mismatch only shows a toast.
                                if (s.equals(Utils.getUser_mdp())) {
                                    // Start Webservice
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.show();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.show();
                                    }

                                    // The transfer sends the total as the amount and the fees
                                    // separately. The recipient is the supplier contact of the
                                    // current sub-service, and the tag ID goes in the transaction
                                    // details.
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("transaction_montant", mtttc);
                                    params.put("transaction_frais", frais);
                                    params.put("sous_service_id", Utils.sous_service.Id_sous_service);
                                    params.put("trans_type", "C");
                                    params.put("id_client", Utils.user_data.client_id);
                                    params.put("trans_type_recepteur", "F");
                                    params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                                    params.put("trans_dss_id", "");
                                    params.put("trans_details", ed_numCardFct.getText().toString());
                                    params.put("client_contact", Utils.user_data.client_contact);

                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.show();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.show();
                                    }
                                    // Posts the payment. This reply uses an integer success flag
                                    // and a msg key instead of status and message.
                                    Utils.api_call(getContext(), "https://internal.api.example/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {
                                        @Override
                                        public void OnSuccess(String resultPaiement) {
                                            try {
                                                // The PIN dialog closes as soon as a reply arrives,
                                                // before it is parsed, whatever the outcome.
                                                alertDialogPaie.dismiss();
                                                Log.e("TranspRech", "resultPaiement: " + resultPaiement);
                                                JSONObject jsonobject = new JSONObject(resultPaiement);
                                                if (jsonobject.getInt("success") == 1) {
                                                    String refClient = jsonobject.getString("data");

                                                    if (getActivity() != null) {
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    } else if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                    }

                                                    // The transfer reference returned in data becomes
                                                    // REF_ACTION, mtht becomes RELOAD_AMOUNT and the
                                                    // client's contact becomes REF_CLIENT. The card
                                                    // fields are read back from the views filled by the
                                                    // lookup.
                                                    PostSubscriptionReload(product, tv_numid.getText().toString(), tv_sub_id.getText().toString(), ed_numCardFct.getText().toString(), tv_soldeHKB.getText().toString(), mtht, Utils.user_data.client_contact, jsonobject.getString("data"), mtttc, frais);

                                                } else {
                                                    // A refused transfer shows the server's msg and
                                                    // stops; no reload is sent.
                                                    Toast.makeText(getContext(), jsonobject.getString("msg"), Toast.LENGTH_LONG).show();
                                                    if (getActivity() != null) {
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    } else if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                // An unparseable payment reply shows the generic
                                                // error and sends no reload.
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
                                        public void OnError(String error) {
                                            // On a transport error the progress dialog closes; the
                                            // PIN dialog stays open.
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            } else if (getContext() != null) {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                        }
                                    });

                                } else
                                    Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                // Any other exception raised while handling the PIN is only
                                // logged.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onEmpty() {
                        }

                        @Override
                        public void onPinChange() {
                        }

                    });
                } else {
                    // When neither balance covers the total, no PIN dialog is opened.
                    Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                }

                // Runs in both branches. The PIN dialog, when opened, is a separate dialog and
                // stays up.
                alertDialog.dismiss();

            }
        });

        // Refusing only closes the recap; no request is made.
        btn_refuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
