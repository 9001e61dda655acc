/*
 * Drives one payment screen for either a money transfer or a phone-credit top-up, chosen by the
 * kind string packed into the "page" argument. onCreateView binds the views and shows either a
 * grid of preset amounts or a free amount field. The pay button validates the amount, and
 * rechargerCard asks the server for fees; its answer opens the recap dialog from
 * showRecapPaiement. Accepting the recap opens a six-digit PIN dialog, and a matching PIN sends
 * transfers through plus_cashout and top-ups through the three-request chain in token_airtime.
 * State is shared through the fragment's fields (phone, nom, the two dialogs, airtimeUrl) and
 * through static fields on Utils, which are read from the moment the view is built.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.MontantAdapter;
import com.welberix.bnixfree.models.Favoris;
import com.welberix.bnixfree.models.Montant;
import com.welberix.bnixfree.models.Paiements_attente;
import com.welberix.bnixfree.services.PaymentService;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a MainActivity host: every progress-dialog call casts getActivity() or getContext() to it,
 * and onAttach casts the context to FragmentActivity.
 */
public class PaiementFragment extends Fragment {

    public TextView tv_phone, tv_reseau, tv_devise, tv_mont, tv_info_secu, tv_title_transfert, tv_paysP;
    public LinearLayout ln_texte;
    public Button bt_payer;

    public ImageView img_reseau;
    /**
     * Sub-service ids sent as sous_service_id for cash transfers. The three network ids are picked
     * by a substring test on Utils.reseau.name, and ss_cash_wave is sent for the "wave" kind.
     */
    public String ss_cash_orange = "2";
    public String ss_cash_mtn = "3";
    public String ss_cash_moov = "4";
    public String ss_cash_wave = "173";

    /**
     * Sub-service ids for top-ups. token_airtime picks one with the same network-name test and
     * sends it with the debit request and, for two of the labels, with the top-up request too.
     */
    public String ss_airtime_orange = "6";
    public String ss_airtime_mtn = "7";
    public String ss_airtime_moov = "8";

    /**
     * Set by the debit step of token_airtime and read by the top-up request that follows it. It is
     * empty until a token request first succeeds, and it keeps its previous value when no operator
     * label matches.
     */
    public String airtimeUrl = "";

    public EditText et_mt, et_nom, et_motif;

    public ImageButton ibBack, img_fav;

    /**
     * Preset amounts for the FIXED grid, built from Utils.reseau.mt1 to mt4 in onCreateView. It is
     * not assigned when all four are empty.
     */
    public ArrayList<Montant> Listmontant;

    /**
     * Last amount tapped in the preset grid; it is only displayed and logged here.
     */
    public Double valeurMt;
    public FragmentActivity myContext;
    /**
     * alertDialog is the recap dialog and alertDialogPaie the PIN dialog. Request callbacks
     * dismiss them, so each is assigned before the request that reads it is sent.
     */
    public AlertDialog alertDialog, alertDialogPaie;

    public CheckBox chk_fav;
    /**
     * Favourite flag: getAllFav sets it to "1" when a saved favourite's number equals tv_phone.
     * Both favourite controls open the save dialog only while it is "0", and nothing in this class
     * sets it back to "0".
     */
    public String image = "0";

    public TextView tv_nomFav;
    /**
     * Replaced on every getAllFav call with the list read from storage for the current sub-service
     * and client.
     */
    public ArrayList<Favoris> listFavoris = new ArrayList<Favoris>();
    public RecyclerView recyclerView2;

    /**
     * Parsed from the "page" argument. phone is the recipient number sent to the server, nom is
     * the operation kind that every branch here compares against, and nomFav is the saved display
     * name.
     */
    public String phone, nom, nomFav;

