/*
 * Runs a top-up screen that takes an amount and carries it through a fee lookup, confirmation
 * dialogs and one of several payment routes, chosen by the id of the RechargeItem the screen was
 * built with. onCreateView shapes the form for that id and, for ids "3" and "4", loads cards or
 * accounts into rv_card. mEventListener validates the amount and calls getRef. The fee answer from
 * getRef opens a confirm dialog that leads to one of four routes: rechargerVisa or
 * rechargerMastercard (checkout in WebViewActivity, settled in onActivityResult), rechargerWallet
 * (mobile-money request followed by getStatus polling), or rechargerCompte. Shared state lives in
 * fields: the static plafond, lastdigit, custId and numcpte, the pending reference, the poll
 * counter compteur, and the dialog fields that later callbacks dismiss. Every network step shows
 * the host MainActivity's progressDialog before the call and dismisses it in each callback path.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.bumptech.glide.Glide;
import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.activities.WebViewActivity;
import com.welberix.bnixfree.adapter.CardCpteAdapter;
import com.welberix.bnixfree.models.Carte_banque;
import com.welberix.bnixfree.models.RechargeItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and several are static, so other classes of the package can read or replace
 * them, and the static ones keep their values across every instance of this fragment.
 */
public class RechargementDetailsActivityFragment extends Fragment {
    /**
     * etMontant holds the amount for ids "1", "2" and "5", and etMt the amount for ids "3" and
     * "4". etMobile holds the payer number for id "1". etCode holds an authorization code that
     * only appears for numbers starting with "07".
     */
    public EditText etMontant, etMobile, etCode, etMt;
    /**
     * Filled by the list requests in onCreateView; each successful response clears it before
     * adding rows, so a repeated load replaces the entries instead of appending to them.
     */
    public ArrayList<Carte_banque> cartes = new ArrayList<>();
    public CardCpteAdapter cardCpteAdapter;
    /**
     * Blocking progress dialog of the mobile-money flow: rechargerWallet creates it, and the
     * callbacks of rechargerWallet and getStatus dismiss it, so getStatus depends on
     * rechargerWallet having run first.
     */
    public ProgressDialog dialog;
    /**
     * Sent as the number parameter by createOtp.
     */
    public String number;
    /**
     * Set in onAttach and used by the back button as the activity that performs the fragment
     * switch.
     */
    public FragmentActivity myContext;
    public TextView title, tv_recharg, tv_syntaxe;
    public ImageView thumbnail;
    public RecyclerView rv_card;
    public LinearLayout ln_ajout;
    public Button btRecharger, btVerifierNumero;
    /**
     * Static and shared by all instances. plafond is reset to "0" in onCreateView and
     * showRecapDialog and then overwritten by the parameter and ceiling answers. lastdigit, custId
     * and numcpte are read by the PIN dialogs, rechargerCompte and the id "4" confirmation.
     */
    public static String plafond, lastdigit, custId, numcpte;
    /**
     * Set from the data field of a successful pending-payment answer in rechargerVisa or
     * rechargerMastercard, and passed as the pending reference whenever rechargerCompte is called
     * from this class.
     */
    public String reference;
    /**
     * Kept from the OTP creation answer in createOtp.
     */
    public String pinId;
    /**
     * REQUEST_WEBVIEW_CODE (95) tags the checkout WebViewActivity so onActivityResult can
     * recognise its result. compteur counts status polls: rechargerWallet resets it to 0, and
     * getStatus stops success-step polling once it reaches 6.
     */
    public int REQUEST_WEBVIEW_CODE = 95, compteur;
    /**
     * getStatus and rechargerWallet post r on handler with a 15 000 ms delay, and getStatus
     * removes it when polling ends.
     */
    public Handler handler;
    public Runnable r;
    /**
     * alertDialog holds the recap, OTP or id "1"/"3"/"4" confirm dialog most recently stored in
     * it, and rechargerCompte dismisses it on either result. alertDialogPaie holds the current PIN
     * dialog, and getStatus dismisses it as soon as a status reply arrives.
     */
    public AlertDialog alertDialog, alertDialogPaie;
    public String versbfree;
    /**
     * Decides the layout in onCreateView, the validation branch in mEventListener and the payment
     * route in getRef. Its image and libelle fill the header and the confirm dialogs.
     */
    public RechargeItem item;

