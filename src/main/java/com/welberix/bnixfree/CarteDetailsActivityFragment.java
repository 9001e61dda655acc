/*
 * Shows one card or bank account passed in through the fragment arguments and runs recharges
 * between it and the user's wallet, with the argument val choosing the mode ("carteBni", "cptebq"
 * or "carte") that most later branches test. When the view is created it fetches versbfree and
 * versbni, two account numbers that the balance screen and most payment steps then read from
 * fields. A recharge runs through a chain of dialogs. The amount dialog writes mtRecharge and
 * reference, the recap dialog checks the limit into plafond, a six-digit PIN pad posts to
 * Utils.verifPaie, and a verified PIN leads to doTransfer or doRecharge. For cards these continue
 * into rechargerCompte or setTransfert. The steps share the alertDialog and alertDialogPaie fields
 * and the host MainActivity's progressDialog, so later steps close dialogs that earlier ones
 * opened.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.google.gson.Gson;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.Sous_service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recharge flow keeps its state in public fields. Methods read mtRecharge, reference, plafond,
 * versbfree and versbni from them at call time, so they get whatever the latest dialog or server
 * reply wrote there.
 */
public class CarteDetailsActivityFragment extends Fragment {

    public TextView tv_rechg_bni, tv_rechg_bniFR, tv_title_transfert, tv_num, tv_date_validite, tv_libCarte;
    public LinearLayout ll_rechargeCarte, ll_rechargeCpte, ll_transactRecentes, ll_solde;
    public ImageButton ibBack;
    /**
     * showRechargeDialog, showRecapDialog and showOtpDialog all reassign alertDialog, so it points
     * at whichever of them opened last, which in the recharge flow is the recap. alertDialogPaie
     * holds the latest PIN pad. It is closed when a card transfer reply arrives or when
     * verification ends the attempts.
     */
    public AlertDialog alertDialog, alertDialogPaie;

    public Button bt_supprimer;
    public Switch switch1;

    /**
     * val picks the mode. versbfree and versbni are filled by the parameters request. mtRecharge
     * and reference are set when the amount dialog is validated. plafond starts at "0", is
     * replaced by the limit check in showRecapDialog, and is posted with every PIN verification.
     * number is read from the arguments only in "cptebq" mode and is posted by the OTP requests.
     */
    public String pinId, rib, id_carte, lib_card, masked_pan, expire_date, num_compte, client_id, val,
            versbfree, versbni, mtRecharge, reference, plafond, number;

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity, or this cast throws ClassCastException before
        // super.onAttach runs. myContext is kept for the back button, which pops the host's back
        // stack through it.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }
    public FragmentActivity myContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because a fragment returns its view and the framework adds it to
        // container; attaching here would add it twice.
        final View view = inflater.inflate(R.layout.fragment_carte_details, container, false);

        ll_rechargeCarte = view.findViewById(R.id.ll_rechargeCarte);
        ll_rechargeCpte = view.findViewById(R.id.ll_rechargeCpte);
        ll_transactRecentes = view.findViewById(R.id.ll_transactRecentes);
        ll_solde = view.findViewById(R.id.ll_solde);
        ibBack = view.findViewById(R.id.ibBack);
        bt_supprimer = view.findViewById(R.id.bt_supprimer);
        ImageView imgLogoBq = view.findViewById(R.id.img_logo_bq);
        switch1 = view.findViewById(R.id.switch1);
        TextView textView = view.findViewById(R.id.textView);
        tv_rechg_bniFR = view.findViewById(R.id.tv_rechg_bniFR);
        tv_rechg_bni = view.findViewById(R.id.tv_rechg_bni);
        tv_title_transfert = view.findViewById(R.id.tv_title_transfert);
        tv_num = view.findViewById(R.id.tv_num);
        tv_date_validite = view.findViewById(R.id.tv_date_validite);
        tv_libCarte = view.findViewById(R.id.tv_libCarte);



        // All six views share mEventListener, which switches on the view id. The switch has no
        // case of its own and falls through to default.
        ibBack.setOnClickListener(mEventListener);
        ll_rechargeCarte.setOnClickListener(mEventListener);
        ll_rechargeCpte.setOnClickListener(mEventListener);
        ll_transactRecentes.setOnClickListener(mEventListener);
        ll_solde.setOnClickListener(mEventListener);
        switch1.setOnClickListener(mEventListener);

        // Without arguments every field read below stays null, and the later val.equals calls need
        // val to be set.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            lib_card = bundle.getString("lib_card");
            masked_pan = bundle.getString("masked_pan");
            expire_date = bundle.getString("expire_date");
            num_compte = bundle.getString("num_compte");
            client_id = bundle.getString("client_id");
            id_carte = bundle.getString("id_carte");
            rib = bundle.getString("rib");
            String imUrl = bundle.getString("imUrl");
            val = bundle.getString("val");
            // plafond is "0" until showRecapDialog's limit check answers with success 1.
            plafond = "0";