    /**
     * Keeps the host as a FragmentActivity so the back button can reach its fragment manager. A
     * host of any other type fails this cast.
     */
    @Override
    public final void onAttach(@NonNull Context context) {
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * The system recreates fragments through a public no-argument constructor, so all input
     * arrives through the "page" argument instead.
     */
    public PaiementFragment() {

    }

    /**
     * Only the pay button uses this listener. It parses et_mt, applies the amount rules for the
     * current kind and, when they pass, asks the server for fees. No request is made while an
     * error is set.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            switch (v.getId()) {

                case R.id.bt_payer: {
                    ArrayList<EditText> etList = new ArrayList<>();
                    etList.add(et_mt);

                    if (Utils.isformValid(etList)) {
                        // parseInt needs et_mt to hold an optional sign and digits within int
                        // range. Leading zeros are accepted, so "0500" gives 500.
                        int mt = Integer.parseInt(et_mt.getText().toString());

                        // The 100 to 100 000 range applies only to the four airtime kinds, and
                        // transfert and wave need at least 200. The multiple-of-100 rule applies to every kind, so 250 is rejected and 300
                        // accepted whatever the kind. Transfers have no upper bound here.
                        if ((mt < 100 || mt > 100000) && (nom.equals("erecharge") || nom.equals("credit_mtn") || nom.equals("credit_moov") || nom.equals("credit_orange"))) {
                            et_mt.setError("Le montant doit etre compris entre 100 FCFA et 100 000 FCFA");

                        } else if (mt < 200 && (nom.equals("transfert") || nom.equals("wave"))) {
                            et_mt.setError("Le montant doit etre superieur ou égal à 200");

                        } else if (mt % 100 != 0)
                            et_mt.setError("Le montant doit etre multiple de 100 FCFA");

                        else {
                            // Writing the parsed int back and reading it again normalises the
                            // text, so "0500" is displayed and sent as "500". The sub-service id
                            // comes from the shared Utils.sous_service.
                            tv_mont.setText(String.valueOf(mt));
                            String mtSaisi = tv_mont.getText().toString();
                            String ss_svces = Utils.sous_service.Id_sous_service;
                            rechargerCard(mtSaisi, ss_svces);
                        }

                    }
                    break;
                }
            }
        }
    };

    /**
     * Posts the amount, sub-service id and client id to the fee endpoint. On a true "status" it
     * passes the pre-tax amount, the total and the fees from "data" to showRecapPaiement. A false
     * status shows the server's "message", and unparsable JSON shows a connection error.
     * Exceptions thrown while building the call are caught and dropped.
     */
    private void rechargerCard(final String mt, final String ss_svces) {
        try {
            HashMap<String, String> params1 = new HashMap<String, String>();
            String url = "https://transport.payhub.example/ws_v2/BFree/GetFeesDev";
            params1.put("mt", mt);
            params1.put("ss_svces", ss_svces);
            params1.put("id_client", Utils.user_data.client_id);
            Log.i("PaiementFragment", "rechargerCard: " + params1);

            // The host is looked up through getActivity first, with getContext as fallback, and
            // both are cast to MainActivity. Nothing is shown if both are null. The same pattern
            // closes the dialog in every callback branch below.
            if (getActivity() != null)
                ((MainActivity) getActivity()).progressDialog.show();
            else  if (getContext() != null)
                ((MainActivity) getContext()).progressDialog.show();
            Utils.api_call(getContext(), url, 1, params1, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("PaiementFragment", "result rechargerCard: " + result);
                        final JSONObject jObj = new JSONObject(result);
                        if (jObj.getBoolean("status")) {
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else  if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();

                            // All three values stay strings. mtttc later feeds the balance check
                            // and transaction_montant, and frais feeds transaction_frais.
                            String mt_ht = jObj.getJSONObject("data").getString("mtht");
                            String mt_ttc = jObj.getJSONObject("data").getString("mtttc");
                            String frais = jObj.getJSONObject("data").getString("frais");

                            showRecapPaiement(getContext(), mt_ht, mt_ttc, frais);
                        } else {
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else  if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();

                            Toast.makeText(getContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else  if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.dismiss();

                    }
                }

                @Override
                public void OnError(String result) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    else  if (getContext() != null)
                        ((MainActivity) getContext()).progressDialog.dismiss();
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Loads the user's favourites for the current sub-service label and client id. The screen
     * counts as a favourite when any stored number equals the text of tv_phone exactly. A match
     * also puts that favourite's name in tv_nomFav, and with duplicates the last match in list
     * order wins. An empty list always shows the inactive icon and an unchecked box, even when
     * image is already "1".
     */
    public final void getAllFav() {
        Favoris fv = new Favoris(getContext());
        listFavoris = fv.getFavorisBySSandIdU(Utils.sous_service.Lib_sous_service, Utils.user_data.client_id);
        if (listFavoris.size() != 0) {
            for (Favoris fv1 : listFavoris) {

                // Verifie si le favoris existe
                if (fv1.num_fav.equals(tv_phone.getText().toString())) {
                    image = "1";
                    tv_nomFav.setText(fv1.nom_fav);
                }
            }

            // This tests the field rather than a local result, so a "1" left by an earlier call
            // keeps the icon active even when this call finds no match.
            if (image.equals("1")) {
                img_fav.setImageResource(R.drawable.favoris_active);
                chk_fav.setChecked(true);
                Log.i("check", "checked favoris");
            } else {
                img_fav.setImageResource(R.drawable.favoris);
                chk_fav.setChecked(false);
                Log.i("check", "Non checked favoris");
            }
            Log.i("getFav", "Liste size " + listFavoris.size());
        } else {
            Log.i("getFav", "Liste vide");
            img_fav.setImageResource(R.drawable.favoris);
            chk_fav.setChecked(false);
            Log.i("check", "Non checked favoris");

        }
    }

    /**
     * Binds every view, decodes the "page" argument and shows the widgets for the operation kind
     * and amount mode. It then starts the logo load and wires the favourite, back, amount and
     * preset-grid handlers. Everything up to the logo load runs inside one try, so a failure there
     * shows a toast and the steps after the try still run.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paiement, container, false);
        recyclerView2 = (RecyclerView) view.findViewById(R.id.recyclerView2);

        Context c = getActivity();
        // Preset amounts are laid out in two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(c, 2);
        recyclerView2.setLayoutManager(gridLayoutManager);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());

        try {
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);

            LinearLayout ll_Mt = (LinearLayout) view.findViewById(R.id.ln_mt);
            tv_reseau = (TextView) view.findViewById(R.id.tv_reseau);
            tv_devise = (TextView) view.findViewById(R.id.tv_devise);
            tv_mont = (TextView) view.findViewById(R.id.tv_mont);
            tv_info_secu = (TextView) view.findViewById(R.id.tv_info_secu);
            tv_title_transfert = (TextView) view.findViewById(R.id.tv_title_transfert);

            ln_texte = (LinearLayout) view.findViewById(R.id.ln_texte);
            bt_payer = (Button) view.findViewById(R.id.bt_payer);
            et_mt = (EditText) view.findViewById(R.id.et_mt);

            img_reseau = (ImageView) view.findViewById(R.id.img_reseau);

            img_fav = (ImageButton) view.findViewById(R.id.img_fav);
            tv_nomFav = (TextView) view.findViewById(R.id.tv_nomFav);

            //EditText
            et_nom = (EditText) view.findViewById(R.id.et_nom);
            et_motif = (EditText) view.findViewById(R.id.et_motif);

            chk_fav = (CheckBox) view.findViewById(R.id.chk_fav);

            ibBack = (ImageButton) view.findViewById(R.id.ibBack);
            img_fav = (ImageButton) view.findViewById(R.id.img_fav);
            tv_paysP = (TextView) view.findViewById(R.id.tv_paysP);

            bt_payer.setOnClickListener(mEventListener);

            Bundle args = getArguments();
            // The argument must look like "phone-kind-name": for example
            // "0102030405-transfert-Ami" gives phone "0102030405", nom "transfert" and nomFav
            // "Ami". split drops trailing empty strings, so "0102030405-transfert-" yields two
            // parts and throws inside the try. An empty name therefore has to be sent as a
            // placeholder such as a space. A hyphen inside the number or name shifts the later
            // parts.
            String[] infos = args.getString("page").split("-");
            phone = infos[0];
            nom = infos[1];
            nomFav = infos[2];

            // Network name and country come from the shared Utils.reseau; the currency label is
            // fixed.
            tv_reseau.setText(Utils.reseau.name);
            tv_devise.setText("F CFA");
            tv_phone.setText(phone);
            tv_nomFav.setText(nomFav);

            // The summary, pay button and amount field start hidden. The kind branches below
            // reveal the amount field, and the focus listener or a grid tap reveals the summary
            // and button.
            ln_texte.setVisibility(View.GONE);
            bt_payer.setVisibility(View.GONE);
            et_mt.setVisibility(View.GONE);

            // A blank or single-space favourite name leaves et_nom empty with a hint. Otherwise
            // the saved name pre-fills it.
            if (tv_nomFav.getText().equals(" ") || tv_nomFav.getText().toString().isEmpty()) {
                et_nom.setHint("Destinataire");
                Log.i("Destinataire", "Destinataire: ");

            } else
                et_nom.setText(nomFav);

            // Transfer kinds show free amount entry with the recipient name, note and favourite
            // box. Top-up kinds depend on Utils.reseau.denominationType: "FIXED" shows the preset
            // grid and hides the entry fields, while "RANGE" shows the amount and note fields
            // without the name. Any other denomination value or kind keeps the defaults set above,
            // with et_mt hidden.
            if (nom.equals("transfert")) {
                recyclerView2.setVisibility(View.GONE);
                et_mt.setVisibility(View.VISIBLE);
                et_nom.setVisibility(View.VISIBLE);
                et_motif.setVisibility(View.VISIBLE);
                chk_fav.setVisibility(View.VISIBLE);
                tv_title_transfert.setText("Transfert");
                tv_info_secu.setText("Transfert sécurisé");
                bt_payer.setText("Envoyer");
            } else if (nom.equals("erecharge")) {
                tv_title_transfert.setText("Crédit téléphonique");
                tv_info_secu.setText("Recharge des unités sécurisé");
                bt_payer.setText("Recharger");
                if (Utils.reseau.denominationType.equals("FIXED")) {
                    recyclerView2.setVisibility(View.VISIBLE);
                    et_mt.setVisibility(View.GONE);
                    et_nom.setVisibility(View.GONE);
                    et_motif.setVisibility(View.GONE);
                    chk_fav.setVisibility(View.GONE);

                } else if (Utils.reseau.denominationType.equals("RANGE")) {
                    recyclerView2.setVisibility(View.GONE);
                    et_mt.setVisibility(View.VISIBLE);
                    et_nom.setVisibility(View.GONE);
                    et_motif.setVisibility(View.VISIBLE);
                    chk_fav.setVisibility(View.VISIBLE);
                }
            } else if (nom.equals("wave")) {
                recyclerView2.setVisibility(View.GONE);
                et_mt.setVisibility(View.VISIBLE);
                et_nom.setVisibility(View.VISIBLE);
                et_motif.setVisibility(View.VISIBLE);
                chk_fav.setVisibility(View.VISIBLE);
                tv_title_transfert.setText("Transfert");
                tv_info_secu.setText("Transfert sécurisé");
                bt_payer.setText("Envoyer");
            } else if (nom.equals("credit_mtn")) {
                tv_title_transfert.setText("Crédit d'appel MTN");
                tv_info_secu.setText("Recharge des unités sécurisé");
                bt_payer.setText("Recharger numero MTN");
                if (Utils.reseau.denominationType.equals("FIXED")) {
                    recyclerView2.setVisibility(View.VISIBLE);
                    et_mt.setVisibility(View.GONE);
                    et_nom.setVisibility(View.GONE);
                    et_motif.setVisibility(View.GONE);
                    chk_fav.setVisibility(View.GONE);

                } else if (Utils.reseau.denominationType.equals("RANGE")) {
                    recyclerView2.setVisibility(View.GONE);
                    et_mt.setVisibility(View.VISIBLE);
                    et_nom.setVisibility(View.GONE);
                    et_motif.setVisibility(View.VISIBLE);
                    chk_fav.setVisibility(View.VISIBLE);
                }

            } else if (nom.equals("credit_orange")) {
                tv_title_transfert.setText("Crédit d'appel ORANGE");
                tv_info_secu.setText("Recharge des unités sécurisé");
                bt_payer.setText("Recharger numero ORANGE");
                if (Utils.reseau.denominationType.equals("FIXED")) {
                    recyclerView2.setVisibility(View.VISIBLE);
                    et_mt.setVisibility(View.GONE);
                    et_nom.setVisibility(View.GONE);
                    et_motif.setVisibility(View.GONE);
                    chk_fav.setVisibility(View.GONE);

                } else if (Utils.reseau.denominationType.equals("RANGE")) {
                    recyclerView2.setVisibility(View.GONE);
                    et_mt.setVisibility(View.VISIBLE);
                    et_nom.setVisibility(View.GONE);
                    et_motif.setVisibility(View.VISIBLE);
                    chk_fav.setVisibility(View.VISIBLE);
                }

            } else if (nom.equals("credit_moov")) {
                tv_title_transfert.setText("Crédit appel MOOV");
                tv_info_secu.setText("Recharge des unités sécurisé");
                bt_payer.setText("Recharger numero MOOV");
                if (Utils.reseau.denominationType.equals("FIXED")) {
                    recyclerView2.setVisibility(View.VISIBLE);
                    et_mt.setVisibility(View.GONE);
                    et_nom.setVisibility(View.GONE);
                    et_motif.setVisibility(View.GONE);
                    chk_fav.setVisibility(View.GONE);

                } else if (Utils.reseau.denominationType.equals("RANGE")) {
                    recyclerView2.setVisibility(View.GONE);
                    et_mt.setVisibility(View.VISIBLE);
                    et_nom.setVisibility(View.GONE);
                    et_motif.setVisibility(View.VISIBLE);
                    chk_fav.setVisibility(View.VISIBLE);
                }
            }

            // Runs both when the field gains and when it loses focus, and text that is not an int
            // leaves mt at 0. The two checks run one after the other, so a later setError replaces
            // an earlier message. Either else branch reveals the summary and pay button, and they
            // stay visible. For a transfer of 150, the first check sets the minimum error; because
            // 150 % 100 is 50, the second replaces it with the multiple-of-100 error. The pay
            // button checks the amount again before any request.
            et_mt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.i("Paiement", "onFocusChange: ");
                    int mt = 0;

                    try {
                        mt = Integer.parseInt(et_mt.getText().toString());
                        tv_mont.setText(et_mt.getText().toString());
                    } catch (NumberFormatException nfe) {
                        // saisie invalide : le montant reste a 0
                    }

                    if (mt < 200 && (nom.equals("transfert") || nom.equals("wave"))) {
                        et_mt.setError("Le montant doit etre superieur ou égal à 200");

                    } else {
                        tv_mont.setText(et_mt.getText().toString());

                        tv_devise.setText("F CFA");
                        recyclerView2.setVisibility(View.GONE);
                        ln_texte.setVisibility(View.VISIBLE);
                        bt_payer.setVisibility(View.VISIBLE);
                    }

                    if ((mt < 100 || mt > 100000) && (nom.equals("erecharge") || nom.equals("credit_mtn") || nom.equals("credit_moov") || nom.equals("credit_orange"))) {
                        et_mt.setError("Le montant doit etre compris entre 100 FCFA et 100 000 FCFA");
                    } else if (mt % 100 != 0)
                        et_mt.setError("Le montant doit etre multiple de 100 FCFA");
                    else {
                        tv_mont.setText(et_mt.getText().toString());

                        tv_devise.setText("F CFA");
                        recyclerView2.setVisibility(View.GONE);
                        ln_texte.setVisibility(View.VISIBLE);
                        bt_payer.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Checking the box opens the save dialog only while no favourite matches. Unchecking
            // is undone at once with a message, so the box never removes a favourite. The
            // getAllFav call right after showDialogFav runs before the user saves, because showing
            // a dialog does not block. The refresh that reflects the save is the one in the
            // dialog's save handler.
            chk_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (((CheckBox) view).isChecked()) {
                        Log.i("check", "onClick: ");

                        if (image.equals("0")) {
                            showDialogFav(getActivity(), tv_phone.getText().toString(), tv_nomFav.getText().toString());

                            getAllFav();
                        }
                    } else {

                        Toast.makeText(getContext(), "Ce contact est déja votre favoris", Toast.LENGTH_LONG).show();
                        chk_fav.setChecked(true);
                    }
                }
            });

            // Pops the top back-stack entry immediately, through the activity kept in onAttach.
            ibBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                }
            });

            // Same rule as the checkbox: the save dialog opens only while image is "0", and
            // otherwise a message says the contact is already a favourite.
            img_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (image.equals("0")) {
                        showDialogFav(getActivity(), tv_phone.getText().toString(), tv_nomFav.getText().toString());

                        getAllFav();
                    } else {
                        Toast.makeText(getContext(), "Ce contact est déja votre favoris", Toast.LENGTH_LONG).show();
                    }
                }
            });



            // The "wave" kind uses a bundled logo and a fixed network label, and strips "+225"
            // only from the phone field. tv_phone was already set and keeps the prefix, so
            // "+2250102030405" is shown as typed but sent as "0102030405". Other kinds load the
            // logo from Utils.reseau.logoUrls in the background.
            if (nom.equals("wave")) {
                img_reseau.setImageResource(R.drawable.wave);
                tv_reseau.setText("Wave Côte d'Ivoire");
                phone = phone.replace("+225", "");
            } else
                new DownLoadImageTask(img_reseau).execute(Utils.reseau.logoUrls);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Oups! une petite erreur survenue ", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // The preset list is built when at least one of mt1 to mt4 is non-empty. All four are then
        // parsed with parseDouble, so each must hold a number by then. This runs outside the try
        // above.
        if (!Utils.reseau.mt1.equals("") || !Utils.reseau.mt2.equals("") || !Utils.reseau.mt3.equals("") || !Utils.reseau.mt4.equals("")) {
            Montant montant1 = new Montant(Double.parseDouble(Utils.reseau.mt1));
            Montant montant2 = new Montant(Double.parseDouble(Utils.reseau.mt2));
            Montant montant3 = new Montant(Double.parseDouble(Utils.reseau.mt3));
            Montant montant4 = new Montant(Double.parseDouble(Utils.reseau.mt4));

            Listmontant = new ArrayList<>();

            Listmontant.add(montant1);
            Listmontant.add(montant2);
            Listmontant.add(montant3);
            Listmontant.add(montant4);
        }

        Log.i("Listmontant", "Listmontant: " + Listmontant);

        tv_paysP.setText(Utils.reseau.pays);

        // Runs after tv_phone is set, because the favourite match compares against its text.
        getAllFav();

        MontantAdapter montantAdapter = new MontantAdapter(Listmontant);
        recyclerView2.setAdapter(montantAdapter);
        // A tap on a preset amount shows it in the summary, hides the grid and reveals the pay
        // button and the name, note and favourite fields. The value is a Double, so 500 is shown
        // as "500.0". With an empty favourite name, et_nom gets the literal text "Destinataire"
        // rather than staying empty.
        recyclerView2.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView2, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Montant montant = Listmontant.get(position);

                valeurMt = montant.montant;
                Log.i("valeurMt", "valeurMt: " + valeurMt);
                tv_mont.setText(String.valueOf(valeurMt));
                recyclerView2.setVisibility(View.GONE);
                ln_texte.setVisibility(View.VISIBLE);
                bt_payer.setVisibility(View.VISIBLE);
                et_nom.setVisibility(View.VISIBLE);
                et_motif.setVisibility(View.VISIBLE);
                chk_fav.setVisibility(View.VISIBLE);

                if (tv_nomFav.getText().toString().equals("")) {
                    et_nom.setHint("Enrez le nom du destinataire");
                    et_nom.setText("Destinataire");
                } else
                    et_nom.setText(nomFav);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return view;
    }

    /**
     * Opens a non-cancellable dialog pre-filled with the number (read-only) and the name, so only
     * the save button or the cancel image close it. The nom parameter shadows the field of the
     * same name: here it is the display name, not the operation kind.
     */
    public final void showDialogFav(Activity activity, String telephone, String nom) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_fav);
        EditText et_NomFav = (EditText) dialog.findViewById(R.id.et_NomFav);
        EditText et_NumFav = (EditText) dialog.findViewById(R.id.et_NumFav);

        et_NumFav.setText(telephone);
        et_NomFav.setText(nom);
        et_NumFav.setEnabled(false);

        Button dialogButton = (Button) dialog.findViewById(R.id.btnEnvoyer);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the favourite under the current sub-service label and client, then
                // refreshes the icon. tv_nomFav is then set to the nomFav field from the
                // arguments, which overwrites any name getAllFav just put there. It does not take
                // the name typed in the dialog.
                Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service, et_NomFav.getText().toString(), et_NumFav.getText().toString(), Utils.user_data.client_id);
                getAllFav();
                tv_nomFav.setText(nomFav);
                dialog.dismiss();
            }
        });
        ImageView btnCnl = (ImageView) dialog.findViewById(R.id.btn_cnl);
        btnCnl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Downloads one image on a background thread and sets it on the given view on the main thread.
     */
    private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView img_reseau;

        public DownLoadImageTask(ImageView img_reseau) {
            this.img_reseau = img_reseau;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // Only the first parameter is used. Any failure to open or decode leaves logo null,
            // and setImageBitmap(null) then clears the view.
            String urlOfImage = params[0];
            Bitmap logo = null;
            try {
                InputStream is = new URL(urlOfImage).openStream();
                logo = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return logo;
        }

        protected void onPostExecute(Bitmap result) {
            img_reseau.setImageBitmap(result);
        }
    }

    /**
     * Shows the confirmation dialog with sender, recipient, note, amount, fees and total, and
     * wires its two buttons. The accept button picks a path by nom. Transfer kinds need a
     * non-empty et_mt, and top-up kinds need enough balance. Both then open the PIN dialog, and a
     * matching code triggers plus_cashout or token_airtime. The context parameter builds the
     * dialog, while inflation uses getActivity().
     */
    public final void showRecapPaiement(final Context context, final String mt, final String mtTotal, final String frais) {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") final View deleteDialogView = factory.inflate(R.layout.dialog_recap_paiement, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(deleteDialogView);

        TextView tv_titreOperat = deleteDialogView.findViewById(R.id.tv_titreOperat);
        TextView tv_recapAuteur = deleteDialogView.findViewById(R.id.tv_recapAuteur);
        TextView tv_recapDest = deleteDialogView.findViewById(R.id.tv_recapDest);
        TextView tv_recapMotif = deleteDialogView.findViewById(R.id.tv_recapMotif);
        TextView tv_mont = deleteDialogView.findViewById(R.id.tv_Recapmont);
        TextView tv_recapFrais = deleteDialogView.findViewById(R.id.tv_recapFrais);
        TextView tv_resultMtTotal = deleteDialogView.findViewById(R.id.tv_resultMtTotal);
        TextView tv_text_mt = deleteDialogView.findViewById(R.id.tv_text_mt);
        TextView tv_warning = deleteDialogView.findViewById(R.id.tv_warning);
        Button btn_accept = deleteDialogView.findViewById(R.id.btn_accept);
        Button btn_refuser = deleteDialogView.findViewById(R.id.btn_refuser);

        // Written to a shared Utils field, for example "Ami (0102030405)", or " (0102030405)" when
        // et_nom is empty.
        Utils.infosRecever = et_nom.getText().toString() + " (" + tv_phone.getText().toString() + ")";

        // Only these two kinds get specific titles and warnings; the other kinds keep the layout's
        // text.
        if (nom.equals("transfert")) {
            tv_titreOperat.setText("Confirmation du transfert");
            tv_text_mt.setText("Montant à transférer");
            tv_warning.setText("*** Des frais opérateur peuvent être prélevés sur le montant à transférer");
        } else if (nom.equals("erecharge")) {
            tv_titreOperat.setText("Confirmation des unités");
            tv_text_mt.setText("Montant à recharger");
            tv_warning.setText("*** Des frais opérateur peuvent être prélevés sur le montant à recharger");
        }

        tv_recapAuteur.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);

        tv_recapDest.setText(tv_phone.getText());
        tv_mont.setText(mt + " F CFA");
        tv_recapMotif.setText(et_motif.getText());
        tv_recapFrais.setText(frais + " F CFA");
        // The total is shown without the currency suffix that the amount and fees get.
        tv_resultMtTotal.setText(mtTotal);

        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();


        // Each branch below builds its own PIN dialog from the same layout with a six-digit
        // length. In every branch the PIN view is reset before the code is compared, so a wrong
        // PIN clears the dots and can be retried while the dialog stays open. The dialog is kept
        // in alertDialogPaie so the request callbacks can close it.
        btn_accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (nom.equals("transfert")) {
                    // The amount was checked when pay was pressed; this only catches a field
                    // cleared since then.
                    if (et_mt.getText().toString().isEmpty())
                        et_mt.setError("Entrez le montant svp");
                    else {
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        @SuppressLint("InflateParams") final View dialogView = factory.inflate(R.layout.dialog_pin, null);

                        final IndicatorDots indicatorDots = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
                        final PinLockView pinLockView = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);
                        alertDialogPaie = new AlertDialog.Builder(getContext()).setView(dialogView).create();
                        alertDialogPaie.setCancelable(true);
                        alertDialogPaie.show();

                        pinLockView.setPinLockListener(new PinLockListener() {
                            @Override
                            public void onComplete(String code) {
                                Log.e("Utils", "lock code entered");
                                pinLockView.resetPinLockView();
                                try {
                                    // The entered digits are compared as a string with
                                    // Utils.getUser_mdp(). On a match, the progress dialog is
                                    // shown and plus_cashout's callbacks close it.
                                    if (code.equals(Utils.getUser_mdp())) {
                                        if (getActivity() != null)
                                            ((MainActivity) getActivity()).progressDialog.show();
                                        else  if (getContext() != null)
                                            ((MainActivity) getContext()).progressDialog.show();

                                        // The sub-service id comes from a substring test on the
                                        // network name in a fixed order, and if no label matches,
                                        // sous_service_id is left out. The server gets the total
                                        // as transaction_montant and the fees separately. mt, the
                                        // amount before fees, goes to plus_cashout for the pending
                                        // record and the success screen.
                                        final HashMap<String, String> params2 = new HashMap<String, String>();
                                        if (Utils.reseau.name.contains("Orange"))
                                            params2.put("sous_service_id", ss_cash_orange);
                                        else if (Utils.reseau.name.contains("MTN"))
                                            params2.put("sous_service_id", ss_cash_mtn);
                                        else if (Utils.reseau.name.contains("Moov"))
                                            params2.put("sous_service_id", ss_cash_moov);
                                        params2.put("id_client", Utils.user_data.client_id);
                                        params2.put("client_contact", Utils.user_data.client_contact);
                                        params2.put("destinataire", phone);
                                        params2.put("transaction_montant", mtTotal);
                                        params2.put("transaction_frais", frais);
                                        params2.put("trans_commentaire", et_motif.getText().toString());
                                        params2.put("operateur", Utils.reseau.name);
                                        Log.i("PaiementFragment", "param2: " + params2);
                                        plus_cashout(params2, mt);
                                    } else {
                                        Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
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

                        // onComplete fires once six digits are entered, so a stored PIN of another
                        // length never matches.
                        pinLockView.attachIndicatorDots(indicatorDots);
                        pinLockView.setPinLength(6);

                    }
                } else if (nom.equals("wave")) {
                    if (et_mt.getText().toString().isEmpty())
                        et_mt.setError("Entrez le montant svp");
                    else {
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        @SuppressLint("InflateParams") final View dialogView = factory.inflate(R.layout.dialog_pin, null);

                        final IndicatorDots indicatorDots = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
                        final PinLockView pinLockView = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);
                        alertDialogPaie = new AlertDialog.Builder(getContext()).setView(dialogView).create();
                        alertDialogPaie.setCancelable(true);
                        alertDialogPaie.show();

                        pinLockView.setPinLockListener(new PinLockListener() {
                            @Override
                            public void onComplete(String code) {
                                Log.e("Utils", "lock code entered");
                                pinLockView.resetPinLockView();
                                try {
                                    if (code.equals(Utils.getUser_mdp())) {
                                        if (getActivity() != null)
                                            ((MainActivity) getActivity()).progressDialog.show();
                                        else  if (getContext() != null)
                                            ((MainActivity) getContext()).progressDialog.show();
                                        final HashMap<String, String> params2 = new HashMap<String, String>();
                                        // The "wave" id and operator label are fixed rather than
                                        // taken from the network name.
                                        params2.put("sous_service_id", ss_cash_wave);
                                        params2.put("id_client", Utils.user_data.client_id);
                                        params2.put("client_contact", Utils.user_data.client_contact);
                                        // The wave recipient is the number without "+225".
                                        params2.put("destinataire", phone);
                                        params2.put("transaction_montant", mtTotal);
                                        params2.put("transaction_frais", frais);
                                        params2.put("trans_commentaire", et_motif.getText().toString());
                                        params2.put("operateur", "wave");
                                        Log.i("PaiementFragment", "param2: " + params2);
                                        plus_cashout(params2, mt);
                                    } else {
                                        Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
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

                        pinLockView.attachIndicatorDots(indicatorDots);
                        pinLockView.setPinLength(6);


                    }
                } else if (nom.equals("credit_mtn")) {

                    // Balance is insufficient only when both the main and the bonus balance are
                    // below the total. With a main balance of 500, a bonus of 2000 and a total of
                    // 1050, the bonus covers it and the PIN dialog opens. All three values must be
                    // plain integer strings for parseInt.
                    final String solde = Utils.actu_solde;
                    final String solde_bonus = Utils.actu_solde_bonus;

                    if (Integer.parseInt(Utils.actu_solde) < Integer.parseInt(mtTotal) && Integer.parseInt(Utils.actu_solde_bonus) < Integer.parseInt(mtTotal)) {
                        Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                    } else {
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        @SuppressLint("InflateParams") final View dialogView = factory.inflate(R.layout.dialog_pin, null);

                        final IndicatorDots indicatorDots = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
                        final PinLockView pinLockView = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);
                        alertDialogPaie = new AlertDialog.Builder(getContext()).setView(dialogView).create();
                        alertDialogPaie.setCancelable(true);
                        alertDialogPaie.show();

                        pinLockView.setPinLockListener(new PinLockListener() {
                            @Override
                            public void onComplete(String code) {
                                Log.e("Utils", "lock code entered");
                                pinLockView.resetPinLockView();
                                try {
                                    if (code.equals(Utils.getUser_mdp())) {
                                        if (getActivity() != null)
                                            ((MainActivity) getActivity()).progressDialog.show();
                                        else  if (getContext() != null)
                                            ((MainActivity) getContext()).progressDialog.show();
                                        // The token request sends the amount before fees. The
                                        // total and fees go on to token_airtime for the debit
                                        // step.
                                        final HashMap<String, String> param = new HashMap<String, String>();
                                        param.put("apikey", "YOUR_API_KEY");
                                        param.put("merchandid", "YOUR_MERCHANT_ID");
                                        param.put("curr", "XOF");
                                        param.put("amount", mt);
                                        Log.i("Paiement", "param token_airtime: " + param);
                                        token_airtime(param, mt, mtTotal, frais);
                                    } else {
                                        Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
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

                        pinLockView.attachIndicatorDots(indicatorDots);
                        pinLockView.setPinLength(6);


                    }

                } else if (nom.equals("credit_orange")) {
                    // Same balance rule, PIN flow and token request as the branch above; only the
                    // kind differs.
                    final String solde = Utils.actu_solde;
                    final String solde_bonus = Utils.actu_solde_bonus;


                    if (Integer.parseInt(Utils.actu_solde) < Integer.parseInt(mtTotal) && Integer.parseInt(Utils.actu_solde_bonus) < Integer.parseInt(mtTotal)) {
                        Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                    } else {
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        @SuppressLint("InflateParams") final View dialogView = factory.inflate(R.layout.dialog_pin, null);

                        final IndicatorDots indicatorDots = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
                        final PinLockView pinLockView = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);

                        alertDialogPaie = new AlertDialog.Builder(getContext()).setView(dialogView).create();

                        alertDialogPaie.setCancelable(true);
                        alertDialogPaie.show();

                        pinLockView.setPinLockListener(new PinLockListener() {
                            @Override
                            public void onComplete(String code) {
                                Log.e("Utils", "lock code entered");
                                pinLockView.resetPinLockView();
                                try {
                                    if (code.equals(Utils.getUser_mdp())) {
                                        if (getActivity() != null)
                                            ((MainActivity) getActivity()).progressDialog.show();
                                        else  if (getContext() != null)
                                            ((MainActivity) getContext()).progressDialog.show();

                                        final HashMap<String, String> param = new HashMap<String, String>();
                                        param.put("apikey", "YOUR_API_KEY");
                                        param.put("merchandid", "YOUR_MERCHANT_ID");
                                        param.put("curr", "XOF");
                                        param.put("amount", mt);
                                        Log.i("Paiement", "param token_airtime: " + param);
                                        token_airtime(param, mt, mtTotal, frais);

                                    } else {
                                        Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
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

                        pinLockView.attachIndicatorDots(indicatorDots);
                        pinLockView.setPinLength(6);
                    }
                } else if (nom.equals("credit_moov")) {
                    // Same balance rule, PIN flow and token request as the other top-up kinds.
                    final String solde = Utils.actu_solde;
                    final String solde_bonus = Utils.actu_solde_bonus;


                    if (Integer.parseInt(Utils.actu_solde) < Integer.parseInt(mtTotal) && Integer.parseInt(Utils.actu_solde_bonus) < Integer.parseInt(mtTotal)) {
                        Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                    } else {
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        @SuppressLint("InflateParams") final View dialogView = factory.inflate(R.layout.dialog_pin, null);

                        final IndicatorDots indicatorDots = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
                        final PinLockView pinLockView = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);
                        alertDialogPaie = new AlertDialog.Builder(getContext()).setView(dialogView).create();

                        alertDialogPaie.setCancelable(true);
                        alertDialogPaie.show();

                        pinLockView.setPinLockListener(new PinLockListener() {
                            @Override
                            public void onComplete(String code) {
                                Log.e("Utils", "lock code entered");


                                pinLockView.resetPinLockView();
                                try {
                                    if (code.equals(Utils.getUser_mdp())) {
                                        if (getActivity() != null)
                                            ((MainActivity) getActivity()).progressDialog.show();
                                        else  if (getContext() != null)
                                            ((MainActivity) getContext()).progressDialog.show();
                                        final HashMap<String, String> param = new HashMap<String, String>();
                                        param.put("apikey", "YOUR_API_KEY");
                                        param.put("merchandid", "YOUR_MERCHANT_ID");
                                        param.put("curr", "XOF");
                                        param.put("amount", mt);
                                        Log.i("Paiement", "param token_airtime: " + param);
                                        token_airtime(param, mt, mtTotal, frais);

                                    } else {
                                        Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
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

                        pinLockView.attachIndicatorDots(indicatorDots);
                        pinLockView.setPinLength(6);
                    }

                } else if (nom.equals("erecharge")) {
                    // The generic top-up kind follows the same balance check and token request.
                    // Its network still decides the sub-service id and endpoint inside
                    // token_airtime.
                    final String solde = Utils.actu_solde;
                    final String solde_bonus = Utils.actu_solde_bonus;

                    if (Integer.parseInt(Utils.actu_solde) < Integer.parseInt(mtTotal) && Integer.parseInt(Utils.actu_solde_bonus) < Integer.parseInt(mtTotal)) {
                        Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                    } else {
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        @SuppressLint("InflateParams") final View dialogView = factory.inflate(R.layout.dialog_pin, null);

                        final IndicatorDots indicatorDots = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
                        final PinLockView pinLockView = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);
                        alertDialogPaie = new AlertDialog.Builder(getContext()).setView(dialogView).create();
                        alertDialogPaie.setCancelable(true);
                        alertDialogPaie.show();

                        pinLockView.setPinLockListener(new PinLockListener() {
                            @Override
                            public void onComplete(String code) {
                                Log.e("Utils", "lock code entered");
                                pinLockView.resetPinLockView();
                                try {
                                    if (code.equals(Utils.getUser_mdp())) {
                                        if (getActivity() != null)
                                            ((MainActivity) getActivity()).progressDialog.show();
                                        else  if (getContext() != null)
                                            ((MainActivity) getContext()).progressDialog.show();
                                        final HashMap<String, String> param = new HashMap<String, String>();
                                        param.put("apikey", "YOUR_API_KEY");
                                        param.put("merchandid", "YOUR_MERCHANT_ID");
                                        param.put("curr", "XOF");
                                        param.put("amount", mt);
                                        Log.i("Paiement", "param token_airtime: " + param);
                                        token_airtime(param, mt, mtTotal, frais);


                                    } else {
                                        Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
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

                        pinLockView.attachIndicatorDots(indicatorDots);
                        pinLockView.setPinLength(6);
                    }
                }
            }
        });

        // Refusing only closes the recap. The fee query is the only request sent so far.
        btn_refuser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Posts the cash-out request and routes to a result screen, closing the PIN dialog first
     * whatever the answer. On "success" 1, the recap closes, a pending-payment row is written, the
     * success fragment is shown and PaymentService is started. Any other value shows the server's
     * "msg" and opens the cancel fragment with it.
     */
    private void plus_cashout(final HashMap<String, String> params2, final String mt) {
        String url = "https://internal.payhub.example/v4-003/trans_cash_out.php";
        Utils.api_call(getContext(), url, 1, params2, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    alertDialogPaie.dismiss();
                    JSONObject jObj = new JSONObject(result);
                    // This answer uses an int "success" field, while the fee and top-up answers
                    // use a boolean "status".
                    if (jObj.getInt("success") == 1) {
                        alertDialog.dismiss();

                        // The row is opened, written and closed before the service starts. Client,
                        // sub-service and recipient come from the request map, so the row matches
                        // what was sent, along with both server references.
                        Paiements_attente pa = new Paiements_attente(getContext());
                        pa.open();
                        pa.insertBD(mt, params2.get("id_client"), params2.get("sous_service_id"), params2.get("destinataire"), jObj.getJSONObject("data").getString("ref"), jObj.getJSONObject("data").getString("trans_reference"));
                        pa.dbHelper.close();

                        Intent i = new Intent(getContext(), PaymentService.class);
                        i.putExtra("KEY1", "Value to be used by the service");

                        Fragment success = new SuccessActivityFragment();
                        Bundle b = new Bundle();
                        b.putBoolean("isService", true);
                        b.putString("service", Utils.sous_service.Lib_sous_service);
                        b.putString("montant", mt);
                        b.putString("moyen_paiement", Utils.user_data.client_contact);
                        b.putString("devise", "XOF");
                        // The success screen shows mt as montant, plus the total and fees copied
                        // from the request map.
                        b.putString("type_operation", "Transfert vers " + tv_phone.getText().toString());
                        b.putString("valeur_operation", "Reference: " + jObj.getJSONObject("data").getString("ref"));

                        b.putString("mtTotal", params2.get("transaction_montant"));
                        b.putString("frais", params2.get("transaction_frais"));
                        Log.i("Paiement", "b.putString mtTotal Cashout: " + params2.get("transaction_montant"));
                        Log.i("Paiement", "b.putString frais Cashout: " + params2.get("transaction_frais"));


                        success.setArguments(b);
                        // The fragment switch and the service start both go through getContext(),
                        // which must still be an attached MainActivity when the answer arrives.
                        Utils.switchFragmentWithAnimation(R.id.target_container, success, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                        getContext().startService(i);
                        ((MainActivity) getActivity()).progressDialog.dismiss();

                    } else {
                        alertDialog.dismiss();
                        Toast.makeText(getContext(), jObj.getString("msg"), Toast.LENGTH_LONG).show();
                        ((MainActivity) getActivity()).progressDialog.dismiss();

                        Fragment escape = new CancelFragment();
                        Bundle b = new Bundle();
                        b.putString("msg", jObj.getString("msg"));
                        escape.setArguments(b);

                        Utils.switchFragmentWithAnimation(R.id.target_container, escape, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure closes whichever dialogs exist, then the progress dialog, and
            // reports a connection error. No pending row is written.
            @Override
            public void OnError(String result) {
                if (alertDialogPaie != null)
                    alertDialogPaie.dismiss();
                if (alertDialog != null)
                    alertDialog.dismiss();
                ((MainActivity) getActivity()).progressDialog.dismiss();
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Runs three requests in sequence, each started from the previous one's success callback.
     * First a token request, then a debit of the user's account for the total, then the top-up at
     * airtimeUrl for the amount before fees, using the debit's reference. With mt 1000, frais 50
     * and a server total of 1050, the debit sends 1050 and 50 and the top-up sends 1000. A failure
     * at any step stops the chain there and closes the progress dialog.
     */
    private void token_airtime(final HashMap<String, String> params2, final String mt, final String mtTotal, final String frais) {
        String url = "https://topup.paygate.example/api_v2/Authentification/getToken";
        Utils.api_call(getContext(), url, 1, params2, new Utils.ResponseCallback() {
            @Override
            public void OnError(String result) {
                ((MainActivity) getActivity()).progressDialog.dismiss();
            }

            @Override
            public void OnSuccess(String result) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    Log.i("Paiement", "result token_airtime: " + result);
                    if ((jObj.getBoolean("status"))) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();

                        // The token is kept in the shared Utils.airtime_token; none of the maps
                        // built below carry it.
                        Utils.airtime_token = jObj.getString("token");

                        // This map shadows the params2 parameter, which held the token request.
                        final HashMap<String, String> params2 = new HashMap<String, String>();

                        Log.i("Paiement", "Taux: " + frais);

                        // Picks the sub-service id and top-up endpoint by substring in a fixed
                        // order; two labels share one endpoint and the third has its own. If none
                        // matches, airtimeUrl keeps its previous value and no id is sent.
                        if (Utils.reseau.name.contains("Orange")) {
                            params2.put("sous_service_id", ss_airtime_orange);
                            airtimeUrl = "https://internal.payhub.example/v4-003/trans_airtime.php";
                        } else if (Utils.reseau.name.contains("MTN")) {
                            params2.put("sous_service_id", ss_airtime_mtn);
                            airtimeUrl = "https://airtime.payhub.example/ws_v2/Airtimes/CIMtnCall";
                        } else if (Utils.reseau.name.contains("Moov")) {
                            params2.put("sous_service_id", ss_airtime_moov);
                            airtimeUrl = "https://internal.payhub.example/v4-003/trans_airtime.php";
                        }
                        params2.put("transaction_montant", mtTotal);
                        params2.put("transaction_frais", frais);
                        // The debit's receiver is Utils.sous_service.Frs_contact with type "F",
                        // and the topped-up number travels only as trans_details.
                        params2.put("trans_type", "C");
                        params2.put("id_client", Utils.user_data.client_id);
                        params2.put("trans_type_recepteur", "F");
                        params2.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                        params2.put("trans_details", tv_phone.getText().toString());
                        params2.put("trans_commentaire", et_motif.getText().toString());
                        params2.put("client_contact", Utils.user_data.client_contact);
                        Log.i("PaiementFragment", "param transfert airtime: " + params2);

                        ((MainActivity) getActivity()).progressDialog.show();
                        String url = "https://internal.payhub.example/v4-003/transfert.php";
                        Utils.api_call(getContext(), url, 1, params2, new Utils.ResponseCallback() {
                            @Override
                            public void OnError(String result) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }

                            @Override
                            public void OnSuccess(String result) {
                                try {
                                    // The PIN dialog closes whatever the debit answer is. If the
                                    // debit is refused, the recap stays open behind the server's
                                    // message.
                                    alertDialogPaie.dismiss();
                                    Log.i("PaiementFragment", "result transfert: " + result);
                                    JSONObject jObj = new JSONObject(result);
                                    // Any value other than 1 ends the chain here, so a top-up is
                                    // only attempted after a successful debit.
                                    if (jObj.getInt("success") != 1) {
                                        Toast.makeText(getContext(), jObj.getString("msg"), Toast.LENGTH_LONG).show();
                                        ((MainActivity) getActivity()).progressDialog.dismiss();

                                        return;
                                    }

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    try {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                        // The "data" string of the debit answer becomes the top-up
                                        // reference. The label matched here gets a short payload
                                        // of amount, receiver, sender and reference. The others
                                        // get sub-service id, operator label, amount, client,
                                        // recipient, fees and note.
                                        if (Utils.reseau.name.contains("MTN")) {
                                            params.put("amount", mt);
                                            params.put("receiver", tv_phone.getText().toString());
                                            params.put("sender", Utils.user_data.client_contact);
                                            params.put("reference", jObj.getString("data"));
                                        } else {
                                            if (Utils.reseau.name.contains("Orange")) {
                                                params.put("sous_service_id", ss_airtime_orange);
                                                params.put("operateur", "Orange");
                                            } else if (Utils.reseau.name.contains("MTN")) {
                                                params.put("sous_service_id", ss_airtime_mtn);
                                                params.put("operateur", "Mtn");
                                            } else if (Utils.reseau.name.contains("Moov")) {
                                                params.put("sous_service_id", ss_airtime_moov);
                                                params.put("operateur", "Moov");
                                            }
                                            params.put("transaction_montant", mt);
                                            params.put("id_client", Utils.user_data.client_id);
                                            params.put("destinataire", tv_phone.getText().toString());
                                            params.put("transaction_frais", frais);
                                            params.put("trans_commentaire", et_motif.getText().toString());
                                            params.put("reference", jObj.getString("data"));
                                        }

                                        Log.i("Paiement", "param2 Airtime: " + params);
                                        ((MainActivity) getActivity()).progressDialog.show();
                                        // Uses the endpoint chosen in the debit step above.
                                        Utils.api_call(getContext(), airtimeUrl, 1, params, new Utils.ResponseCallback() {
                                            @Override
                                            public void OnError(String result) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void OnSuccess(String result) {
                                                try {
                                                    Log.i("Paiement", "result Airtime: " + result);
                                                    JSONObject jObj = new JSONObject(result);

                                                    // A true status closes the recap and opens the
                                                    // success fragment. A false one shows the server's
                                                    // "message" and opens the cancel fragment with it.
                                                    // The debit was already accepted in both cases.
                                                    if (jObj.getBoolean("status")) {
                                                        alertDialog.dismiss();

                                                        Fragment success = new SuccessActivityFragment();
                                                        Bundle b = new Bundle();
                                                        b.putBoolean("isService", true);
                                                        b.putString("montant", mt);
                                                        b.putString("moyen_paiement", "Crédit téléphonique");
                                                        b.putString("devise", "XOF");
                                                        b.putString("type_operation", "Credit téléphonique depuis BFREE");
                                                        b.putString("valeur_operation", tv_phone.getText().toString());
                                                        b.putString("mtTotal", mtTotal);
                                                        b.putString("frais", frais);
                                                        Log.i("Paiement", "b.putString mtTotal Airtime: " + mtTotal);
                                                        Log.i("Paiement", "b.putString frais Airtime: " + frais);

                                                        success.setArguments(b);
                                                        Utils.switchFragmentWithAnimation(R.id.target_container, success, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    } else {
                                                        alertDialog.dismiss();
                                                        Toast.makeText(getContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();

                                                        Fragment escape = new CancelFragment();
                                                        Bundle b = new Bundle();
                                                        b.putString("msg", jObj.getString("message"));
                                                        escape.setArguments(b);

                                                        Utils.switchFragmentWithAnimation(R.id.target_container, escape, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);

                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        // Catches a missing or non-string debit reference and any
                                        // other failure while building the top-up request, closing
                                        // the progress dialog.
                                        e.printStackTrace();
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } catch (Exception e) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                        Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                }
                            }
                        });

                    } else {
                        // A false token status shows the server's message, and no debit is made.
                        Toast.makeText(getContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                        ((MainActivity) getActivity()).progressDialog.dismiss();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                }
            }
        });
    }
}