    /**
     * Keeps the attaching context cast to FragmentActivity before delegating to the superclass;
     * the cast throws ClassCastException if the host is not a FragmentActivity.
     */
    @Override
    public final void onAttach(Context activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Takes the RechargeItem whose id selects the whole flow of this screen.
     */
    public RechargementDetailsActivityFragment(RechargeItem item) {
        this.item = item;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor; item is left
     * unset here.
     */
    public RechargementDetailsActivityFragment() {

    }

    /**
     * Inflates the layout, wires the back button and the shared click listener, then shows or
     * hides fields by item.id. Ids "3" and "4" also start a list request, and every id starts the
     * parameter request that refreshes plafond and versbfree. Two requests can therefore be in
     * flight at once, each showing and dismissing the same progressDialog, so the first answer to
     * arrive closes it.
     */
    @SuppressLint("CutPasteId")
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to container; the framework adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_rechargement_details, container, false);
        ImageButton ibBack = view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation replaces this screen with a new
                // DashboardParticulierActivityFragment in target_container, using the opposite
                // rotation animation.
                Fragment frag = new DashboardParticulierActivityFragment();
                Utils.switchFragmentWithAnimationBack(R.id.target_container, frag, ((FragmentActivity) myContext), "AccueilFragment", Utils.AnimationType.ROTATE_OPPOSITE);
            }
        });

        // plafond is static, so it is reset before the parameter request; if that request fails,
        // the ceiling stays "0" instead of keeping a value left by an earlier instance.
        plafond = "0";
        etMontant = view.findViewById(R.id.etMontant);
        etMobile = view.findViewById(R.id.etMobile);
        etCode = view.findViewById(R.id.etCode);
        tv_syntaxe = view.findViewById(R.id.tv_syntaxe);
        // etMt is looked up even for ids that keep it hidden, because mEventListener and getRef
        // read it by id.
        etMt = view.findViewById(R.id.etMt);
        TextView tv_new_card = view.findViewById(R.id.tv_new_card);
        thumbnail = view.findViewById(R.id.thumbnail);
        rv_card = view.findViewById(R.id.rv_card);
        title = view.findViewById(R.id.title);
        tv_recharg = view.findViewById(R.id.tv_recharg);
        btRecharger = view.findViewById(R.id.btRecharger);
        ln_ajout = view.findViewById(R.id.ln_ajout);
        btVerifierNumero = view.findViewById(R.id.btVerifierNumero);

        // One listener serves all three controls and branches on the view id. mEventListener is a
        // field initializer, so it is already assigned when this runs, even though it is declared
        // further down.
        btRecharger.setOnClickListener(mEventListener);
        ln_ajout.setOnClickListener(mEventListener);
        btVerifierNumero.setOnClickListener(mEventListener);

        // Vertical, non-reversed list for the cards or accounts loaded below.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_card.setLayoutManager(mLinearLayoutManager);
        rv_card.setItemAnimator(new DefaultItemAnimator());
        // Glide loads item.image asynchronously into the header thumbnail, with getContext()
        // scoping the request.
        Glide.with(getContext()).load(item.image).into(thumbnail);
        title.setText(item.libelle);
        // Id "3" shows only the card list: amount, number and code inputs and btRecharger are
        // hidden, and the progress dialog stays up until the card request answers.
        if (item.id.equals("3")) {
            etMobile.setVisibility(View.GONE);
            etMontant.setVisibility(View.GONE);
            etCode.setVisibility(View.GONE);
            tv_syntaxe.setVisibility(View.GONE);
            rv_card.setVisibility(View.VISIBLE);
            etMt.setVisibility(View.GONE);
            btRecharger.setVisibility(View.GONE);
            ln_ajout.setVisibility(View.GONE);
            // The host is reached through getActivity() first and getContext() as a fallback.
            // Either one is cast to MainActivity, so this screen must run inside MainActivity;
            // when both are null no dialog is shown.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            // The list request sends only the client id held in Utils.user_data.
            HashMap<String, String> postData = new HashMap<>();
            postData.put("client_id", Utils.user_data.client_id);
            Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/cartes_visa.php?action=r", 1, postData, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        // Only a true status rebuilds the list; with a false status, cartes and
                        // the current adapter stay as they were. Each array element is handed
                        // whole to the Carte_banque JSON constructor.
                        if (jo.getBoolean("status")) {
                            cartes.clear();
                            JSONArray comptes = jo.getJSONArray("data");
                            for (int i = 0; i < comptes.length(); i++) {
                                Carte_banque carte = new Carte_banque(comptes.getJSONObject(i));
                                cartes.add(carte);
                            }
                            // A new adapter is created on every successful load instead of
                            // notifying the previous one.
                            cardCpteAdapter = new CardCpteAdapter(getContext(), cartes);
                            rv_card.setAdapter(cardCpteAdapter);
                        }

                        // The dismiss is repeated in the success, catch and OnError paths, so the
                        // spinner closes on every outcome of this request.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; the list keeps whatever rows were
                        // added before the failure.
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
        } else if (item.id.equals("1")) {
            // Id "1" asks for a number and an amount. btRecharger stays hidden and
            // btVerifierNumero is shown until checkOperator swaps the two buttons.
            etMobile.setVisibility(View.VISIBLE);
            etCode.setVisibility(View.GONE);
            tv_syntaxe.setVisibility(View.GONE);
            etMontant.setVisibility(View.VISIBLE);
            tv_recharg.setVisibility(View.GONE);
            rv_card.setVisibility(View.GONE);
            etMt.setVisibility(View.GONE);
            ln_ajout.setVisibility(View.GONE);
            btRecharger.setVisibility(View.GONE);
            btVerifierNumero.setVisibility(View.VISIBLE);
        } else if (item.id.equals("2")) {
            // Id "2" asks only for an amount. btRecharger keeps its layout visibility, and its
            // click goes straight to the fee lookup.
            etMobile.setVisibility(View.GONE);
            etMontant.setVisibility(View.VISIBLE);
            etCode.setVisibility(View.GONE);
            tv_syntaxe.setVisibility(View.GONE);
            tv_recharg.setVisibility(View.GONE);
            rv_card.setVisibility(View.GONE);
            etMt.setVisibility(View.GONE);
            ln_ajout.setVisibility(View.GONE);
        } else if (item.id.equals("5")) {
            // Id "5" uses the same form as id "2"; the two only part ways in getRef, where "5"
            // goes to rechargerMastercard.
            etMobile.setVisibility(View.GONE);
            etMontant.setVisibility(View.VISIBLE);
            etCode.setVisibility(View.GONE);
            tv_syntaxe.setVisibility(View.GONE);
            tv_recharg.setVisibility(View.GONE);
            rv_card.setVisibility(View.GONE);
            etMt.setVisibility(View.GONE);
            ln_ajout.setVisibility(View.GONE);
        } else if (item.id.equals("4")) {
            // Id "4" mirrors id "3" but loads bank accounts into the same list and adapter type.
            etMobile.setVisibility(View.GONE);
            etMontant.setVisibility(View.GONE);
            etCode.setVisibility(View.GONE);
            tv_syntaxe.setVisibility(View.GONE);
            rv_card.setVisibility(View.VISIBLE);
            etMt.setVisibility(View.GONE);
            btRecharger.setVisibility(View.GONE);
            ln_ajout.setVisibility(View.GONE);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            HashMap<String, String> postData = new HashMap<>();
            postData.put("client_id", Utils.user_data.client_id);
            Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/compte_bancaire.php?op=l", 1, postData, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        // The same clearing rule as the card list applies: a false status leaves
                        // the previous rows untouched.
                        if (jo.getBoolean("status")) {
                            cartes.clear();
                            JSONArray comptes = jo.getJSONArray("data");
                            for (int i = 0; i < comptes.length(); i++) {
                                JSONObject c = comptes.getJSONObject(i);
                                // Account rows are built field by field. getString throws
                                // JSONException on any missing key, which jumps to the catch and
                                // skips the adapter update below.
                                Carte_banque carte = new Carte_banque(c.getString("id_compte"), c.getString("intitule_compte"), c.getString("client_number"), c.getString("num_compte"), c.getString("etat_compte"), c.getString("date_ajout"), c.getString("mobile_compte"));
                                cartes.add(carte);
                            }
                            cardCpteAdapter = new CardCpteAdapter(getContext(), cartes);
                            rv_card.setAdapter(cardCpteAdapter);
                        }

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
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
        }

        // Touch handling on rv_card is attached for every item id, even when the list is hidden;
        // what a tap does is decided by CardSelectClickListener, which receives this fragment.
        rv_card.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_card, new CardSelectClickListener(this)));

        // Reacts to the number prefix on every keystroke. "07" reveals etCode and an instruction
        // text, while "01", "05" and any other start hide them. Example: typing "0" hides both,
        // "07" shows them, and deleting back to "0" hides them again.
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // startsWith is checked on the whole current text, so a number pasted in at once
                // is classified the same way as one typed digit by digit.
                if (s.toString().startsWith("01")) {
                    etCode.setVisibility(View.GONE);
                    tv_syntaxe.setVisibility(View.GONE);
                } else if (s.toString().startsWith("05")) {
                    etCode.setVisibility(View.GONE);
                    tv_syntaxe.setVisibility(View.GONE);
                } else if (s.toString().startsWith("07")) {
                    etCode.setVisibility(View.VISIBLE);
                    tv_syntaxe.setVisibility(View.VISIBLE);
                    // The instruction text is set each time a "07" number changes, replacing
                    // whatever tv_syntaxe held before.
                    tv_syntaxe.setText("Veuillez composer #144*19# puis taper 2 et suivez la demarche puis entrez le code recu dans le champ Code autorisation");
                } else {
                    etCode.setVisibility(View.GONE);
                    tv_syntaxe.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs for every item id and fetches the ceiling and version values. The surrounding catch
        // is empty, so an exception while preparing the call is dropped without feedback.
        try {
            Map<String, String> param = new HashMap<>();
            param.put("", "");
            param.put("", "");
            Log.i("RechargementFragment", "rechargerCard: " + param);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            // This call passes 0 as the integer argument to Utils.api_call, where the other
            // requests in this screen pass 1.
            Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/recup_parameters.php", 0, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        // get() followed by toString() accepts the value whether the reply holds a
                        // number or a string. A missing key throws JSONException and leaves
                        // plafond at the "0" set above.
                        plafond = result.get("bnifree_plafond").toString();
                        versbfree = result.get("versbfree").toString();

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                        e.printStackTrace();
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

        } catch (Exception e) {
        }
        // Utils.active is set to "0" every time this view is built.
        Utils.active = "0";
        Log.i("Main", "active = 0");
        return view;
    }

    /**
     * Called after btVerifierNumero has validated the form. A number starting with "07" needs the
     * authorization code, so the code field is revealed and the user must press btRecharger. Any
     * other number triggers btRecharger at once through callOnClick, which runs the attached
     * listener whether or not the button is visible. Both paths then swap btVerifierNumero for
     * btRecharger. Example: a number starting with "05" goes straight to the fee lookup, while one
     * starting with "07" stops for the code.
     */
    public final void checkOperator(String phone){
        try {
            if (phone.startsWith("07")) {
                etCode.setVisibility(View.VISIBLE);
                tv_syntaxe.setVisibility(View.VISIBLE);
            } else {
                btRecharger.callOnClick();
            }
            btRecharger.setVisibility(View.VISIBLE);
            btVerifierNumero.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any exception in the swap or in the triggered click surfaces only as this generic
            // toast.
            Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Dispatches on the clicked view id. The amount rule for btRecharger is the same for every
     * item id: at least 200, at most 1 000 000, and divisible by 5. Example: 1 000 passes; 1 002
     * fails because 1002 % 5 = 2; 150 fails the lower bound. Any parsing failure, such as letters
     * or an empty field with no emptiness check ahead of it, reaches the catch and shows a generic
     * toast.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btRecharger) {
                try {
                    if (item.id.equals("1")) {
                        ArrayList<EditText> edts = new ArrayList<>();
                        edts.add(etMobile);
                        edts.add(etMontant);

                        // etCode becomes a required field only while it is visible, that is after
                        // a number starting with "07" was entered.
                        if (etCode.getVisibility()==View.VISIBLE){
                            edts.add(etCode);
                        }

                        // isformValid decides whether the required fields are acceptable, and only
                        // then is the amount parsed.
                        if (Utils.isformValid(edts)) {
                            if (Long.parseLong(etMontant.getText().toString())<200 || Long.parseLong(etMontant.getText().toString())>1000000 || (Long.parseLong(etMontant.getText().toString())%5)!=0) {
                                // The error is shown inline on the amount field, and no request is
                                // made.
                                etMontant.setError("Le montant du rechargement doit etre compris entre 200 et 1 000 000 FCFA et multiple de 5");
                            }else{
                                getRef(etMontant.getText().toString(), item.ss_id);
                            }
                        }
                    } else if (item.id.equals("2")) {
                        // Id "2" has no emptiness check, so an empty amount makes parseLong throw
                        // NumberFormatException, and the outer catch shows the generic toast.
                        if (Long.parseLong(etMontant.getText().toString())<200 || Long.parseLong(etMontant.getText().toString())>1000000 || (Long.parseLong(etMontant.getText().toString())%5)!=0) {
                            etMontant.setError("Le montant du rechargement doit etre compris entre 200 et 1 000 000 FCFA et multiple de 5");
                        }else{
                            getRef(etMontant.getText().toString(), item.ss_id);
                        }
                    } else if (item.id.equals("3")) {
                        // Ids "3" and "4" read the amount from etMt and check for emptiness first,
                        // so an empty field gets an inline error instead of the toast.
                        if (etMt.getText().toString().trim().isEmpty()) {
                            etMt.setError("Ce champs ne doit pas etre vide");
                        } else if (Long.parseLong(etMt.getText().toString())<200 || Long.parseLong(etMt.getText().toString())>1000000 || (Long.parseLong(etMt.getText().toString())%5)!=0) {
                            etMt.setError("Le montant du rechargement doit etre compris entre 200 et 1 000 000 FCFA et multiple de 5");
                        }else{
                            // The fee lookup receives the amount text unchanged, together with the
                            // sub-service id from item.ss_id.
                            getRef(etMt.getText().toString(), item.ss_id);

                        }
                    } else if (item.id.equals("4")) {
                        if (etMt.getText().toString().trim().isEmpty()) {
                            etMt.setError("Ce champs ne doit pas etre vide");
                        } else if (Long.parseLong(etMt.getText().toString())<200 || Long.parseLong(etMt.getText().toString())>1000000 || (Long.parseLong(etMt.getText().toString())%5)!=0) {
                            etMt.setError("Le montant du rechargement doit etre compris entre 200 et 1 000 000 FCFA et multiple de 5");
                        }else{
                            getRef(etMt.getText().toString(), item.ss_id);
                        }
                    } else if (item.id.equals("5")) {
                        // Id "5" checks for emptiness like ids "3" and "4", but on etMontant.
                        if (etMontant.getText().toString().trim().isEmpty()) {
                            etMontant.setError("Ce champs ne doit pas etre vide");
                        } else if (Long.parseLong(etMontant.getText().toString())<200 || Long.parseLong(etMontant.getText().toString())>1000000 || (Long.parseLong(etMontant.getText().toString())%5)!=0) {
                            etMontant.setError("Le montant du rechargement doit etre compris entre 200 et 1 000 000 FCFA et multiple de 5");
                        }else{
                            getRef(etMontant.getText().toString(), item.ss_id);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            // Verification checks only the lower bound and the multiple-of-5 rule. The 1 000 000
            // ceiling is enforced when btRecharger's branch for id "1" runs, which checkOperator
            // triggers either directly or after the code is entered. Example: 2 000 000 passes
            // here and is rejected there.
            if (v.getId() == R.id.btVerifierNumero) {
                try {
                    ArrayList<EditText> edts = new ArrayList<>();
                    edts.add(etMobile);
                    edts.add(etMontant);
                    if (Utils.isformValid(edts)) {
                        if (Long.parseLong(etMontant.getText().toString())<200 || (Long.parseLong(etMontant.getText().toString())%5)!=0) {
                            etMontant.setError("Le montant du rechargement doit etre compris entre 200 et 1 000 000 FCFA et multiple de 5");
                        }else{
                            // Utils.loader binds the loader to the host activity before showLoader
                            // displays it.
                            Utils.loader(RechargementDetailsActivityFragment.this.getActivity());
                            Utils.showLoader();
                            checkOperator(etMobile.getText().toString());
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            // ln_ajout opens AjoutBNIFICFragment in target_container with a slide-down animation.
            if (v.getId() == R.id.ln_ajout) {
                Fragment frag = new AjoutBNIFICFragment();
                Utils.switchFragmentWithAnimation(R.id.target_container, frag, getActivity(), "AjouterCarteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
            }
        }
    };

    /**
     * Posts an account-to-account recharge and moves to a success or cancel screen depending on
     * the boolean status. compted and comptec arrive from showTransferPinDialog as numcpte and
     * custId. The amount sent as montantd is montant, while mtTotal and frais only fill the
     * success screen. Example: montant "5000", frais "100" and mtTotal "5100" send 5000 and
     * display all three values.
     */
    void doTransfer(String compted, String comptec, String mtTotal, String client, String numtransaction, String montant, String frais) {
        try {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Map<String, String> param = new HashMap<>();
            param.put("compted", compted);
            param.put("comptec", comptec);
            param.put("montantd", montant);
            // The transaction label is fixed text, so every call carries the same libelle.
            param.put("libelle", "Rechargement du compte NovaWallet");
            param.put("client", client);
            param.put("numtransaction", numtransaction);
            Log.i("CarteDetailFragment", "param doTransfer: " + param);
            Utils.api_call(getContext(), "https://bnk.payapi.example/index.php/ws_v2/Bank/doRecharge", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("CarteDetailFragment", "result doTransfer: " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a true status leads to the success screen; a false one shows
                        // CancelFragment with the server's message.
                        if (jsonObject.getBoolean("status")) {
                            Fragment successFragment = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            // The success screen's service label comes from the static
                            // Utils.sous_service, not from item.
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            bundle.putString("montant", montant);
                            bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_operation", "Recharge du compte NovaWallet");
                            bundle.putString("valeur_operation", "Reference: " + numtransaction);
                            bundle.putString("mtTotal", mtTotal);
                            bundle.putString("frais", frais);
                            successFragment.setArguments(bundle);
                            // getContext() is cast to MainActivity for the switch, so the fragment
                            // must still be attached when the answer arrives.
                            Utils.switchFragmentWithAnimation(R.id.target_container, successFragment, ((MainActivity) getContext()), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                        } else {
                            Fragment cancelFragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", jsonObject.getString("message"));
                            cancelFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, cancelFragment, ((MainActivity) getContext()), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try/catch, so the spinner closes even when the reply is not
                    // JSON and no screen change happened.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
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
        } catch (Exception e) {
        }
    }

    /**
     * Shows the payer name, contact, fees, amount and total. At the same time it asks the ceiling
     * endpoint about mtTotal for the user's mobile, resetting plafond to "0" before the call.
     * Payer closes the recap and opens the PIN dialog that ends in doTransfer; Refuser only closes
     * it.
     */
    void showRecapDialog(Context context, String montant, String mtTotal, String frais, String numtransaction) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recharg_bfree, null);
        TextView tvNom = view.findViewById(R.id.tv_nomRec_R);
        TextView tvNumero = view.findViewById(R.id.tv_numRec_R);
        TextView tvMtTotal = view.findViewById(R.id.tv_resultMtTotal_R);
        TextView tvFrais = view.findViewById(R.id.tv_resultFrais_R);
        TextView tvMontant = view.findViewById(R.id.tv_recap_mt);
        TextView btnRefuser = view.findViewById(R.id.btn_refuser_R);
        TextView btnPayer = view.findViewById(R.id.btn_Recap_payer_R);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Name and first name come from the static Utils.user_data, joined by a single space.
        tvNom.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
        tvNumero.setText(Utils.user_data.client_contact);
        tvFrais.setText(frais);
        tvMontant.setText(montant);
        tvMtTotal.setText(mtTotal);
        // Stored in the alertDialog field, so later callbacks that dismiss alertDialog close this
        // dialog unless another dialog has replaced it.
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        Map<String, String> param = new HashMap<>();
        param.put("mobile", Utils.user_data.client_contact);
        // mtTotal is already a String, so String.valueOf passes it through unchanged.
        param.put("montant", String.valueOf(mtTotal));
        plafond = "0";
        Log.i("param", "verifPlafond: " + param);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }
        Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/plafondVerif.php", 1, param, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString falls back to "0" when the key is absent, so plafond never stays
                    // null after a JSON reply.
                    plafond = jsonObject.optString("plafond", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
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
        // The buttons are wired after the ceiling request starts, so the user can press Payer
        // before that answer arrives; nothing here waits for plafond.
        btnPayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The number, amounts and fees are passed along unchanged; the transfer accounts
                // are read only when the PIN is complete.
                showTransferPinDialog(getContext(), montant, mtTotal, frais, numtransaction);
            }
        });
        btnRefuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Four one-character fields make up the code. Next accepts only when their concatenation is
     * exactly four characters, then replaces this dialog with showPinDialog. Example: "1", "2",
     * "3" and an empty fourth field give "123", length 3, so nothing happens. tv_resendOtp only
     * closes the dialog.
     */
    private void showOtpDialog(Context context, String montant, String mtTotal, String frais) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_otp, null);
        EditText etCode1 = view.findViewById(R.id.etCode1);
        EditText etCode2 = view.findViewById(R.id.etCode2);
        EditText etCode3 = view.findViewById(R.id.etCode3);
        EditText etCode4 = view.findViewById(R.id.etCode4);
        TextView tvResendOtp = view.findViewById(R.id.tv_resendOtp);
        Button btNext = view.findViewById(R.id.bt_next);
        // Stored in the alertDialog field, replacing any dialog it held, so Next and tv_resendOtp
        // dismiss this one.
        alertDialog = new AlertDialog.Builder(context).setView(view).create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        // Each digit field moves the focus to the next one once filled
        etCode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the field holds exactly one character, so clearing a field does
                // not move the focus.
                if (s.length() == 1) {
                    focusNext(etCode2);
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
                if (s.length() == 1) {
                    focusNext(etCode3);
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
                if (s.length() == 1) {
                    focusNext(etCode4);
                }
            }
        });
        // etCode4 has no watcher, since there is no later field to move to; Next reads all four
        // fields together.
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode1.getText().toString() + etCode2.getText().toString()
                        + etCode3.getText().toString() + etCode4.getText().toString();
                if (code.length() == 4) {
                    alertDialog.dismiss();
                    showPinDialog(getContext(), montant, mtTotal, frais);
                }
            }
        });
        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Six-digit PIN pad stored in alertDialogPaie. Completing it resets the pad, closes the dialog
     * and calls rechargerCompte with the reference field and the static lastdigit, both read at
     * completion time.
     */
    private void showPinDialog(Context context, String montant, String mtTotal, String frais) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        IndicatorDots indicatorDots = view.findViewById(R.id.indicator_dotsD);
        PinLockView pinLockView = view.findViewById(R.id.pin_lock_viewD);
        alertDialogPaie = new AlertDialog.Builder(context).setView(view).create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();
        pinLockView.attachIndicatorDots(indicatorDots);
        // onComplete fires once six digits have been entered; a shorter entry only calls
        // onPinChange.
        pinLockView.setPinLength(6);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // The reset clears the entered digits from the pad before it is dismissed.
                pinLockView.resetPinLockView();
                alertDialogPaie.dismiss();
                rechargerCompte(reference, montant, lastdigit, mtTotal, frais);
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
     * Same PIN pad as showPinDialog, but completion calls doTransfer. numcpte is passed as the
     * debit account, custId as the credit account and the user's client id as client, all read
     * when the PIN is complete.
     */
    private void showTransferPinDialog(Context context, String montant, String mtTotal, String frais, String numtransaction) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        IndicatorDots indicatorDots = view.findViewById(R.id.indicator_dotsD);
        PinLockView pinLockView = view.findViewById(R.id.pin_lock_viewD);
        alertDialogPaie = new AlertDialog.Builder(context).setView(view).create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLength(6);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                pinLockView.resetPinLockView();
                alertDialogPaie.dismiss();
                doTransfer(numcpte, custId, mtTotal, Utils.user_data.client_id, numtransaction, montant, frais);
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
     * Requests an OTP for the number field, keeps pinId from the answer and opens showOtpDialog.
     * optString does not throw when pinId is missing, so the dialog opens on any JSON reply.
     */
    private void createOtp(String montant, String mtTotal, String frais, String numtransaction) {
        HashMap<String, String> param = new HashMap<>();
        param.put("number", number);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }
        Utils.api_call(getContext(), "https://auth.retailapi.example/index.php/api/Otp/create/", 1, param, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    pinId = jsonObject.optString("pinId");
                    // The OTP dialog opens before the spinner is dismissed below, so the spinner
                    // is still visible while the dialog appears.
                    showOtpDialog(getContext(), montant, mtTotal, frais);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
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
    }

    private void focusNext(EditText editText) {
        editText.requestFocus();
    }

    /**
     * Polls the payment status for purchaseinfo and settles it. On success 1 with step "success",
     * a data code of -200 reposts r after 15 s while compteur is below 6, at most six reposts
     * (about 90 s). Any other code, or a -200 reply that arrives once compteur has reached 6,
     * stops polling and reports the final code to the success endpoint. Any other step reports
     * status "-1". Otherwise, error 1 with message "PENDING STATUS" reposts r with no compteur
     * limit, and anything else stops.
     */
    public final void getStatus(String purchaseinfo, final String step) {
        Map<String, String> param = new HashMap<>();
        param.put("ref", purchaseinfo);
        Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/get_status_pay.php", 1, param, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String response) {
                // alertDialogPaie is dismissed on every reply, before parsing, so the field must
                // already hold a dialog when this runs.
                alertDialogPaie.dismiss();
                try {
                    Log.i("RechargeFragment", "result verifPlafond: " + response);
                    Map<String, String> param;
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {
                        // All seven data fields are read before branching, so a reply missing any
                        // of them goes to the JSONException path, even on a step that would not
                        // use that field.
                        String purchaseinfo = jsonObject.getJSONObject("data").getString("orderId");
                        String reference = jsonObject.getJSONObject("data").getString("transactionID");
                        // The code is kept as text for the report. It is compared as the int -200
                        // below, and as the string "0" in the nested reply.
                        final String finalStatus = jsonObject.getJSONObject("data").getString("code");
                        String contact = jsonObject.getJSONObject("data").getString("mobile");
                        String provider = jsonObject.getJSONObject("data").getString("operator");
                        String montant = jsonObject.getJSONObject("data").getString("montant");
                        String message = jsonObject.getJSONObject("data").getString("message");

                        if (step.equals("success")) {
                            if (jsonObject.getJSONObject("data").getInt("code") == -200 && (compteur < 6)) {
                                // Each retry waits 15 000 ms, and compteur is incremented after
                                // posting.
                                handler.postDelayed(r, 1000 * 15);
                                compteur++;
                            } else {
                                // The server's message is shown as soon as polling stops, before
                                // the outcome is reported.
                                Toast.makeText(getContext(), jsonObject.getJSONObject("data").getString("message"), Toast.LENGTH_LONG).show();
                                handler.removeCallbacks(r);

                                // The report carries the final code as status, so the server
                                // receives the actual outcome even when it is a failure.
                                param = new HashMap<>();
                                param.put("purchaseinfo", purchaseinfo);
                                param.put("reference", reference);
                                param.put("status", finalStatus);
                                param.put("contact", contact);
                                param.put("provider", provider);
                                param.put("montant", montant);
                                Log.i("Rechargement", "param rechargement: " + param);
                                Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/success.php", 1, param, new Utils.ResponseCallback() {
                                    @Override
                                    public void OnError(String error) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    }

                                    @Override
                                    public void OnSuccess(String response) {
                                        try {
                                            Log.i("Rechargement", "result rechargement: " + response);
                                            JSONObject jsonObject = new JSONObject(response);

                                            // The mobile-money progress dialog closes as soon as
                                            // the report is answered, before the result is
                                            // inspected.
                                            dialog.dismiss();

                                            if (jsonObject.getInt("success") == 1) {

                                                // finalStatus "0" is the only code that leads to
                                                // SuccessSimpleActivityFragment. Any other code,
                                                // including a -200 that hit the retry limit, shows
                                                // CancelFragment with the server's msg.
                                                if (finalStatus.equals("0")) {
                                                    Fragment successFragment = new SuccessSimpleActivityFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean("isService", true);
                                                    bundle.putString("service", "Rechargement");
                                                    // The success screen reads etMobile and etMontant at
                                                    // this moment, so it shows whatever those fields
                                                    // hold now.
                                                    bundle.putString("moyen_paiement", etMobile.getText().toString());
                                                    bundle.putString("montant", etMontant.getText().toString());
                                                    bundle.putString("devise", "XOF");
                                                    bundle.putString("type_paiement", "PayGate");
                                                    successFragment.setArguments(bundle);
                                                    Utils.switchFragmentWithAnimation(R.id.target_container, successFragment, ((MainActivity) getContext()), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                                } else {
                                                    Fragment cancelFragment = new CancelFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("msg", jsonObject.getString("msg"));
                                                    cancelFragment.setArguments(bundle);
                                                    Utils.switchFragmentWithAnimation(R.id.target_container, cancelFragment, ((MainActivity) getContext()), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

                                                }
                                                ((MainActivity) getActivity()).progressDialog.dismiss();

                                            } else {
                                                // A report whose success is not 1 leaves the user on
                                                // this screen with only a toast.
                                                Toast.makeText(getContext(), "Paiement échoué reessayez ou contactez le support si le probème persiste", Toast.LENGTH_LONG).show();
                                            }
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        } else {
                            // Outside the success step the outcome is always reported as "-1", and
                            // the user lands on CancelFragment if the report is accepted.
                            param = new HashMap<>();
                            param.put("purchaseinfo", purchaseinfo);
                            param.put("reference", reference);
                            param.put("status", "-1");
                            param.put("contact", contact);
                            param.put("provider", provider);
                            param.put("montant", montant);
                            Log.i("Rechargement", "param rechargement: " + param);
                            Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/success.php", 1, param, new Utils.ResponseCallback() {
                                @Override
                                public void OnError(String error) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void OnSuccess(String response) {
                                    try {
                                        Log.i("Rechargement", "result rechargement: " + response);
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getInt("success") == 1) {
                                            Fragment cancelFragment = new CancelFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("msg", jsonObject.getString("msg"));
                                            cancelFragment.setArguments(bundle);
                                            Utils.switchFragmentWithAnimation(R.id.target_container, cancelFragment, ((MainActivity) getContext()), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else {
                                            Toast.makeText(getContext(), "Paiement échoué reessayez ou contactez le support si le probème persiste", Toast.LENGTH_LONG).show();
                                        }
                                        dialog.dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    } else {
                        // getInt throws if error is absent, which sends the reply to the catch
                        // below.
                        if (jsonObject.getInt("error") == 1 && jsonObject.getString("message").equals("PENDING STATUS")) {
                            compteur++;
                            handler.postDelayed(r, 1000 * 15);
                        } else {
                            // Any other failure stops polling and closes the blocking dialog
                            // without a message.
                            handler.removeCallbacks(r);
                            dialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply also stops polling, so no further status requests are
                    // sent.
                    handler.removeCallbacks(r);
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

            @Override
            public void OnError(String error) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same PIN pad as showPinDialog, but the card digits come from the lastDigits argument instead
     * of the static lastdigit. reference is still read from the field when the PIN is completed,
     * so it must be set by then.
     */
    public final void proceedToPayment(Context context, String montant, String mtTotal, String frais, String lastDigits) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        IndicatorDots indicatorDots = view.findViewById(R.id.indicator_dotsD);
        PinLockView pinLockView = view.findViewById(R.id.pin_lock_viewD);
        alertDialogPaie = new AlertDialog.Builder(context).setView(view).create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLength(6);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                pinLockView.resetPinLockView();
                alertDialogPaie.dismiss();
                rechargerCompte(reference, montant, lastDigits, mtTotal, frais);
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
     * Once the code sent to the account holder is confirmed (ConfirmAccountResponseCallback), asks
     * for the PIN; BankPinListener then records the top-up and debits the BNI account.
     */
    static void onAccountConfirmed(RechargementDetailsActivityFragment fragment, Context context, String mt, String mtTotal, String frais) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pin, null);
        IndicatorDots indicatorDots = view.findViewById(R.id.indicator_dotsD);
        PinLockView pinLockView = view.findViewById(R.id.pin_lock_viewD);
        // Stored in the fragment's alertDialogPaie, the same field the instance PIN dialogs use,
        // so a dismiss through that field closes whichever PIN dialog was shown last.
        fragment.alertDialogPaie = new AlertDialog.Builder(context).setView(view).create();
        fragment.alertDialogPaie.setCancelable(true);
        fragment.alertDialogPaie.show();
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLength(6);
        // The listener receives the pad itself plus the amounts, in the order mt, frais, mtTotal,
        // unlike the montant, mtTotal, frais order used by the other methods of this class.
        pinLockView.setPinLockListener(new BankPinListener(fragment, pinLockView, mt, frais, mtTotal));
    }

    /**
     * Funds the wallet from a card or account through the fundRecharge request. The amount sent is
     * mtTotal, the total including fees, while montant and frais only fill the success screen;
     * customerid comes from the static custId. Example from getRef: an entry of 5000 with fee 100
     * gives montant "5000", mtTotal "5100" and frais "100", so 5100 is sent. A reply that is not
     * JSON shows an in-progress toast and keeps the screen.
     */
    public final void rechargerCompte(String refPending, String montant, String lastDigits, String mtTotal, String frais) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("customerid", custId);
            params.put("last4digits", lastDigits);
            params.put("amount", mtTotal);
            params.put("currency", "XOF");
            // Type and memo are fixed, so every call is sent as a card-to-wallet transfer whatever
            // the item id.
            params.put("type", "CardToWallet");
            params.put("memo", "Transfert sur NovaWallet");
            // refPending ties this call to a pending reference; callers in this class pass the
            // reference field.
            params.put("trans_reference", refPending);

            Log.i("CarteDetailFragment", "rechargerCard: " + params);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), "https://gtp.payapi.example/ws_v2/SecureCard/fundRecharge", 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("CarteDetailFragment", "result rechargerCard: " + response);
                        JSONObject jsonObject = new JSONObject(response);

                        // A true status goes to SuccessActivityFragment. A false one shows the
                        // server message both as a toast and on CancelFragment.
                        if (jsonObject.getBoolean("status")) {
                            Fragment successFragment = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            bundle.putString("montant", montant);
                            bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_operation", "Recharge du compte NovaWallet");
                            bundle.putString("valeur_operation", "Reference: " + refPending);
                            bundle.putString("mtTotal", mtTotal);
                            bundle.putString("frais", frais);
                            // alertDialog must hold a dialog at this point; both result branches
                            // dismiss it before switching screens.
                            alertDialog.dismiss();

                            successFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, successFragment, ((MainActivity) getContext()), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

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
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            Fragment cancelFragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", jsonObject.getString("message"));
                            alertDialog.dismiss();
                            cancelFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, cancelFragment, ((MainActivity) getContext()), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is treated as still processing: only a
                        // toast is shown and the screen does not change.
                        Toast.makeText(getContext(), "Votre demande est en cours de traitement", Toast.LENGTH_LONG).show();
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
        } catch (
                Exception e) {
        }
    }

    /**
     * Asks the fee endpoint about amount mt under sub-service ssId and opens a confirmation dialog
     * from the first array element. HT is shown as the fee in FCFA, and frais as the percentage
     * rate. Ids "5" and "2" continue to rechargerMastercard or rechargerVisa; ids "1", "3" and "4"
     * continue to rechargerWallet or rechargerCompte. Example: 10 000 entered with HT "150" shows
     * 10000, 150 and a total of 10150.
     */
    private void getRef(String mt, String ssId) {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("mt", mt);

            // The client id is sent with every fee request, so fees are asked for this user rather
            // than for a generic client.
            param.put("ss_svces", ssId);
            param.put("id_client", Utils.user_data.client_id);
            Log.i("RechargementFragment", "rechargerCard: " + param);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), "https://transport.payapi.example/ws_v2/Wallet/GetFeesDev", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    Log.i("RechargementFragment", "result rechargerCard: " + response);
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // Only the first element of the returned array is used; an empty array
                        // throws JSONException and merely closes the spinner.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String mtTotalDevise = jsonObject.get("HT").toString();

                        if (item.id.equals("5") || item.id.equals("2")) {
                            // Both values go through Integer.parseInt, so the amount and HT must
                            // be whole numbers within int range; they are then held as doubles.
                            double mtTotal = Integer.parseInt(etMontant.getText().toString());
                            double responseFrais = Integer.parseInt(mtTotalDevise);
                            String frais = jsonObject.get("frais").toString();

                            Log.i("CarteDetailFragment", "rechargerMastercard: " + response);

                            LayoutInflater layoutInflaterBlok = LayoutInflater.from(getContext());
                            View convertViewBlok = (View) layoutInflaterBlok.inflate(R.layout.dialog_confirm_operation, null);
                            AlertDialog.Builder alertDialogBuilderUserInputBlok = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInputBlok.setView(convertViewBlok);
                            AlertDialog alertDialogAndroid = alertDialogBuilderUserInputBlok.create();
                            alertDialogAndroid.setCancelable(true);

                            Button btnCancel = convertViewBlok.findViewById(R.id.btCancel);
                            Button btnOk = convertViewBlok.findViewById(R.id.btContinue);

                            TextView tvMontant = convertViewBlok.findViewById(R.id.tvMontant);
                            TextView tvService = convertViewBlok.findViewById(R.id.tvService);
                            TextView tvSousService = convertViewBlok.findViewById(R.id.tvSousService);
                            TextView tvSolde = convertViewBlok.findViewById(R.id.tvSolde);
                            TextView tvConfirm = convertViewBlok.findViewById(R.id.tvConfirm);
                            TextView tvFrais = convertViewBlok.findViewById(R.id.tvFrais);

                            // a is the total charged, the amount plus the fee.
                            double a = mtTotal + responseFrais;

                            // DecimalFormat("0") prints the doubles without decimals, so 10150.0
                            // is shown as "10150".
                            tvMontant.setText("Montant : " + (new DecimalFormat("0")).format(mtTotal) + " FCFA");
                            tvFrais.setText("Frais (" + frais + "%) : " + (new DecimalFormat("0")).format(responseFrais) + " FCFA");
                            tvSolde.setText("Total : " + (new DecimalFormat("0")).format(a) + " FCFA");
                            tvService.setText("Service : " + item.libelle);
                            tvSousService.setText("Sous service : " + item.libelle);
                            tvConfirm.setText("Numero : " + etMobile.getText().toString());

                            // These builder buttons and setCancelable(false) only affect the
                            // dialog created from the builder below, not alertDialogAndroid. Their
                            // empty handlers rely on AlertDialog closing itself when one of its
                            // own buttons is pressed.
                            alertDialogBuilderUserInputBlok.setCancelable(false).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).setPositiveButton("Confirmer", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                            // This local shadows the alertDialog field, which therefore keeps
                            // whatever dialog it held before; the two custom buttons close this
                            // dialog directly.
                            final AlertDialog alertDialog = alertDialogBuilderUserInputBlok.create();
                            alertDialog.show();

                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // String.valueOf on the doubles produces text such as
                                    // "10000.0", which is what the card flows receive as montant,
                                    // mtTotal and frais.
                                    if (item.id.equals("2"))
                                        rechargerVisa(String.valueOf(mtTotal), String.valueOf(a), String.valueOf(responseFrais));
                                    else
                                        rechargerMastercard(String.valueOf(mtTotal), String.valueOf(a), String.valueOf(responseFrais));
                                    alertDialog.dismiss();
                                }
                            });
                        }else{
                            // The amounts are captured before the fields are cleared below, so the
                            // dialog and the later calls use the values that were entered.
                            double mtTotal = Integer.parseInt(etMt.getText().toString());
                            double responseFrais = Integer.parseInt(mtTotalDevise);
                            String frais = jsonObject.get("frais").toString();
                            double totalCfa = mtTotal + responseFrais;

                            // The inputs are emptied as soon as the fees arrive, before the user
                            // confirms, so cancelling leaves an empty form.
                            etMobile.setText("");
                            etMontant.setText("");
                            etCode.setText("");
                            etMt.setText("");
                            etMobile.requestFocus();

                            LayoutInflater layoutInflaterBlok = LayoutInflater.from(getContext());
                            View convertViewBlok = (View) layoutInflaterBlok.inflate(R.layout.dialog_confirm_operation, null);
                            AlertDialog.Builder alertDialogBuilderUserInputBlok = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInputBlok.setView(convertViewBlok);
                            AlertDialog alertDialogAndroid = alertDialogBuilderUserInputBlok.create();
                            alertDialogAndroid.setCancelable(true);

                            Button btnCancel = convertViewBlok.findViewById(R.id.btCancel);
                            Button btnOk = convertViewBlok.findViewById(R.id.btContinue);

                            TextView tvMontant = convertViewBlok.findViewById(R.id.tvMontant);
                            TextView tvService = convertViewBlok.findViewById(R.id.tvService);
                            TextView tvSousService = convertViewBlok.findViewById(R.id.tvSousService);
                            TextView tvSolde = convertViewBlok.findViewById(R.id.tvSolde);
                            TextView tvConfirm = convertViewBlok.findViewById(R.id.tvConfirm);
                            TextView tvFrais = convertViewBlok.findViewById(R.id.tvFrais);

                            tvMontant.setText("Montant : " + (new DecimalFormat("0")).format(mtTotal) + " FCFA");
                            tvFrais.setText("Frais (" + frais + "%) : " + (new DecimalFormat("0")).format(responseFrais) + " FCFA");
                            tvSolde.setText("Total : " + (new DecimalFormat("0")).format(totalCfa) + " FCFA");
                            tvService.setText("Service : " + item.libelle);
                            tvSousService.setText("Sous service : " + item.libelle);
                            // These ids show no number, so the number line is hidden.
                            tvConfirm.setVisibility(View.GONE);

                            alertDialogBuilderUserInputBlok.setCancelable(false).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).setPositiveButton("Confirmer", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                            // Unlike the card branch, this assigns the alertDialog field, so
                            // rechargerCompte's success and failure paths dismiss this dialog.
                            alertDialog = alertDialogBuilderUserInputBlok.create();
                            alertDialog.show();

                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Id "1" calls rechargerWallet with "10000.0"-style text. Id
                                    // "4" needs an account chosen into numcpte and passes it as
                                    // the card digits. Any other id, here "3", uses the static
                                    // lastdigit. rechargerCompte receives DecimalFormat output
                                    // instead, for example "10000", "10150" and "150".
                                    if(item.id.equals("1")){
                                        rechargerWallet(String.valueOf(mtTotal), String.valueOf(responseFrais));
                                    }else if(item.id.equals("4")){
                                        // numcpte must be non-null and non-empty; otherwise a
                                        // toast asks for an account, and the dialog still closes
                                        // below.
                                        if (numcpte != null && !numcpte.isEmpty()) {
                                            rechargerCompte(reference, new DecimalFormat("0").format(mtTotal), numcpte, new DecimalFormat("0").format(totalCfa), new DecimalFormat("0").format(responseFrais));
                                        } else {
                                            Toast.makeText(getContext(), "Vous devez selectionner un compte NovaWallet", Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        rechargerCompte(reference, new DecimalFormat("0").format(mtTotal), lastdigit, new DecimalFormat("0").format(totalCfa), new DecimalFormat("0").format(responseFrais));
                                    }
                                    alertDialog.dismiss();
                                }
                            });
                        }
                        // The spinner closes as soon as the confirmation dialog is built, in both
                        // branches.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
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

        } catch (Exception e) {
        }
    }

    /**
     * Creates a pending card payment, then opens the checkout in WebViewActivity with a
     * URL-encoded form body; getRef reaches it for id "2". It first re-validates etMontant, plus
     * etMobile for id "1". A true status stores data as reference. When syca.desc is "SUCCESS",
     * post_data is built from the syca token, the user's contact, names and email, and the amount.
     * The checkout result returns to onActivityResult under REQUEST_WEBVIEW_CODE.
     */
    public final void rechargerVisa(String montant, final String mtTotal, final String frais) {
        ArrayList<EditText> edts = new ArrayList<>();
        edts.add(etMontant);
        if (item.id.equals("1"))
            edts.add(etMobile);
        if (Utils.isformValid(edts)) {
            Map<String, String> param = new HashMap<>();
            // mt_total carries the total with fees, while transaction_montant and trans_details
            // carry the amount before fees.
            param.put("mt_total", mtTotal);
            param.put("transaction_montant", montant);
            param.put("transaction_frais", frais);
            param.put("trans_code", "R");
            // The fixed sous_service_id and trans_commentaire mark this request as the VISA
            // variant; rechargerMastercard differs only in these two values and the checkout path.
            param.put("sous_service_id", "104");
            param.put("id_client", Utils.user_data.client_id);
            param.put("trans_sens", "C");
            param.put("trans_commentaire", "VISA");
            param.put("trans_details", montant);
            Log.i("Rechargement", "param rechargement: " + param);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/pending_visa.php", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnError(String error) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("Rechargement", "result rechargement: " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("status")) {
                            reference = jsonObject.getString("data");
                            String code = jsonObject.getJSONObject("syca").getString("desc");
                            if (code.equals("SUCCESS")) {
                                // If encoding or the token lookup throws, post_data stays null and
                                // the checkout still opens with that value.
                                String post_data = null;
                                try {
                                    // URLEncoder.encode form-encodes each value (a space becomes
                                    // "+"), so names containing spaces keep their shape in the
                                    // body. The amount sent is the pre-fee transaction_montant.
                                    post_data = "token=" + URLEncoder.encode(jsonObject.getJSONObject("syca").getString("token"), "UTF-8")
                                            + "&telephone=" + URLEncoder.encode(Utils.user_data.client_contact, "UTF-8")
                                            + "&name=" + URLEncoder.encode(Utils.user_data.client_name, "UTF-8")
                                            + "&pname=" + URLEncoder.encode(Utils.user_data.client_prenom, "UTF-8")
                                            + "&emailpayeur=" + URLEncoder.encode(Utils.user_data.client_email, "UTF-8")
                                            + "&numpayeur=" + URLEncoder.encode(Utils.user_data.client_contact, "UTF-8")
                                            + "&amount=" + URLEncoder.encode(param.get("transaction_montant"), "UTF-8")
                                            + "&currency=" + URLEncoder.encode("CFA", "UTF-8")
                                            + "&urls=" + URLEncoder.encode("https://internal.payapi.example/v4-003/success.php", "UTF-8")
                                            + "&urlc=" + URLEncoder.encode("https://internal.payapi.example/v4-003/cancel.php", "UTF-8")
                                            + "&commande=" + URLEncoder.encode(reference, "UTF-8")
                                            + "&merchandid=" + URLEncoder.encode("MERCHANT_ID_PLACEHOLDER", "UTF-8")
                                            + "&typpaie=" + URLEncoder.encode("payement", "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("postData", post_data);
                                intent.putExtra("url", "https://secure.checkout.example/checkvisadir");
                                // Called on the fragment, so the result is delivered to this
                                // fragment's onActivityResult.
                                startActivityForResult(intent, REQUEST_WEBVIEW_CODE);

                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            } else {
                                Log.i("Myresponse", "" + jsonObject);
                                // Any syca.desc other than "SUCCESS" keeps the user on this screen
                                // with a retry toast.
                                Toast.makeText(getContext(), "Une erreur est survenue Veuillez reessayer", Toast.LENGTH_LONG).show();

                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }
                        }
                        // This last dismiss also covers a false status, which has no branch of its
                        // own.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as rechargerVisa, but with the MASTERCARD sub-service and comment and its own
     * checkout path; getRef reaches it for id "5".
     */
    public final void rechargerMastercard(String montant, final String mtTotal, final String frais) {
        ArrayList<EditText> edts = new ArrayList<>();
        edts.add(etMontant);
        if (item.id.equals("1"))
            edts.add(etMobile);
        if (Utils.isformValid(edts)) {
            Map<String, String> param = new HashMap<>();
            param.put("mt_total", mtTotal);
            param.put("transaction_montant", montant);
            param.put("transaction_frais", frais);
            param.put("trans_code", "R");
            param.put("sous_service_id", "106");
            param.put("id_client", Utils.user_data.client_id);
            param.put("trans_sens", "C");
            param.put("trans_commentaire", "MASTERCARD");
            param.put("trans_details", montant);
            Log.i("Rechargement", "param rechargement: " + param);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/pending_visa.php", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnError(String error) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("Rechargement", "result rechargement: " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("status")) {
                            // The stored reference is the one proceedToPayment and showPinDialog
                            // later pass on, so a newer pending payment replaces it.
                            reference = jsonObject.getString("data");
                            String code = jsonObject.getJSONObject("syca").getString("desc");
                            if (code.equals("SUCCESS")) {
                                String post_data = null;
                                try {
                                    post_data = "token=" + URLEncoder.encode(jsonObject.getJSONObject("syca").getString("token"), "UTF-8")
                                            + "&telephone=" + URLEncoder.encode(Utils.user_data.client_contact, "UTF-8")
                                            + "&name=" + URLEncoder.encode(Utils.user_data.client_name, "UTF-8")
                                            + "&pname=" + URLEncoder.encode(Utils.user_data.client_prenom, "UTF-8")
                                            + "&emailpayeur=" + URLEncoder.encode(Utils.user_data.client_email, "UTF-8")
                                            + "&numpayeur=" + URLEncoder.encode(Utils.user_data.client_contact, "UTF-8")
                                            + "&amount=" + URLEncoder.encode(param.get("transaction_montant"), "UTF-8")
                                            + "&currency=" + URLEncoder.encode("CFA", "UTF-8")
                                            + "&urls=" + URLEncoder.encode("https://internal.payapi.example/v4-003/success.php", "UTF-8")
                                            + "&urlc=" + URLEncoder.encode("https://internal.payapi.example/v4-003/cancel.php", "UTF-8")
                                            + "&commande=" + URLEncoder.encode(reference, "UTF-8")
                                            + "&merchandid=" + URLEncoder.encode("MERCHANT_ID_PLACEHOLDER", "UTF-8")
                                            + "&typpaie=" + URLEncoder.encode("payement", "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("postData", post_data);
                                intent.putExtra("url", "https://secure.checkout.example/checkmasterdir");
                                startActivityForResult(intent, REQUEST_WEBVIEW_CODE);

                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            } else {
                                Log.i("Myresponse", "" + jsonObject);

                                Toast.makeText(getContext(), "Une erreur est survenue Veuillez reessayer", Toast.LENGTH_LONG).show();

                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }
                        }
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts a mobile-money cash-in for the number in etMobile, once etMontant and etMobile pass
     * isformValid. auth_code is added only while etCode is visible, that is for "07" numbers. A
     * blocking ProgressDialog stays in the dialog field for the whole exchange. A false
     * data.status closes that dialog and shows the server's msg.
     */
    public final void rechargerWallet(String montant, String frais) {
        ArrayList<EditText> edts = new ArrayList<>();
        edts.add(etMontant);
        edts.add(etMobile);
        if (Utils.isformValid(edts)) {
            Map<String, String> param = new HashMap<>();
            param.put("transaction_montant", montant);
            param.put("transaction_frais", frais);
            param.put("trans_code", "R");
            param.put("sous_service_id", "90");
            param.put("id_client", Utils.user_data.client_id);
            param.put("trans_sens", "C");
            param.put("trans_commentaire", "MOMO");
            param.put("trans_details", montant);
            // The success endpoint address is passed to the server as the url parameter.
            param.put("url", "https://internal.payapi.example/v4-003/success.php");
            param.put("mobile", etMobile.getText().toString());
            if (etCode.getVisibility() == View.VISIBLE) {
                param.put("auth_code", etCode.getText().toString());
            }
            Log.i("Rechargement", "param rechargement: " + param);
            // The final true makes the dialog indeterminate; it stays up until a callback here or
            // in getStatus dismisses it.
            dialog = ProgressDialog.show(getContext(), "Processus de paiement en cours", "Veuillez suivre les instructions sur votre téléphone, ce ne sera pas long", true);
            Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/init_cashin_pay.php", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnError(String error) {
                    dialog.dismiss();
                }

                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("Rechargement", "result rechargement: " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        boolean status = false;
                        String purchaseinfo = null;
                        // Both status and purchaseinfo are read from the nested data object, so a
                        // reply without data or either key goes to the catch and closes the
                        // dialog.
                        status = jsonObject.getJSONObject("data").getBoolean("status");
                        purchaseinfo = jsonObject.getJSONObject("data").getString("purchaseinfo");
                        if (status) {
                            // compteur restarts at 0 for each new payment, giving getStatus a
                            // fresh retry budget.
                            compteur = 0;
                            // Code "0" checks the status at once; any other code waits 15 s by
                            // posting r on handler.
                            if (jsonObject.getJSONObject("data").getString("code").equals("0")) {
                                getStatus(purchaseinfo, "success");
                            } else {
                                handler.postDelayed(r, 1000 * 15);
                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(getContext(), jsonObject.getJSONObject("data").getString("msg"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Handles the checkout result. RESULT_OK shows SuccessSimpleActivityFragment built from the
     * current etMobile and etMontant text, RESULT_CANCELED shows only a toast, and any other
     * result code does nothing. Other request codes go no further than the superclass call.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_WEBVIEW_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");

                Fragment successFragment = new SuccessSimpleActivityFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isService", true);
                bundle.putString("service", "Rechargement");
                bundle.putString("moyen_paiement", etMobile.getText().toString());
                bundle.putString("montant", etMontant.getText().toString());
                bundle.putString("devise", "XOF");
                bundle.putString("type_paiement", "PayGate");
                successFragment.setArguments(bundle);
                Utils.switchFragmentWithAnimation(R.id.target_container, successFragment, ((MainActivity) getContext()), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

                // The spinner is closed after the screen switch, in case it was still showing from
                // the pending-payment request.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
            }
            // A cancelled checkout leaves the user on this screen, so the amount can be submitted
            // again.
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getContext(), "Paiement échoué reessayez ou contactez le support si le probème persiste", Toast.LENGTH_LONG).show();
            }
        }
    }
}