            // code1 and code4 are only computed and logged. substring(21, 25) needs num_compte to
            // hold at least 25 characters. A shorter or null value throws here, outside any try.
            if (val.equals("carteBni")){

                String code1 = num_compte.substring(0, 9);
                String code4 = num_compte.substring(21, 25);
                Log.i("CarteDetails", "code4: " + code4);
            } else if (val.equals("cptebq")){
                // number stays null in the other modes. sendOtp and the OTP check both post it
                // under the key "number".
                number = bundle.getString("number");
                Log.i("CarteDetFragment", "number: " + number);
            }

        }

        tv_libCarte.setText(lib_card);
        tv_date_validite.setText(expire_date);
        tv_num.setText(num_compte);
        // setOnClickListener made the switch clickable when it ran above. This call must come
        // after it so that taps on the switch do not reach the listener.
        switch1.setClickable(false);


        // For an account the title, delete button, row labels and switch text are replaced, and
        // the recent-transactions row is made visible regardless of the layout's default.
        if (val.equals("cptebq")){

            ll_transactRecentes.setVisibility(View.VISIBLE);
            tv_title_transfert.setText("Details compte");
            bt_supprimer.setText("SUPPRIMER MON COMPTE");
            tv_rechg_bniFR.setText("Recharger mon compte B.FREE");
            tv_rechg_bni.setText("Recharger mon compte BNI");
            switch1.setText("Verrouiller mon compte");
            tv_num.setText(num_compte);
        }

        // A plain "carte" hides the balance and transactions rows. mEventListener has no "carte"
        // branch for the two recharge rows either, so taps on them do nothing in this mode.
        if (val.equals("carte")){
            tv_num.setText(num_compte);
            ll_solde.setVisibility(View.GONE);
            ll_transactRecentes.setVisibility(View.GONE);
            bt_supprimer.setText("SUPPRIMER MA CARTE");
        }



        // The delete button asks for confirmation, then deletes the card
        // (DeleteCardConfirmListener) or the account ($20).
        bt_supprimer.setOnClickListener(new DeleteClickListener(this));


        // Fetches versbfree and versbni once per view creation. The surrounding try swallows any
        // exception raised while the request is set up, for example a ClassCastException when the
        // host is not a MainActivity, and the fields then keep their earlier values.
        try {
            Map<String, String> data = new HashMap<String, String>();
            data.put("", "");
            data.put("", "");

            String url = "https://internal.api.example/v4-003/recup_parameters.php";
            Log.i("RechargementFragment", "rechargerCard: " + data);
            // The progress dialog belongs to the host MainActivity. It is reached through
            // getActivity(), or through getContext() cast to MainActivity when getActivity() is
            // null, and it is skipped when there is no context. Most requests below repeat this
            // pattern before sending and after their reply.
            if (getContext() != null) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.show();
                } else {
                    ((MainActivity) getContext()).progressDialog.show();
                }
            }

            // The reply reaches the callback below. The success path, the JSON parse failure path
            // and the error path all dismiss the progress dialog shown above.
            Utils.api_call(getContext(), url, 0, data, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {

                    try {

                        Log.i("carteDetailsFragment", "result recup parameters: " + response);
                        // The JSONObject is not read afterwards. Its constructor throws
                        // JSONException when the body is not a JSON object, which sends control to
                        // the catch that closes the progress dialog.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONParameters parameters = new Gson().fromJson(response, JSONParameters.class);
                        // Only the first element of data is read. When success is not 1, versbfree
                        // and versbni keep their previous values, which are null on a new
                        // fragment, and are then bundled or posted as they are.
                        if (parameters.success == 1) {
                            JSONParameters.Data data = parameters.data.get(0);

                            versbfree = data.versbfree;
                            versbni = data.versbni;

                        }
                        if (getContext() != null) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (getContext() != null) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }

                    }

                }

                @Override
                public void OnError(String response) {
                    if (getContext() != null) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }

        return view;
    }

    /**
     * Routes taps from the back button and the four menu rows. Each recharge row opens
     * showRechargeDialog with the letter "T" or "R", and the same row maps to opposite letters in
     * the two modes.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ibBack:
                    // With flags 0, every entry above the one tagged "CartesActivityFragment" is
                    // popped and that entry itself stays; POP_BACK_STACK_INCLUSIVE would remove it
                    // too. If no entry carries the tag, nothing is popped.
                    myContext.getSupportFragmentManager().popBackStackImmediate ("CartesActivityFragment", 0);
                    break;

                case R.id.ll_rechargeCarte:

                    // In "carteBni" mode this row opens type "T", which ends in setTransfert
                    // crediting the card. In "cptebq" mode it opens "R", where the account pays
                    // the wallet.
                    if (val.equals("carteBni")) {
                        showRechargeDialog(getContext(), "T");
                        Log.i("RechargementFragment", "wallet To Card BNIFIC");
                    } else if (val.equals("cptebq")){
                        showRechargeDialog(getContext(), "R");
                        Log.i("RechargementFragment", "Compte Bank To Wallet");
                    }
                    break;

                case R.id.ll_rechargeCpte:

                    // The other recharge row mirrors the one above. "carteBni" gets "R", so the
                    // card pays the wallet, and "cptebq" gets "T", so num_compte is the credited
                    // side of a transfer.
                    if (val.equals("carteBni")) {
                        showRechargeDialog(getContext(), "R");
                        Log.i("RechargementFragment", "Card BNIFIC To Wallet");
                    } else if (val.equals("cptebq")){
                        showRechargeDialog(getContext(), "T");
                        Log.i("RechargementFragment", "wallet To Compte Bank");
                    }
                    break;

                case R.id.ll_transactRecentes:

                    Bundle bundle3 = new Bundle();
                    // fragment3 is set only in the two modes below, and this row is hidden in
                    // "carte" mode. Both fragment classes are pushed under one shared back-stack
                    // tag.
                    Fragment fragment3 = null;

                    if (val.equals("carteBni")) {
                        fragment3 = new DetailsBNIFICFragment();
                        // The card details screen gets the customer id from Utils.custumerId under
                        // the key "rib", not the rib argument of this fragment.
                        bundle3.putString("rib", Utils.custumerId);

                    } else if (val.equals("cptebq")){
                        fragment3 = new DetailsCompteBanqueFragment();
                        bundle3.putString("num_compte", num_compte);
                    }

                    fragment3.setArguments(bundle3);
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment3, getActivity(), "DetailsBNIFICFragment", Utils.AnimationType.SLIDE_DOWN);

                    break;

                case R.id.ll_solde:

                    // Both modes fill the same eight keys and differ only in the rib value
                    // (Utils.custumerId or client_id) and in lastdigits.
                    Fragment fragment4 = new SoldeFragment();
                    Bundle bundle4 = new Bundle();
                    String lastdigits = "";

                    if (val.equals("carteBni")) {

                        // lastdigits is characters 21 to 24 of num_compte, so for a 25-character
                        // value it is the final four. This needs at least 25 characters, the same
                        // as in onCreateView.
                        lastdigits = num_compte.substring(21, 25);
                        bundle4.putString("rib", Utils.custumerId);
                        bundle4.putString("libCard", lib_card);
                        bundle4.putString("lastdigits", lastdigits);
                        bundle4.putString("num_compte", num_compte);
                        bundle4.putString("val", val);
                        bundle4.putString("client_id", client_id);
                        // versbfree and versbni go into the bundle as they stand, so they are null
                        // here when the parameters request has not succeeded yet.
                        bundle4.putString("versbfree", versbfree);
                        bundle4.putString("versbni", versbni);


                    } else if (val.equals("cptebq")){

                        bundle4.putString("rib", client_id);
                        bundle4.putString("libCard", lib_card);
                        bundle4.putString("lastdigits", "");
                        bundle4.putString("num_compte", num_compte);
                        bundle4.putString("val", val);
                        bundle4.putString("client_id", client_id);
                        bundle4.putString("versbfree", versbfree);
                        bundle4.putString("versbni", versbni);
                    }

                    fragment4.setArguments(bundle4);
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment4, getActivity(), "SoldeFragment", Utils.AnimationType.SLIDE_DOWN);

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Posts a bank transfer of montant from compteD to compteC for user, with referencePending as
     * the numtransaction. montantTotal and frais are not posted; they are passed on to whatever
     * handles the reply. The PIN pads call this once the PIN is verified.
     */
    public void doTransfer(String compteD, String compteC, String montant, String user, String referencePending, String montantTotal, String frais) {

        try {

            if (getContext() != null) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.show();
                } else {
                    ((MainActivity) getContext()).progressDialog.show();
                }
            }
            Map<String, String> data = new HashMap<String, String>();
            data.put("compted", compteD);
            data.put("comptec", compteC);
            data.put("montantd", montant);
            data.put("libelle", "Rechargementducomptebanquaire");
            data.put("client", user);
            data.put("numtransaction", referencePending);

            // The progress dialog shown above is not closed here on the card path's success.
            // rechargerCompte shows it again and its own callbacks close it.
            String url = "https://bank.api.example/index.php/ws_v2/Bank/doTransfer";

            Log.i("CarteDetailFragment", "param doTransfer: " + data);
            // For an account the bank transfer is the whole operation, its reply handled by
            // AccountTransferResponseCallback; for a card the card is then debited.
            Utils.api_call(getContext(), url, 1, data, val.equals("cptebq") ? new AccountTransferResponseCallback(this, montant, montantTotal, frais) : new Utils.ResponseCallback() {
                // This inline callback runs only outside "cptebq" mode. Its first step closes the
                // PIN pad, before the body is even parsed.
                @Override
                public void OnSuccess(String response) {

                    try {
                        alertDialogPaie.dismiss();

                        Log.i("CarteDetailFragment", "result doTransfer: " + response);
                        JSONObject json = new JSONObject(response);

                        // success is read as a JSON boolean here. org.json's getBoolean also
                        // accepts the strings "true" and "false", but a number such as 1 throws
                        // JSONException and lands in the catch below.
                        if (json.getBoolean("success")) {
                            // rechargerCompte takes (refPending, montantPaie, last4digits,
                            // mtTotal, frais): the card's last four digits and the amount.
                            rechargerCompte(referencePending, montantTotal, Utils.lastdigits, montantTotal, frais);

                        } else {
                            // On refusal the progress dialog closes, the server's libcode is
                            // toasted and handed to CancelFragment as msg, and alertDialog, which
                            // is normally the recap, is dismissed.
                            if (getContext() != null) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }
                            // If the body has no libcode, getString throws here, after the
                            // progress dialog is already closed, and the catch shows the
                            // pending-processing toast instead of the cancel screen.
                            Toast.makeText(getContext(), json.getString("libcode"), Toast.LENGTH_SHORT).show();
                            Fragment fragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", json.getString("libcode"));
                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        // Any body that fails to parse, or lacks success, ends here with the
                        // pending-processing toast, and the screen does not change.
                        Toast.makeText(getContext(), "Votre demande est en cours de traitement", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void OnError(String response) {
                    // A transport error closes only the progress dialog. The PIN pad and the recap
                    // stay on screen.
                    if (getContext() != null) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same request shape as doTransfer on a different endpoint. The amount posted as
     * montantd is mt, and montant is not sent at all. The shown callers pass "0" for montant and
     * the field mtRecharge for mt. For a card, the reply then leads to setTransfert.
     */
    public void doRecharge(String compteD, String compteC, String montant, String user, String referencePending, String mt, String frais) {

        try {

            if (getContext() != null) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.show();
                } else {
                    ((MainActivity) getContext()).progressDialog.show();
                }
            }

            Map<String, String> data = new HashMap<String, String>();
            data.put("compted", compteD);
            data.put("comptec", compteC);
            // montantd comes from mt, so a recharge of 5000 posts montantd "5000" even though the
            // montant argument is "0".
            data.put("montantd", mt);
            data.put("libelle", "Rechargement du compte B.Free");
            data.put("client", user);
            data.put("numtransaction", referencePending);

            String url = "https://bank.api.example/index.php/ws_v2/Bank/doRecharge";

            Log.i("CarteDetailFragment", "param doTransfer: " + data);
            // For an account the bank move is the whole operation, its reply handled by
            // AccountRechargeResponseCallback; for a card the card is then credited.
            Utils.api_call(getContext(), url, 1, data, val.equals("cptebq") ? new AccountRechargeResponseCallback(this, mt, referencePending, mt, frais) : new Utils.ResponseCallback() {
                // Card path only. The PIN pad is closed first, and a true success moves on to
                // setTransfert, which credits the card with mt.
                @Override
                public void OnSuccess(String response) {

                    try {
                        alertDialogPaie.dismiss();

                        Log.i("CarteDetailFragment", "result doTransfer: " + response);
                        JSONObject json = new JSONObject(response);

                        // success must be a JSON boolean, the same as in doTransfer. Any other
                        // type throws into the catch below.
                        if (json.getBoolean("success")) {

                            // setTransfert takes (refPending, montantPaie, last4digits, mtTotal,
                            // frais): the card's last four digits and the amount.
                            setTransfert(referencePending, mt, Utils.lastdigits, mt, frais);

                        } else {
                            // The refusal path mirrors doTransfer. The progress dialog closes,
                            // libcode is toasted and shown in CancelFragment, and alertDialog is
                            // dismissed.
                            if (getContext() != null) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }
                            Toast.makeText(getContext(), json.getString("libcode"), Toast.LENGTH_SHORT).show();
                            Fragment fragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", json.getString("libcode"));
                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        // A reply that does not parse only toasts that the request is being
                        // processed, and no screen change follows.
                        Toast.makeText(getContext(), "Votre demande est en cours de traitement", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void OnError(String response) {
                    // On error only the progress dialog closes. The PIN pad was not touched, so it
                    // stays open.
                    if (getContext() != null) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Four one-character fields collect the code. referencePending, mt and frais are not used in
     * this dialog; they are carried on to showPinDialog once the code checks out. sendOtp opens
     * this dialog again after each resend.
     */
    public void showOtpDialog(final Context context, String referencePending, String mt, String frais){

        // The null parent means the root's layout params from the XML are ignored. The dialog
        // window then sizes the view itself.
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_otp, null);
        final EditText etCode1 = dialogView.findViewById(R.id.etCode1);
        final EditText etCode2 = dialogView.findViewById(R.id.etCode2);
        final EditText etCode3 = dialogView.findViewById(R.id.etCode3);
        final EditText etCode4 = dialogView.findViewById(R.id.etCode4);
        final TextView tv_resendOtp = dialogView.findViewById(R.id.tv_resendOtp);
        final Button bt_next = dialogView.findViewById(R.id.bt_next);

        AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(context);
        dlgbuilder.setView(dialogView);
        // The OTP dialog takes over alertDialog, so a later dismiss of alertDialog closes this
        // dialog and not the one that was held there before.
        alertDialog = dlgbuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        // Auto-advance works like this: once a field holds exactly one character, the next field
        // is cleared and focused. Typing 1, 2, 3 walks the focus from etCode1 to etCode4. Deleting
        // a character does not move the focus back.
        etCode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // A second character in the same field makes the length 2, so the advance is
                // skipped and the focus stays put.
                if (s.length() == 1){

                    // The next field is cleared before it takes focus, so retyping a code
                    // overwrites the old digit instead of sitting beside it.
                    etCode2.setText("");
                    focusField(etCode2);
                }
            }
        });

        etCode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The same rule one step further: a single character here clears etCode3 and moves
                // the focus to it.
                if (s.length() == 1){

                    etCode3.setText("");
                    focusField(etCode3);
                }

            }
        });

        etCode3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The last watcher moves the focus to etCode4. etCode4 has no watcher of its own,
                // so the focus stays there once it is filled.
                if (s.length() == 1){

                    etCode4.setText("");
                    focusField(etCode4);
                }
            }
        });

        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fields are checked in order, and only the first empty one gets the error and
                // the focus. With fields 2 and 4 both empty, only field 2 is marked.
                if (etCode1.getText().toString().equals("")){
                    etCode1.setError("Veuillez entrer le code de vérification");
                    etCode1.requestFocus();

                } else if (etCode2.getText().toString().equals("")){
                    etCode2.setError("Veuillez entrer le code de vérification");
                    etCode2.requestFocus();

                } else if (etCode3.getText().toString().equals("")){
                    etCode3.setError("Veuillez entrer le code de vérification");
                    etCode3.requestFocus();

                } else if (etCode4.getText().toString().equals("")){
                    etCode4.setError("Veuillez entrer le code de vérification");
                    etCode4.requestFocus();
                } else {

                    String code1 = etCode1.getText().toString();
                    String code2 = etCode2.getText().toString();
                    String code3 = etCode3.getText().toString();
                    String code4 = etCode4.getText().toString();

                    // The parts are joined in field order, so 4, 7, 0 and 2 give "4702". The code
                    // is appended to Utils.checkOtp to form the URL, while number travels in the
                    // posted map.
                    String codeVerif = code1+code2+code3+code4;

                    final HashMap<String, String> data = new HashMap<>();
                    data.put("number", number);

                    String url = Utils.checkOtp+codeVerif;
                    Log.i("ConfirmActivity", "param verif otp: " + data);
                    // No progress dialog is shown for this check, and OnError is empty, so a
                    // transport failure leaves the dialog as it is with no message.
                    Utils.api_call(getContext(), url, 1, data, new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String response) {
                            Log.i("CarteDetailFragment", "result verif otp: " + response);

                            try {
                                JSONObject object = new JSONObject(response);

                                // success is read as an int here. On 1 the OTP dialog closes and a
                                // PIN pad opens. The three carried values arrive in showPinDialog
                                // as compteD, compteC and user and are posted as compted, comptec
                                // and client. Any other value keeps the dialog open and toasts the
                                // server's msg.
                                if (object.getInt("success") == 1) {
                                    alertDialog.dismiss();
                                    showPinDialog(getContext(), referencePending, mt, frais);
                                } else {
                                    Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                            }

                        }

                        @Override
                        public void OnError(String response) {
                        }
                    });
                }

            }
        });

        // Resending first closes this dialog, and sendOtp opens a fresh one on success. The three
        // literals passed here replace the carried values, so a later showPinDialog posts compted
        // "", comptec "" and client "printemps".
        tv_resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                sendOtp("", "", "printemps");

            }
        });
    }

    /**
     * A six-digit PIN pad opened after the OTP check. compteD, compteC and user are posted only
     * for verification. The transfer that follows takes its accounts, amount, reference and client
     * from the fields mtRecharge, reference, rib, versbfree and versbni.
     */
    public void showPinDialog(final Context context, String compteD, String compteC, String user){

        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        IndicatorDots indicatorDots = dialogView.findViewById(R.id.indicator_dotsD);
        PinLockView pinLockView = dialogView.findViewById(R.id.pin_lock_viewD);

        AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(context);
        dlgbuilder.setView(dialogView);
        // alertDialogPaie is replaced by this pad. A pad opened earlier is no longer reachable by
        // the dismiss calls in the handlers below.
        alertDialogPaie = dlgbuilder.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();

        pinLockView.mIndicatorDots = indicatorDots;
        // The indicator dots are linked by assigning the view's field directly. setPinLength(6)
        // makes onComplete fire as soon as the sixth digit is entered.
        pinLockView.setPinLength(6);

        final String finalCompteD = compteD;
        final String finalCompteC = compteC;
        final String finalUser = user;
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {

                try {
                    // plafond is read when the PIN completes, not when the pad opens. It holds the
                    // limit if the recap's check has answered by then, and "0" otherwise. mtp and
                    // moyen go empty, and type is Utils.Transfert_Bq.
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("serveruri", Utils.server_url);
                    data.put("plafond", plafond);
                    data.put("compted", finalCompteD);
                    data.put("comptec", finalCompteC);
                    data.put("client", finalUser);
                    data.put("pin", pin);
                    data.put("mtp", "");
                    data.put("moyen", "");
                    data.put("type", Utils.Transfert_Bq);

                    String url = Utils.verifPaie;
                    // This variant tries getActivity() first and falls back to getContext(),
                    // without the outer getContext() check used elsewhere in the class.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.show();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.show();
                    }
                    Utils.api_call(getContext(), url, 1, data, new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String response) {

                            try {
                                Gson gson = new Gson();
                                StatusCode jsonObject = gson.fromJson(response, StatusCode.class);
                                // Both parsers read the same body. The Gson object supplies
                                // lastFausse and status, and the JSONObject supplies success. As in
                                // the other PIN dialogs, any Exception is caught here.
                                JSONObject object = new JSONObject(response);
                                // The mode chooses the accounts: "carteBni" transfers with compteD
                                // "104" to versbfree, and "cptebq" from versbfree to versbni. Both
                                // use mtRecharge as amount and total, reference as the
                                // numtransaction, rib as the client and "0" as frais. In "carte"
                                // mode no transfer starts.
                                if (object.getInt("success") == 1) {

                                    if (val.equals("carteBni")){
                                        doTransfer("104", versbfree, mtRecharge, rib, reference, mtRecharge, "0");
                                    } else if (val.equals("cptebq")){
                                        doTransfer(versbfree, versbni, mtRecharge, rib, reference, mtRecharge, "0");
                                    }

                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                } else {
                                    // On refusal the progress dialog closes first, and lastFausse
                                    // then decides whether the pad stays open.
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }

                                    // lastFausse "last" closes the pad with a one-attempt warning.
                                    // "ok" with a false status closes it with the lockout message.
                                    // Any other value keeps the pad for another try. A reply
                                    // without lastFausse makes equals throw NullPointerException,
                                    // which the catch below swallows.
                                    if (jsonObject.lastFausse.equals("last")) {

                                        alertDialogPaie.dismiss();
                                        Toast.makeText(getContext(), "Attention vous n'avez qu'une seule tentative", Toast.LENGTH_LONG).show();

                                    } else if (jsonObject.lastFausse.equals("ok") && !jsonObject.status) {
                                        alertDialogPaie.dismiss();
                                        Toast.makeText(getContext(), "Votre compte a 3 tentatives consécutives, Veuillez reessayer après quelques minutes.", Toast.LENGTH_LONG).show();

                                    } else {
                                        // In this retry case the pad stays open for another try.
                                        if (getContext() != null) {
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            } else {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                        }
                                    }

                                }
                            } catch (Exception ignore) {
                            }
                        }

                        @Override
                        public void OnError(String response) {
                            // A transport error closes only the progress dialog, and the pad stays
                            // on screen.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception while building or sending the verification also closes the
                    // progress dialog, so the pad is never left under a spinner.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {

            }
        });
    }

    private void focusField(EditText field){
        field.requestFocus();
    }

    /**
     * Six-digit PIN pad for the card-side recharge. The recap calls it with (reference field,
     * mpaiementPrinc, the user's number, frais): moyenPaiement holds the debit account chosen in
     * showRechargeDialog and mtTotal the user, posted as client. The verification payload posts
     * them as compted, comptec and client.
     */
    public void showPinDialogForCardRecharge(Context context, String reference, String moyenPaiement, String mtTotal, String frais) {
        // This pad is built the same way as showPinDialog's: it replaces alertDialogPaie and
        // completes at six digits.
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        IndicatorDots indicatorDots = dialogView.findViewById(R.id.indicator_dotsD);
        PinLockView pinLockView = dialogView.findViewById(R.id.pin_lock_viewD);

        AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(context);
        dlgbuilder.setView(dialogView);
        alertDialogPaie = dlgbuilder.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();

        pinLockView.mIndicatorDots = indicatorDots;
        pinLockView.setPinLength(6);

        final String finalCompteD = reference;
        final String finalCompteC = moyenPaiement;
        final String finalUser = mtTotal;
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {

                try {
                    Map<String, String> data = new HashMap<String, String>();
                    // serveruri is a fixed address here and type is the literal "4", where the
                    // other pads use Utils.server_url and a Utils constant.
                    data.put("serveruri", "https://pay.api.example/");
                    // plafond is read at completion, so a PIN entered before the recap's limit
                    // check answers posts "0".
                    data.put("plafond", plafond);
                    data.put("compted", finalCompteD);
                    data.put("comptec", finalCompteC);
                    data.put("client", finalUser);
                    data.put("pin", pin);
                    data.put("mtp", "");
                    data.put("moyen", "");
                    data.put("type", "4");

                    String url = Utils.verifPaie;
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.show();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.show();
                    }
                    Utils.api_call(getContext(), url, 1, data, new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String response) {

                            try {
                                Gson gson = new Gson();
                                StatusCode jsonObject = gson.fromJson(response, StatusCode.class);
                                // This pad reads success from the Gson StatusCode object, while
                                // showPinDialog reads it through a JSONObject. A missing success
                                // field leaves it at 0, which counts as a refusal.
                                if (jsonObject.success == 1) {

                                    // Inside this listener, reference resolves to the method
                                    // parameter, which shadows the field of the same name.
                                    // doRecharge gets compteD "000000000000000000" (the wallet of
                                    // the card's holder, rib), compteC versbfree, montant "0",
                                    // referencePending the reference and mt mtRecharge.
                                    doRecharge("000000000000000000", versbfree, "0", rib, reference, mtRecharge, frais);

                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }

                                    // Lockout handling matches showPinDialog: "last", or "ok" with
                                    // a false status, closes the pad. Anything else leaves it
                                    // open, and a null lastFausse ends in the swallowed exception.
                                    if (jsonObject.lastFausse.equals("last")) {

                                        alertDialogPaie.dismiss();
                                        Toast.makeText(getContext(), "Attention vous n'avez qu'une seule tentative", Toast.LENGTH_LONG).show();

                                    } else if (jsonObject.lastFausse.equals("ok") && !jsonObject.status) {
                                        alertDialogPaie.dismiss();
                                        Toast.makeText(getContext(), "Votre compte a 3 tentatives consécutives, Veuillez reessayer après quelques minutes.", Toast.LENGTH_LONG).show();

                                    } else {
                                        if (getContext() != null) {
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            } else {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                        }
                                    }

                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void OnError(String response) {
                            // Only the progress dialog closes on error. The pad remains for
                            // another PIN.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    });

                } catch (Exception e) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {

            }
        });
    }

    /**
     * Verifies the PIN, then runs doTransfer from compteD to compteC for user; the amount is the
     * field mtRecharge.
     */
    public void showPinDialogForTransfer(final Context context, String compteD, String compteC, String user, String referencePending) {

        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        IndicatorDots indicatorDots = dialogView.findViewById(R.id.indicator_dotsD);
        PinLockView pinLockView = dialogView.findViewById(R.id.pin_lock_viewD);

        AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(context);
        dlgbuilder.setView(dialogView);
        alertDialogPaie = dlgbuilder.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();

        pinLockView.mIndicatorDots = indicatorDots;
        pinLockView.setPinLength(6);

        // finalRef freezes the reference the recap passed in, so rewriting the reference field
        // later does not change what this pad sends. The amount, in contrast, is read from
        // mtRecharge only when the PIN completes.
        final String finalCompteD = compteD;
        final String finalCompteC = compteC;
        final String finalUser = user;
        final String finalRef = referencePending;
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {

                try {
                    Map<String, String> data = new HashMap<String, String>();
                    // serveruri and type match showPinDialog. comptec carries the credited
                    // account: versbfree on the card path, and num_compte on the account path.
                    data.put("serveruri", Utils.server_url);
                    data.put("plafond", plafond);
                    data.put("compted", finalCompteD);
                    data.put("comptec", finalCompteC);
                    data.put("client", finalUser);
                    data.put("pin", pin);
                    data.put("mtp", "");
                    data.put("moyen", "");
                    data.put("type", Utils.Transfert_Bq);

                    String url = Utils.verifPaie;
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.show();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.show();
                    }
                    Utils.api_call(getContext(), url, 1, data, new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String response) {

                            try {
                                Gson gson = new Gson();
                                StatusCode jsonObject = gson.fromJson(response, StatusCode.class);
                                // success comes from the Gson object, so an absent field reads as
                                // 0 and takes the refusal branch.
                                if (jsonObject.success == 1) {

                                    // The accounts are the ones the recap hands over, and
                                    // mtRecharge comes from the recharge dialog.
                                    doTransfer(finalCompteD, finalCompteC, mtRecharge, finalUser, finalRef, mtRecharge, "0");

                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }

                                    // The same three-way lockout handling as the other pads
                                    // applies here.
                                    if (jsonObject.lastFausse.equals("last")) {

                                        alertDialogPaie.dismiss();
                                        Toast.makeText(getContext(), "Attention vous n'avez qu'une seule tentative", Toast.LENGTH_LONG).show();

                                    } else if (jsonObject.lastFausse.equals("ok") && !jsonObject.status) {
                                        alertDialogPaie.dismiss();
                                        Toast.makeText(getContext(), "Votre compte a 3 tentatives consécutives, Veuillez reessayer après quelques minutes.", Toast.LENGTH_LONG).show();

                                    } else {
                                        if (getContext() != null) {
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            } else {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                        }
                                    }

                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void OnError(String response) {
                            // A transport error leaves the pad open and closes only the progress
                            // dialog.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    });

                } catch (Exception e) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {

            }
        });

    }

    /**
     * PIN pad for the account-side recharge of the wallet. The recap calls it with (num_compte,
     * the user's number, reference field): the account compteD pays the wallet of user.
     */
    public void showPinDialogForRecharge(final Context context, String compteD, String user, String referencePending) {

        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        IndicatorDots indicatorDots = dialogView.findViewById(R.id.indicator_dotsD);
        PinLockView pinLockView = dialogView.findViewById(R.id.pin_lock_viewD);

        AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(context);
        dlgbuilder.setView(dialogView);
        alertDialogPaie = dlgbuilder.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();

        pinLockView.mIndicatorDots = indicatorDots;
        pinLockView.setPinLength(6);

        final String finalCompteD = compteD;
        final String finalUser = user;
        final String finalRef = referencePending;
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {

                try {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("serveruri", Utils.server_url);
                    data.put("plafond", plafond);
                    // Only the debit account goes into the verification. comptec is sent empty and
                    // type is Utils.Recharge.
                    data.put("compted", finalCompteD);
                    data.put("comptec", "");
                    data.put("client", finalUser);
                    data.put("pin", pin);
                    data.put("mtp", "");
                    data.put("moyen", "");
                    data.put("type", Utils.Recharge);

                    String url = Utils.verifPaie;
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.show();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.show();
                    }
                    Utils.api_call(getContext(), url, 1, data, new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String response) {

                            try {
                                Gson gson = new Gson();
                                StatusCode jsonObject = gson.fromJson(response, StatusCode.class);
                                // A success of 1 hands over to doRecharge, which in "cptebq" mode
                                // passes the reply to AccountRechargeResponseCallback.
                                if (jsonObject.success == 1) {

                                    // After a verified PIN the account pays the wallet
                                    // ("000000000000000000"). finalRef is the reference captured
                                    // when the pad opened.
                                    doRecharge(finalCompteD, "000000000000000000", "0", finalUser, finalRef, mtRecharge, "0");

                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }

                                    // The lockout branches are the same as in the other pads. The
                                    // pad closes on "last" or on "ok" with a false status.
                                    if (jsonObject.lastFausse.equals("last")) {

                                        alertDialogPaie.dismiss();
                                        Toast.makeText(getContext(), "Attention vous n'avez qu'une seule tentative", Toast.LENGTH_LONG).show();

                                    } else if (jsonObject.lastFausse.equals("ok") && !jsonObject.status) {
                                        alertDialogPaie.dismiss();
                                        Toast.makeText(getContext(), "Votre compte a 3 tentatives consécutives, Veuillez reessayer après quelques minutes.", Toast.LENGTH_LONG).show();

                                    } else {
                                        if (getContext() != null) {
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            } else {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                        }
                                    }

                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void OnError(String response) {
                            // On error only the progress dialog closes, so the pad stays available
                            // for a retry.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    });

                } catch (Exception e) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {

            }
        });

    }

    /**
     * Asks the OTP endpoint for a new code for number. referencePending, mt and frais are not
     * posted; they are only handed to the OTP dialog opened on success.
     */
    public void sendOtp(String referencePending, String mt, String frais){

        HashMap<String, String> data = new HashMap<>();
        data.put("number", number);

        if (getContext() != null) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else {
                ((MainActivity) getContext()).progressDialog.show();
            }
        }

        String url = "https://otp.api.example/index.php/api/Otp/create/";
        Utils.api_call(getContext(), url, 1, data, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String response) {
                // The body is not inspected. Any reply that reaches OnSuccess shows the "sent"
                // toast and a new OTP dialog.
                if (getContext() != null) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
                Toast.makeText(getContext(), "Le nouveau code a été envoyé", Toast.LENGTH_LONG).show();
                Log.i("ConfirmActivity3", "result resendOtp: " + response);
                showOtpDialog(getContext(), referencePending, mt, frais);
            }

            @Override
            public void OnError(String response) {
                // On error the progress dialog closes and no OTP dialog reopens, since the old one
                // was dismissed before the resend.
                if (getContext() != null) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
                Log.i("ConfirmActivity3", "e: " + response);
            }
        });
    }

    /**
     * The amount dialog for a recharge. val and type choose its title and which sub-service list
     * is fetched, and on validate they choose the debit account handed to the recap. Type "T"
     * credits the card or account, and "R" has it pay the wallet.
     */
    public void showRechargeDialog(Context context, String type){

        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recharge, null);
        final TextView tv_titre_dlg = dialogView.findViewById(R.id.tv_titre_dlg);
        final EditText etMtRecharge = dialogView.findViewById(R.id.et_mtRecharge);
        final Button btn_valider_recharge = dialogView.findViewById(R.id.btn_valider_recharge);

        AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(context);
        dlgbuilder.setView(dialogView);

        if (val.equals("carteBni")){

            if (type.equals("T")){
                tv_titre_dlg.setText("Recharger votre carte BNIFIC");
                // getTransfertSS and getRechargeSS store the matching entry in Utils.sous_service,
                // whose label setTransfert and rechargerCompte put on the success screen. Both
                // requests start before this dialog is built.
                getTransfertSS();
            } else if (type.equals("R")){
                tv_titre_dlg.setText("Recharger votre compte B.Free");
                getRechargeSS();
            }
        } else if (val.equals("cptebq")){

            if (type.equals("T")){
                tv_titre_dlg.setText("Recharger votre carte bancaire");
                getTransfertSS();

            } else if (type.equals("R")){
                tv_titre_dlg.setText("Recharger votre compte B.Free");
                getRechargeSS();
            }
        }

        // alertDialog holds this dialog until showRecapDialog replaces it. The recap receives it
        // as its dialog parameter, so it can still close it.
        alertDialog = dlgbuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        btn_valider_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (val.equals("carteBni")){


                    if (type.equals("T")){

                        // mtRecharge and reference are written to fields before the recap opens,
                        // because the PIN pads and transfer steps read them from there later.
                        mtRecharge = etMtRecharge.getText().toString();
                        // The reference is the client's contact, an underscore, then a 17-digit
                        // stamp in yyyyMMddHHmmssSSS form: four digits for the year, two each for
                        // month, day, hour, minute and second, and three for milliseconds.
                        reference = Utils.user_data.client_contact+"_"+ new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
                        // The debit account is the fixed literal here. It differs from num_compte,
                        // so the recap picks showPinDialogForCardRecharge, and the fee passed on
                        // is "0".
                        showRecapDialog(getContext(), mtRecharge, alertDialog, "carteBni", "000000000000000000", mtRecharge, "0");

                    } else if (type.equals("R")){

                        mtRecharge = etMtRecharge.getText().toString();
                        reference = Utils.user_data.client_contact+"_"+ new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
                        // The card pays the wallet: the card itself is the debit account.
                        showRecapDialog(getContext(), mtRecharge, alertDialog, "carteBni", num_compte, mtRecharge, "0");
                    }

                } else if (val.equals("cptebq")){


                    if (type.equals("T")){

                        mtRecharge = etMtRecharge.getText().toString();
                        reference = Utils.user_data.client_contact+"_"+ new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
                        // versbni is the debit account here. Unless it equals num_compte, the
                        // recap opens showPinDialogForTransfer with num_compte as the credited
                        // side.
                        showRecapDialog(getContext(), mtRecharge, alertDialog, "cptebq", versbni, mtRecharge, "0");

                    } else if (type.equals("R")){

                        mtRecharge = etMtRecharge.getText().toString();
                        reference = Utils.user_data.client_contact+"_"+ new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
                        // The account pays the wallet: the account itself is the debit account.
                        showRecapDialog(getContext(), mtRecharge, alertDialog, "cptebq", num_compte, mtRecharge, "0");
                    }
                }

            }
        });
    }

    /**
     * The recap before payment. It shows the details and amounts, starts the limit check that
     * fills plafond, and routes the pay button to one of the PIN pads. dialog is the amount
     * dialog.
     */
    public void showRecapDialog(Context context, String montant, Dialog dialog, String type, String mpaiementPrinc, String mtTotal, String frais) {

        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recap_assur, null);
        TextView textView = dialogView.findViewById(R.id.textView);
        TextView tvRecapNumP = dialogView.findViewById(R.id.tv_recapNumP);
        TextView tv_nomRecapPrdt = dialogView.findViewById(R.id.tv_nomRecapPrdt);
        TextView tv_nomRecapQtce = dialogView.findViewById(R.id.tv_nomRecapQtce);
        TextView tv_recapMt = dialogView.findViewById(R.id.tv_recapMt);
        TextView tv_nomRec = dialogView.findViewById(R.id.tv_nomRec);
        TextView tv_numRec = dialogView.findViewById(R.id.tv_numRec);
        TextView tv_text1 = dialogView.findViewById(R.id.tv_text1);
        TextView tv_text2 = dialogView.findViewById(R.id.tv_text2);
        TextView tv_text3 = dialogView.findViewById(R.id.tv_text3);
        TextView tv_user = dialogView.findViewById(R.id.tv_user);
        TextView tv_resultFrais = dialogView.findViewById(R.id.tv_resultFrais);
        TextView tv_resultMtTotal = dialogView.findViewById(R.id.tv_resultMtTotal);
        Button btn_Recap_payer = dialogView.findViewById(R.id.btn_Recap_payer);
        Button btn_refuser = dialogView.findViewById(R.id.btn_refuser);
        LinearLayout ln_code = dialogView.findViewById(R.id.ln_code);

        AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(context);
        dlgbuilder.setView(dialogView);
        // The recap takes over alertDialog, which the later success and failure handlers of the
        // transfer and card calls dismiss.
        alertDialog = dlgbuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        // Labels follow type. The card types show lib_card and masked_pan, while "cptebq" shows
        // the user's contact and num_compte. Any other type keeps the layout's own texts.
        if (type.equals("carte") || type.equals("carteBni")){
            tv_text1.setText("Nom de la carte:");
            tv_text2.setText("Numéro de la carte:");
            tvRecapNumP.setText(lib_card);
            tv_nomRecapPrdt.setText(masked_pan);

        } else if (type.equals("cptebq")){
            tv_text1.setText("Mobile B.Free:");
            tv_text2.setText("Compte BNI:");
            tvRecapNumP.setText(Utils.user_data.client_contact);
            tv_nomRecapPrdt.setText(num_compte);
        }
        ln_code.setVisibility(View.GONE);
        textView.setText("Confirmation du rechargement:");
        tv_user.setText("Rechargé par:");
        tv_text3.setVisibility(View.GONE);
        tv_nomRecapQtce.setVisibility(View.GONE);
        tv_recapMt.setText(montant);
        tv_nomRec.setText(Utils.user_data.client_name+" "+ Utils.user_data.client_prenom);
        tv_numRec.setText(Utils.user_data.client_contact);
        // frais and mtTotal are shown exactly as given. The amount dialog passes "0" and the
        // amount, so an amount of 5000 shows fees 0 and total 5000.
        tv_resultFrais.setText(frais);
        tv_resultMtTotal.setText(mtTotal);

        Map<String, String> param = new HashMap<>();
        param.put("mobile", Utils.user_data.client_contact);
        param.put("montant", String.valueOf(mtTotal));
        // plafond is reset before the check, so a pay tap before the reply arrives leads the PIN
        // pad to post "0" as the limit.
        plafond = "0";

        String url = "https://internal.api.example/v4-003/plafondVerif.php";
        Log.i("param", "verifPlafond: " + param);

        if (getContext() != null) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else {
                ((MainActivity) getContext()).progressDialog.show();
            }
        }
        Utils.api_call(getContext(), url, 1, param, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String response) {

                try {

                    Gson gson = new Gson();
                    StatusCodeAPlafond statusC = gson.fromJson(response, StatusCodeAPlafond.class);

                    // On success 1 the limit replaces plafond, and the early return skips the
                    // second dismiss below. Otherwise the server's msg is toasted and the recap
                    // stays open. Parse exceptions are swallowed without closing the progress
                    // dialog.
                    if (statusC.success == 1){
                        plafond = statusC.plafond;

                        if (getContext() != null) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                        return;
                    } else {
                        Toast.makeText(getContext(), statusC.msg, Toast.LENGTH_LONG).show();
                    }


                    if (getContext() != null) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void OnError(String response) {

                // A transport error leaves plafond at "0" and the recap open, with only the
                // progress dialog closed.
                if (getContext() != null) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }
        });


        // Paying opens the PIN pad that fits type and direction and closes the recharge dialog
        // passed in as dialog. The debit account tells the direction: the card or account itself
        // (num_compte) pays the wallet, else the wallet pays it. For a card paying the wallet the
        // bank moves the amount from the cards' account (versbni) to B.Free's (versbfree) and the
        // card then pays the wallet. The recap itself stays as alertDialog until a success or
        // failure handler dismisses it. Any type other than the three below does nothing on tap.
        btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               if (type.equals("carte") || type.equals("carteBni")){

                   // Worked for "carteBni": "R" passes num_compte, which matches, so
                   // showPinDialogForTransfer runs doTransfer from versbni to versbfree, and
                   // doTransfer then calls rechargerCompte. "T" passes the fixed literal, so
                   // showPinDialogForCardRecharge leads to doRecharge and then setTransfert.
                   if (num_compte.equals(mpaiementPrinc)) {
                       showPinDialogForTransfer(getContext(), versbni, versbfree, Utils.user_data.client_contact, reference);
                   } else {
                       showPinDialogForCardRecharge(getContext(), reference, mpaiementPrinc, Utils.user_data.client_contact, frais);
                   }
                   dialog.dismiss();

               } else if (type.equals("cptebq")){

                   // Worked for "cptebq": "R" passes num_compte, so showPinDialogForRecharge has
                   // doRecharge debit num_compte. "T" passes versbni, so showPinDialogForTransfer
                   // credits num_compte through doTransfer. In this mode both replies go to the
                   // account callbacks.
                   if (num_compte.equals(mpaiementPrinc)) {
                       showPinDialogForRecharge(getContext(), num_compte, Utils.user_data.client_contact, reference);
                   } else {
                       showPinDialogForTransfer(getContext(), "000000000000000000", num_compte, Utils.user_data.client_contact, reference);
                   }
                   dialog.dismiss();

               }
            }
        });

        btn_refuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refusing closes only the recap. The amount dialog behind it stays open, so a new
                // amount can be entered.
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Credits the card from the wallet (type "WalletToCard", currency XOF), sending last4digits
     * and amount as given. From doRecharge these are the card's last digits and mt. A true status opens
     * SuccessActivityFragment; a false one opens CancelFragment with the server's message.
     */
    public void setTransfert(String refPending, String montantPaie, String last4digits, String mtTotal, String frais){

        try {

            // customerid comes from Utils.custumerId, amount from montantPaie and trans_reference
            // from refPending. The currency and memo are fixed.
            Map<String, String> data = new HashMap<String, String>();
            data.put("customerid", Utils.custumerId);
            data.put("last4digits", last4digits);
            data.put("amount", montantPaie);
            data.put("currency", "XOF");
            data.put("type", "WalletToCard");
            data.put("memo", "Rechargement depuis B.Free");
            data.put("trans_reference", refPending);


            String url = "https://cards.api.example/ws_v2/SecureCard/fundTransfer";
            Log.i("CarteDetailFragment", "setTransfert: " + data);
            if (getContext() != null) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.show();
                } else {
                    ((MainActivity) getContext()).progressDialog.show();
                }
            }
            Utils.api_call(getContext(), url, 1, data, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {

                    try {

                        Log.i("CarteDetailFragment", "result setTransfert: " + response);
                        JSONObject jsonObject = new JSONObject(response);

                        // status must be a JSON boolean. The success bundle reads
                        // Utils.sous_service.Lib_sous_service, so a matching sub-service must
                        // already have been stored when the amount dialog opened.
                        if (jsonObject.getBoolean("status")){

                            Fragment fragment = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            bundle.putString("montant", montantPaie);
                            bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_operation", "Recharge de la carte BNIFIC");
                            // The reference shown is the field reference, the one refPending
                            // carries.
                            bundle.putString("valeur_operation", "Reference: " + reference);
                            bundle.putString("mtTotal", mtTotal);
                            bundle.putString("frais", frais);
                            // At this point alertDialog is the recap, or the OTP dialog if one
                            // opened later. It and the progress dialog close before the success
                            // screen is switched in.
                            alertDialog.dismiss();

                            if (getContext() != null) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                        } else {

                            if (getContext() != null) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }

                            // message is read twice. If it is absent, getString throws into the
                            // catch, which shows the pending toast after the progress dialog was
                            // already closed.
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            Fragment fragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", jsonObject.getString("message"));
                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }


                    } catch (JSONException e) {
                        // A body that does not parse toasts that the request is pending and closes
                        // the progress dialog. alertDialog stays open.
                        Toast.makeText(getContext(), "Votre demande est en cours de traitement", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getContext() != null) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }

                    }
                }

                @Override
                public void OnError(String response) {
                    if (getContext() != null) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Debits the card towards the wallet (type "CardToWallet"). Unlike setTransfert, the posted
     * amount is mtTotal, and the success screen shows refPending.
     */
    public void rechargerCompte(String refPending, String montantPaie, String last4digits, String mtTotal, String frais){

        try {

            Map<String, String> data = new HashMap<String, String>();
            data.put("customerid", Utils.custumerId);
            // Coming from doTransfer, last4digits is Utils.lastdigits and not a value derived in
            // this fragment.
            data.put("last4digits", last4digits);
            // From doTransfer this is the amount, as is montantPaie shown on the success screen.
            data.put("amount", mtTotal);
            data.put("currency", "XOF");
            data.put("type", "CardToWallet");
            data.put("memo", "Transfert sur B.Free");
            data.put("trans_reference", refPending);


            String url = "https://cards.api.example/ws_v2/SecureCard/fundRecharge";
            Log.i("CarteDetailFragment", "rechargerCard: " + data);
            if (getContext() != null) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.show();
                } else {
                    ((MainActivity) getContext()).progressDialog.show();
                }
            }
            Utils.api_call(getContext(), url, 1, data, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {

                    try {

                        Log.i("CarteDetailFragment", "result rechargerCard: " + response);
                        JSONObject jsonObject = new JSONObject(response);

                        // On success the fragment switch runs before the progress dialog is
                        // dismissed, which is the reverse of the order in setTransfert.
                        if (jsonObject.getBoolean("status")){

                            Fragment fragment = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            bundle.putString("montant", montantPaie);
                            bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_operation", "Recharge du compte BNIFree");
                            bundle.putString("valeur_operation", "Reference: " + refPending);
                            bundle.putString("mtTotal", mtTotal);
                            bundle.putString("frais", frais);
                            alertDialog.dismiss();

                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                            if (getContext() != null) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }
                        } else {

                            if (getContext() != null) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }

                            // A false status toasts message and opens CancelFragment with it. A
                            // missing message throws into the pending-toast catch.
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            Fragment fragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", jsonObject.getString("message"));
                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }


                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Votre demande est en cours de traitement", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getContext() != null) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }

                    }
                }

                @Override
                public void OnError(String response) {
                    // On error only the progress dialog closes, and the recap and screen stay as
                    // they are.
                    if (getContext() != null) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }

                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Loads the recharge sub-services for the user's country and keeps the one whose id matches
     * the mode: "85" for "carteBni" and "93" for "cptebq". The match is written to the static
     * Utils.sous_service, where other screens can read it too.
     */
    public void getRechargeSS() {

        try {

            Map<String, String> data = new HashMap<>();
            // The query carries service_id 15 and the user's id_pays, and the posted map stays
            // empty.
            String url = "https://internal.api.example/v4-003/sous_services.php?service_id=15&pays=" + Utils.user_data.id_pays;

            if (getContext() != null) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.show();
                } else {
                    ((MainActivity) getContext()).progressDialog.show();
                }
            }
            Utils.api_call(getContext(), url, 0, data, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        Log.i("Assurance", "result assurance: " + response);

                        if (jsonObject.getInt("success") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            // Every entry is scanned. With duplicates the last match wins, and
                            // with no match Utils.sous_service keeps whatever it held before.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject object = jsonArray.getJSONObject(i);

                                if (val.equals("carteBni")) {
                                    if (object.getString("id_sous_service").equals("85")) {
                                        Utils.sous_service = new Sous_service(object);
                                        Log.i("carteDetailsFragment", "sous_service Recharge: " + Utils.sous_service.Id_sous_service);
                                    }

                                } else if (val.equals("cptebq")){
                                    if (object.getString("id_sous_service").equals("93")) {
                                        Utils.sous_service = new Sous_service(object);
                                        Log.i("carteDetailsFragment", "sous_service Recharge: " + Utils.sous_service.Id_sous_service);
                                    }
                                }


                            }
                            if (getContext() != null) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }

                        } else {
                            // A success other than 1 toasts the server's msg and leaves
                            // Utils.sous_service unchanged.
                            Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();

                            if (getContext() != null) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A body that does not parse is reported as a connection error, and the
                        // progress dialog closes.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getContext() != null) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }

                    }

                }

                @Override
                public void OnError(String response) {
                    if (getContext() != null) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception ignore) {
        }

    }

    /**
     * The same lookup on service_id 1 for the transfer direction, matching "68" for "carteBni" and
     * "67" for "cptebq".
     */
    public void getTransfertSS() {

        try {

            Map<String, String> data = new HashMap<>();
            String url = "https://internal.api.example/v4-003/sous_services.php?service_id=1&pays=" + Utils.user_data.id_pays;

            if (getContext() != null) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.show();
                } else {
                    ((MainActivity) getContext()).progressDialog.show();
                }
            }
            Utils.api_call(getContext(), url, 0, data, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {

                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        Log.i("Assurance", "result assurance: " + response);

                        if (jsonObject.getInt("success") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            // As in getRechargeSS, the last matching entry wins, and with no match
                            // the shared field is left as it was.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject object = jsonArray.getJSONObject(i);

                                if (val.equals("carteBni")) {

                                    if (object.getString("id_sous_service").equals("68")) {
                                        Utils.sous_service = new Sous_service(object);
                                        Log.i("carteDetailsFragment", "sous_service: " + Utils.sous_service.Id_sous_service);
                                    }
                                } else if (val.equals("cptebq")){
                                    if (object.getString("id_sous_service").equals("67")) {
                                        Utils.sous_service = new Sous_service(object);
                                        Log.i("carteDetailsFragment", "sous_service: " + Utils.sous_service.Id_sous_service);
                                    }

                                }

                            }
                            if (getContext() != null) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }

                        } else {
                            // A refusal toasts msg, and the progress dialog closes without a
                            // sub-service being stored.
                            Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();

                            if (getContext() != null) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getContext() != null) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }

                    }

                }

                @Override
                public void OnError(String response) {
                    // On error only the progress dialog closes, and Utils.sous_service keeps its
                    // previous value.
                    if (getContext() != null) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }

    }


}
