/*
 * Lets the signed-in client move money from their wallet to a destination: a card or a bank
 * account, chosen by the "param" argument. onCreateView loads the destinations into the
 * RecyclerView and, in parallel, fetches a parameter value kept in versbni. Tapping an item stores
 * the destination fields custId, numcpte and lastdigit and reveals the amount form. The transfer
 * button then runs a chain of calls: rechargerCard gets a fee quote, getDialogDetails shows the
 * recap and checks the balance, a PIN dialog records the transaction, and setTransfert (card) or
 * doTransfer (account) performs it. Each call shows and dismisses the host MainActivity's shared
 * progressDialog, and the mutable fields carry state between these asynchronous steps.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.welberix.bnixfree.adapter.CardCpteAdapter;
import com.welberix.bnixfree.models.Carte_banque;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network step below ends either in a Toast or in switching the target_container to a
 * success or cancel fragment, so the host activity must be a MainActivity exposing progressDialog.
 */
public class TransfertCpteFragment extends Fragment {
    /**
     * Host activity captured in onAttach; used only to pop the back stack on the back button.
     */
    public FragmentActivity myContext;
    public ImageButton ibBack, iv_add;
    public TextView tv_title_cnam, tv_new_card, tv_info_card;
    public LinearLayout ln_ajout;
    public EditText etMt, et_comment;
    public Button bt_trfrt_bni;

    /**
     * Recap dialog built by getDialogDetails; setTransfert and doTransfer dismiss it again before
     * navigating away.
     */
    public AlertDialog alertDialog;
    /**
     * PIN dialog, reassigned by whichever of getPwdDialog or getPwdDialogCompte ran last; the
     * transfer callbacks dismiss this field, not a local reference.
     */
    public AlertDialog alertDialogPaie;

    public CardCpteAdapter cardCpteAdapter;
    public RecyclerView rv_card;
    /**
     * Backing list for cardCpteAdapter; each load replaces it with a new list, and tap positions
     * from the RecyclerView index into whatever list is current.
     */
    public ArrayList<Carte_banque> cartes = new ArrayList<>();

    /**
     * param picks the mode ("carte" or "cpte") from the arguments; custId, numcpte and lastdigit
     * are filled by an item tap, and versbni by the parameter request in onCreateView.
     */
    public String param, custId,lastdigit,numcpte,versbni;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the fragment is attached to anything other than a
        // FragmentActivity.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * One listener serves the back button, both "add" views and the transfer button, dispatching
     * on the clicked view's id.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibBack:
                    // Pops the top back-stack entry right away, which returns to the screen that
                    // opened this fragment.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                // The icon and the ln_ajout row behave the same way: card mode opens the
                // card-adding screen and account mode opens the account-adding screen; any other
                // param value does nothing.
                case R.id.iv_add:
                    if (param.equals("carte")) {
                        AjoutBNIFICFragment ajoutBNIcard = new AjoutBNIFICFragment();
                        Utils.switchFragmentWithAnimation(R.id.target_container, ajoutBNIcard, getActivity(),
                                "AjouterCarteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    } else if (param.equals("cpte")) {
                        AjouterCompteActivityFragment ajoutcard = new AjouterCompteActivityFragment();
                        Utils.switchFragmentWithAnimation(R.id.target_container, ajoutcard, getActivity(),
                                "AjouterCompteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    }
                    break;
                case R.id.ln_ajout:
                    if (param.equals("carte")) {
                        AjoutBNIFICFragment ajoutBNIcard = new AjoutBNIFICFragment();
                        Utils.switchFragmentWithAnimation(R.id.target_container, ajoutBNIcard, getActivity(),
                                "AjouterCarteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    } else if (param.equals("cpte")) {
                        AjouterCompteActivityFragment ajoutcard = new AjouterCompteActivityFragment();
                        Utils.switchFragmentWithAnimation(R.id.target_container, ajoutcard, getActivity(),
                                "AjouterCompteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    }
                    break;
                case R.id.bt_trfrt_bni:
                    // Only an empty field or the exact text "0" is rejected; "00" or " 5" pass
                    // this test and go to the fee request as typed.
                    if (!etMt.getText().toString().equals("") && !etMt.getText().toString().equals("0")) {
                        // The sub-service id comes from the global Utils.sous_service, so that
                        // object must be set before this screen is used.
                        rechargerCard(etMt.getText().toString(), Utils.sous_service.Id_sous_service);
                    } else etMt.setError("Entrez un montant correct");

                    break;
            }
        }
    };

    /**
     * The fragment framework re-creates fragments through this no-argument constructor, so state
     * must come from the arguments Bundle.
     */
    public TransfertCpteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_transfert_cpte, container, false);

        ibBack = view.findViewById(R.id.ibBack);
        iv_add = view.findViewById(R.id.iv_add);
        tv_title_cnam = view.findViewById(R.id.tv_title_cnam);
        rv_card = view.findViewById(R.id.rv_card);
        tv_new_card = view.findViewById(R.id.tv_new_card);
        ln_ajout = view.findViewById(R.id.ln_ajout);
        etMt = view.findViewById(R.id.etMt);
        bt_trfrt_bni = view.findViewById(R.id.bt_trfrt_bni);
        et_comment = view.findViewById(R.id.et_comment);
        tv_info_card = view.findViewById(R.id.tv_info_card);

        ibBack.setOnClickListener(mEventListener);
        iv_add.setOnClickListener(mEventListener);

        bt_trfrt_bni.setOnClickListener(mEventListener);
        ln_ajout.setOnClickListener(mEventListener);

        // Callers must put a "param" string in the arguments; the equals calls below are made on
        // this field without a null check.
        if (getArguments() != null) {
            param = getArguments().getString("param");
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_card.setLayoutManager(mLayoutManager);
        rv_card.setItemAnimator(new DefaultItemAnimator());

        // Everything used for the transfer starts hidden; the amount, comment and button appear
        // only after an item is tapped, so a transfer cannot start without a selected destination.
        etMt.setVisibility(View.GONE);
        bt_trfrt_bni.setVisibility(View.GONE);
        tv_new_card.setVisibility(View.GONE);
        et_comment.setVisibility(View.GONE);
        tv_info_card.setVisibility(View.GONE);

        // "carte" loads cards; every other value takes the account branch, although the tap
        // handler only fills fields for "carte" and "cpte".
        if (param.equals("carte")) {

            tv_title_cnam.setText("Transfert");
            tv_new_card.setText("Vous pouvez ajouter une nouvelle carte");

            // Shows the host's shared progress dialog; getActivity and getContext return the same
            // host here, and the else branch only runs if getActivity is null.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            // This local map shadows the param field only inside this block; the mode string
            // itself is not changed.
            HashMap<String, String> param = new HashMap<>();
            param.put("client_id", Utils.user_data.client_id);

            Utils.api_call(getContext(), "https://internal.sycapi.xyz/v4-003/cartes_visa.php?action=r", 1, param, new Utils.ResponseCallback() {

                @Override
                public void OnSuccess(String result) {
                    // If the fragment was detached before the response came back, the result is
                    // dropped without touching views.
                    if (getActivity() == null) {
                        return;
                    }
                    try {

                        JSONObject jsonRootObject = new JSONObject(result);

                        Log.i("TrftCpteFragment", "result Liste des cartes: " + result);

                        // The card service reports success as the integer 1 in "success", unlike
                        // the account service, which uses a boolean "status".
                        if (jsonRootObject.getInt("success") == 1) {

                            // A fresh list is built and a new adapter is created below, so the
                            // earlier adapter is not updated in place.
                            cartes = new ArrayList<>();
                            JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Keeps only entries whose libelle_carte contains a fixed marker;
                                // for example, three entries with one match give a list of size
                                // one.
                                if (object.getString("libelle_carte").contains("BNIFIC_")) {
                                    Carte_banque carte = new Carte_banque(object);
                                    // Every card starts unselected so the single-selection logic
                                    // in the tap handler begins from a clean state.
                                    carte.setSelected(false);
                                    cartes.add(carte);
                                }

                            }

                            // An empty result shows the info text but still attaches an empty
                            // adapter, which leaves the list blank.
                            if (cartes.size() == 0) {
                                tv_info_card.setVisibility(View.VISIBLE);
                            }

                            Log.i("TrftCpteFragment", "Liste des cartes: "+ cartes);
                            
                            cardCpteAdapter = new CardCpteAdapter(getActivity(), cartes);
                            rv_card.setAdapter(cardCpteAdapter);
                            // The "add a new one" hint is shown whether or not any card was found.
                            tv_new_card.setVisibility(View.VISIBLE);

                            ((MainActivity) getActivity()).progressDialog.dismiss();

                        } else {

                            ((MainActivity) getActivity()).progressDialog.dismiss();
                            // On a non-1 success value the server's "msg" is shown and the list
                            // stays unset.
                            tv_new_card.setVisibility(View.VISIBLE);

                            Toast.makeText(getContext(), jsonRootObject.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                        // A malformed response only logs the stack trace after closing the
                        // progress dialog; the screen stays empty.
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnError(String result) {
                    // Network failure just hides the progress dialog, leaving the list empty with
                    // no message.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            });
        } else {
            // Account mode sets the same title but a hint about adding a bank account.
            tv_title_cnam.setText("Transfert");
            tv_new_card.setText("Vous pouvez ajouter un nouveau compte");

            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            HashMap<String, String> param = new HashMap<>();
            param.put("client_id", Utils.user_data.client_id);
            Utils.api_call(getContext(), "https://internal.sycapi.xyz/v4-003/compte_bancaire.php?op=l", 1, param, new Utils.ResponseCallback() {

                @Override
                public void OnSuccess(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {

                        JSONObject jsonRootObject = new JSONObject(response);

                        Log.i("CartesCpteFragment", "result comptes: " + response);

                        // getBoolean throws JSONException if "status" is missing or not a boolean,
                        // which lands in the catch below.
                        if (jsonRootObject.getBoolean("status")) {

                            cartes = new ArrayList<>();
                            JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // All seven fields are read with getString, so one missing key in
                                // any entry throws and aborts the whole list, not just that entry.
                                Carte_banque carte = new Carte_banque(
                                        object.getString("id_compte"),
                                        object.getString("intitule_compte"),
                                        object.getString("client_number"),
                                        object.getString("num_compte"),
                                        object.getString("etat_compte"),
                                        object.getString("date_ajout"),
                                        object.getString("mobile_compte")
                                );
                                // Account entries keep the default selection state from the
                                // constructor, unlike cards, which are set to false explicitly.
                                cartes.add(carte);
                            }

                            // Same empty-list handling as in card mode.
                            if (cartes.size() == 0) {
                                tv_info_card.setVisibility(View.VISIBLE);
                            }

                            // Logged for debugging only.
                            Log.i("CartesFragment", "comptes: " + cartes);

                            cardCpteAdapter = new CardCpteAdapter(getActivity(), cartes);
                            rv_card.setAdapter(cardCpteAdapter);
                            tv_new_card.setVisibility(View.VISIBLE);

                            ((MainActivity) getActivity()).progressDialog.dismiss();

                        } else {

                            ((MainActivity) getActivity()).progressDialog.dismiss();
                            tv_new_card.setVisibility(View.VISIBLE);

                            Toast.makeText(getContext(), jsonRootObject.getString("msg"), Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnError(String response) {
                    // Unlike the card branch, this error handler only checks getActivity and does
                    // nothing when detached.
                    if (getActivity() == null) {
                        return;
                    }
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                }
            });
        }

        // RecyclerTouchListener turns taps on rv_card into onClick calls carrying the adapter
        // position.
        rv_card.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_card, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The position indexes the cartes field, which must be the same list the adapter
                // was built from.
                Carte_banque carte_banque = cartes.get(position);

                Log.i("RechardFragment", "carte_banque: " + carte_banque);

                if (param.equals("carte")) {
                    // substring(21, 25) takes the characters at indexes 21 to 24, so Num_compte
                    // must be at least 25 characters; for a 25-character value these are its last
                    // four, passed later as last4digits.
                    lastdigit = carte_banque.Num_compte.substring(21, 25);
                    // In card mode custId comes from Cle_rib and the displayed number from
                    // Masked_pan.
                    custId = carte_banque.Cle_rib;
                    numcpte = carte_banque.Masked_pan;
                } else if (param.equals("cpte")) {
                    // In account mode lastdigit keeps whatever value it had before, because the
                    // account path never reads it.
                    custId = carte_banque.Client_id;
                    numcpte = carte_banque.Num_compte;
                }

                // Clears every item first so that at most one destination is marked selected.
                for (Carte_banque carte_banques:cartes){
                    carte_banques.setSelected(false);
                }
                cardCpteAdapter.notifyDataSetChanged();

                // All items were just cleared, so this test finds the tapped item unselected and
                // selects it; tapping it again keeps it selected.
                if (carte_banque.isSelected()) {
                    carte_banque.setSelected(false);
                } else {
                    carte_banque.setSelected(true);
                }

                // Passes the item as payload so the adapter can redraw only that row.
                cardCpteAdapter.notifyItemChanged(position, carte_banque);


                // Reveals the amount, comment and transfer button once a destination has been
                // chosen.
                etMt.setVisibility(View.VISIBLE);
                bt_trfrt_bni.setVisibility(View.VISIBLE);
                et_comment.setVisibility(View.VISIBLE);


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Runs in both modes alongside the list request; both requests show and dismiss the same
        // progress dialog, so whichever finishes first hides it.
        try {

            HashMap<String, String> p = new HashMap<>();
            // The client id is the only meaningful field in this request.
            p.put("client_id", Utils.user_data.client_id);
            p.put("", "");

            Log.i("RechargementFragment", "rechargerCard: " + p);

            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            // The response supplies versbni, which doTransfer later sends under the "compted" key.
            Utils.api_call(getContext(), "https://internal.sycapi.xyz/v4-003/recup_parameters.php", 1, p, new Utils.ResponseCallback() {

                @Override
                public void OnError(String result) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String result) {
                    // This handler does not check whether the fragment is still attached before
                    // reading the response.
                    try {

                        Log.i("RechargementFragment", "result rechargerCard: " + result);

                        JSONObject json = new JSONObject(result);

                        if (json.getBoolean("status")) {

                            // The value is read and discarded, but getString throws if "versbfree"
                            // is absent, which skips storing versbni and goes to the catch.
                            json.getString("versbfree");
                            // Stored for the account path; if this request fails, versbni stays
                            // null and doTransfer sends null under "compted".
                            versbni = json.getString("versbni");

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
                            // A false status shows the server's "message" text.
                            Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // Any parse error is reported to the user as a connection error.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }

                }
            });
        } catch (Exception e) {

        }
        return view;
    }

    /**
     * Requests a fee quote for the typed amount and sub-service; on success it opens the recap
     * dialog with the quoted amounts and a session id.
     */
    private void rechargerCard(final String montant, final String idsts) {

        try {

            HashMap<String, String> p = new HashMap<>();
            // The amount is sent exactly as typed, with no numeric parsing.
            p.put("mt", montant);
            p.put("ss_svces",idsts);
            p.put("id_client", Utils.user_data.client_id);

            Log.i("RechargementFragment", "rechargerCard: " + p);

            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            // The fee service answers with a boolean "status" and, on success, a "data" object.
            Utils.api_call(getContext(), "https://transport.sycapi.xyz/ws_v2/BFree/GetFeesDev", 1, p, new Utils.ResponseCallback() {

                @Override
                public void OnError(String result) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String result) {
                    try {

                        Log.i("RechargementFragment", "result rechargerCard: " + result);

                        JSONObject json = new JSONObject(result);

                        // The progress dialog is closed before the recap opens so the two do not
                        // overlap.
                        if (json.getBoolean("status")) {

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            // Reads four fields from "data": mtht becomes the base amount, mtttc
                            // the total including fees, then frais and sessionId; any missing
                            // field throws and shows the connection error toast.
                            getDialogDetails(getContext(), json.getJSONObject("data").getString("mtht"), json.getJSONObject("data").getString("mtttc"), json.getJSONObject("data").getString("frais"), json.getJSONObject("data").getString("sessionId"));

                        } else {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // On a false status the server message is shown and no dialog opens.
                            Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // Covers malformed JSON and a missing "data" field alike.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }

                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Builds the confirmation dialog from a layout shared with another screen, hides the rows this
     * transfer does not use and wires the confirm and refuse buttons.
     */
    public void getDialogDetails(Context context, final String mt, final String mtTotal, final String frais, final String sessionId) {
        LayoutInflater messageInflater = LayoutInflater.from(getActivity());
        View messageView = messageInflater.inflate(R.layout.dialog_recap_assur, null, false);
        TextView tv_recapNumP = messageView.findViewById(R.id.tv_recapNumP);
        TextView tv_nomRecapPrdt = messageView.findViewById(R.id.tv_nomRecapPrdt);
        TextView tv_nomRecapQtce = messageView.findViewById(R.id.tv_nomRecapQtce);
        TextView tv_recapMt = messageView.findViewById(R.id.tv_recapMt);
        TextView tv_nomRec = messageView.findViewById(R.id.tv_nomRec);
        TextView tv_numRec = messageView.findViewById(R.id.tv_numRec);
        TextView tv_text1 = messageView.findViewById(R.id.tv_text1);
        TextView tv_text2 = messageView.findViewById(R.id.tv_text2);
        TextView tv_text3 = messageView.findViewById(R.id.tv_text3);
        TextView tt_recap = messageView.findViewById(R.id.textView);
        TextView tv_resultFrais = messageView.findViewById(R.id.tv_resultFrais);
        TextView tv_resultMtTotal = messageView.findViewById(R.id.tv_resultMtTotal);
        LinearLayout ln_code = messageView.findViewById(R.id.ln_code);
        Button btn_Recap_payer = messageView.findViewById(R.id.btn_Recap_payer);
        Button btn_refuser = messageView.findViewById(R.id.btn_refuser);
        AlertDialog.Builder messageBox = new AlertDialog.Builder(context);
        messageBox.setView(messageView);

        // These rows belong to the shared layout and have no meaning for a transfer.
        ln_code.setVisibility(View.GONE);
        tv_text2.setVisibility(View.GONE);
        tv_nomRecapPrdt.setVisibility(View.GONE);
        tv_text3.setVisibility(View.GONE);
        tv_nomRecapQtce.setVisibility(View.GONE);

        // Relabels the first row so it shows the destination number stored at tap time.
        tv_text1.setText("N\u00ba de compte:");
        btn_Recap_payer.setText("TRANSFERER");
        tt_recap.setText("Confirmation du transfert");

        // Displays numcpte, which holds the masked card number in card mode or the account number
        // in account mode.
        tv_recapNumP.setText(numcpte);
        tv_nomRecapPrdt.setText(numcpte);
        tv_recapMt.setText(mt);
        // Sender name and contact come from the global Utils.user_data.
        tv_nomRec.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
        tv_numRec.setText(Utils.user_data.client_contact);
        tv_resultFrais.setText(frais);
        tv_resultMtTotal.setText(mtTotal);

        // Kept in a field so the later transfer callbacks can dismiss it.
        alertDialog = messageBox.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both strings are parsed as ints, so they must be whole numbers; for example a
                // balance of "5000" and a total of "5100" give 5000 < 5100 and the
                // insufficient-balance toast.
                if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(mtTotal)) {

                    // Card mode uses the PIN dialog that ends in the card funding call; every
                    // other mode uses the account variant.
                    if (param.equals("carte")) {
                        getPwdDialog(getContext(), mt, lastdigit, mtTotal, frais, sessionId);
                    } else {
                        getPwdDialogCompte(getContext(), mt, mtTotal, frais, sessionId);
                    }

                } else
                    Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                // The recap closes after the confirm tap in every case, including when the balance
                // is too low.
                alertDialog.dismiss();
            }
        });
        btn_refuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing only closes the dialog; nothing has been sent yet at this point.
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Card-mode PIN step: after a six-digit entry that matches the stored PIN, it records the
     * transaction with the transfer service, then calls setTransfert with the reference that
     * service returns.
     */
    public void getPwdDialog(Context context, final String mt, final String lastdigit, final String mtTotal, final String frais, final String sessionId) {

        LayoutInflater messageInflater = LayoutInflater.from(getActivity());
        View messageView = messageInflater.inflate(R.layout.dialog_pin, null, false);
        final IndicatorDots indicatorDots = messageView.findViewById(R.id.indicator_dotsD);
        final PinLockView pinLockView = messageView.findViewById(R.id.pin_lock_viewD);
        AlertDialog.Builder messageBox = new AlertDialog.Builder(context);
        messageBox.setView(messageView);
        alertDialogPaie = messageBox.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();

        // Links the dot indicator so it fills as digits are entered.
        pinLockView.attachIndicatorDots(indicatorDots);
        // onComplete fires once six digits have been entered.
        pinLockView.setPinLength(6);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String codeText) {
                Log.d("Utils", "lock code entered");
                // The pad is cleared right away so a wrong entry can be retried; codeText already
                // holds the entered value.
                pinLockView.resetPinLockView();
                try {

                    // The check is made locally against Utils.getUser_mdp; on a mismatch only a
                    // toast appears and the dialog stays open.
                    if (codeText.equals(Utils.getUser_mdp())) {

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.show();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.show();
                        }

                        HashMap<String, String> params = new HashMap<>();
                        // The recorded amount is the total including fees, with the fee amount
                        // sent separately.
                        params.put("transaction_montant", mtTotal);
                        params.put("transaction_frais", frais);
                        params.put("sous_service_id", Utils.sous_service.Id_sous_service);
                        params.put("trans_type", "C");
                        params.put("id_client", Utils.user_data.client_id);
                        params.put("sessionId", sessionId);
                        params.put("trans_type_recepteur", "F");
                        // The receiver contact is taken from the current sub-service in Utils.
                        params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);

                        // Sent as an empty value.
                        params.put("trans_dss_id", "");
                        // In card mode the details field carries custId (the card's Cle_rib),
                        // whereas the account variant sends numcpte.
                        params.put("trans_details", custId);
                        // The comment is read at PIN completion, so edits made while the dialogs
                        // were open are included.
                        params.put("trans_commentaire", et_comment.getText().toString());
                        params.put("client_contact", Utils.user_data.client_contact);


                        // Records the transaction first; the actual card funding happens only in
                        // setTransfert after this returns success.
                        Utils.api_call(getContext(), "https://internal.sycapi.xyz/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {

                            @Override
                            public void OnError(String result) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void OnSuccess(String result) {
                                try {

                                    // The PIN dialog closes as soon as any successful response
                                    // arrives, before parsing.
                                    alertDialogPaie.dismiss();
                                    Log.e("TranspRech", "resultPaiement: " + result);
                                    JSONObject json = new JSONObject(result);

                                    // This service uses the integer "success" flag, and its "data"
                                    // value becomes the transaction reference.
                                    if (json.getInt("success") == 1) {

                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                        // The reference from "data" and the base amount mt are
                                        // passed on, along with the tap-time lastdigit and the
                                        // session id from the fee quote.
                                        setTransfert(mt,mtTotal,frais,numcpte,json.getString("data"),lastdigit,sessionId);
                                    } else {
                                        // A rejected recording shows the server's "msg", and no
                                        // card funding call is made.
                                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A parse failure after dismissing the PIN dialog only logs
                                    // and hides the progress dialog.
                                    e.printStackTrace();
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                }
                            }
                        });
                    } else Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // Catches anything thrown while building or sending the request, such as a
                    // null global, and only logs it.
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
    }

    /**
     * Account-mode PIN step; it follows the same checks as the card version but sends numcpte as
     * details and continues with doTransfer.
     */
    public void getPwdDialogCompte(Context context, final String mt, final String mtTotal, final String frais, final String sessionId) {

        LayoutInflater messageInflater = LayoutInflater.from(getActivity());
        View messageView = messageInflater.inflate(R.layout.dialog_pin, null, false);
        final IndicatorDots indicatorDots = messageView.findViewById(R.id.indicator_dotsD);
        final PinLockView pinLockView = messageView.findViewById(R.id.pin_lock_viewD);
        AlertDialog.Builder messageBox = new AlertDialog.Builder(context);
        messageBox.setView(messageView);
        alertDialogPaie = messageBox.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();

        pinLockView.attachIndicatorDots(indicatorDots);
        // Six digits, as in the card version.
        pinLockView.setPinLength(6);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String codeText) {
                Log.d("Utils", "lock code entered");
                // Clearing before the check lets the user re-enter after a wrong PIN.
                pinLockView.resetPinLockView();
                try {

                    // Same local comparison against the stored PIN.
                    if (codeText.equals(Utils.getUser_mdp())) {

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.show();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.show();
                        }

                        HashMap<String, String> params = new HashMap<>();
                        // Records the total including fees; the base amount mt goes to doTransfer
                        // afterwards.
                        params.put("transaction_montant", mtTotal);
                        params.put("transaction_frais", frais);
                        params.put("sous_service_id", Utils.sous_service.Id_sous_service);
                        params.put("trans_type", "C");
                        params.put("id_client", Utils.user_data.client_id);
                        params.put("sessionId", sessionId);
                        params.put("trans_type_recepteur", "F");
                        params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);

                        params.put("trans_dss_id", "");
                        // Account mode puts the account number in the details field.
                        params.put("trans_details", numcpte);
                        params.put("trans_commentaire", et_comment.getText().toString());
                        params.put("client_contact", Utils.user_data.client_contact);

                        // Same recording endpoint as the card path; only the follow-up call
                        // differs.
                        Utils.api_call(getContext(), "https://internal.sycapi.xyz/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {

                            @Override
                            public void OnError(String result) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void OnSuccess(String result) {
                                try {

                                    // Closes the PIN dialog before parsing, so it is gone even if
                                    // parsing fails.
                                    alertDialogPaie.dismiss();
                                    Log.e("TranspRech", "resultPaiement: " + result);
                                    JSONObject json = new JSONObject(result);

                                    // Only success value 1 continues to the bank transfer.
                                    if (json.getInt("success") == 1) {

                                        String idtranssp = json.getString("data");

                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }

                                        // Arguments in order: versbni (sent as "compted"), the
                                        // account number, the base amount, custId (the account's
                                        // Client_id), the quote session id, the recorded reference
                                        // from "data", the total and the fee.
                                        doTransfer(versbni, numcpte, mt, custId, sessionId, json.getString("data"), mtTotal, frais);

                                    } else {
                                        // The server's "msg" is shown and the bank call is
                                        // skipped.
                                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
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
                    } else Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // Any exception in the PIN handler is only logged.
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

    }

    /**
     * Funds the selected card: sends custId, the last four digits, the base amount, a fixed
     * currency and type, the quote session id and the recorded reference, then shows the success
     * or cancel screen.
     */
    private void setTransfert(final String mt, final String mtTTC, final String frais, String numCompte, String numTransaction, String lastdigit, final String sessionId) {

        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("customerid", custId);
            param.put("last4digits", lastdigit);
            // The card receives mt, the amount before fees, while the recorded transaction used
            // the total.
            param.put("amount", mt);
            param.put("currency", "XOF");
            param.put("type", "WalletToCard");
            param.put("sessionId", sessionId);
            param.put("memo", "Rechargement depuis B.Free");
            // Links this funding call to the transaction recorded in getPwdDialog.
            param.put("trans_reference", numTransaction);

            // Logs the full request map for debugging.
            Log.i("CarteDetailFragment", "setTransfert: " + param);

            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            // The response has a boolean "status" and a "content" object holding either a
            // TransactionID or an ErrorMessage.
            Utils.api_call(getContext(), "https://gtp.sycapi.xyz/ws_v2/SecureCard/fundTransfer", 1, param, new Utils.ResponseCallback() {

                @Override
                public void OnError(String response) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String response) {

                    try {

                        Log.i("CarteDetailFragment", "result setTransfert: " + response);

                        JSONObject jsonRootObject = new JSONObject(response);

                        // Success needs two conditions: status true and, inside content, a
                        // non-empty TransactionID.
                        if (jsonRootObject.getBoolean("status")) {

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            // A true status with an empty TransactionID is treated as a refusal,
                            // and the content's ErrorMessage is shown.
                            if (!jsonRootObject.getJSONObject("content").getString("TransactionID").equals("")) {

                                // The success screen receives the service label, base amount,
                                // payer contact, currency, a reference built from TransactionID,
                                // the total and the fee.
                                SuccessActivityFragment countfragment = new SuccessActivityFragment();
                                Bundle arg = new Bundle();
                                arg.putBoolean("isService", true);
                                arg.putString("service", Utils.sous_service.Lib_sous_service);
                                arg.putString("montant", mt);
                                arg.putString("moyen_paiement", Utils.user_data.client_contact);
                                arg.putString("devise", "XOF");
                                arg.putString("type_operation", "Rechargement de carte");
                                arg.putString("valeur_operation", "Reference: " + jsonRootObject.getJSONObject("content").getString("TransactionID"));
                                arg.putString("mtTotal", mtTTC);
                                arg.putString("frais", frais);
                                // The recap was already closed in getDialogDetails, and dismissing
                                // a closed Dialog has no effect.
                                alertDialog.dismiss();
                                countfragment.setArguments(arg);

                                // getContext is cast to MainActivity, so the host must still be
                                // attached at this point.
                                Utils.switchFragmentWithAnimation(R.id.target_container, countfragment, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

                                // The dialog was closed above; this second dismiss changes
                                // nothing.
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

                                // The same ErrorMessage is shown as a toast and passed to
                                // CancelFragment as "msg".
                                Toast.makeText(getContext(), jsonRootObject.getJSONObject("content").getString("ErrorMessage"), Toast.LENGTH_LONG).show();

                                Fragment canceFragment = new CancelFragment();
                                Bundle arg = new Bundle();
                                arg.putString("msg", jsonRootObject.getJSONObject("content").getString("ErrorMessage"));
                                alertDialog.dismiss();
                                canceFragment.setArguments(arg);
                                // Replaces this screen with the cancel screen using the same
                                // animation as the success path.
                                Utils.switchFragmentWithAnimation(R.id.target_container, canceFragment, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                            }
                        } else {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // A false status leaves the user on this screen with the server's
                            // "message".
                            Toast.makeText(getContext(), jsonRootObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Any parse error, including a missing "content" object, is reported as a
                        // connection error.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }

                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Runs the bank-account transfer with the parameter value, the destination account, the base
     * amount, the client id and the references from earlier steps, then shows the success or
     * cancel screen.
     */
    private void doTransfer(final String mtht, final String numcpte, final String montant, final String client, final String sessionId, final String noope, final String mtTotal, final String frais) {

        try {

            HashMap<String, String> param = new HashMap<>();
            // Parameter names map as follows: mtht goes to "compted", numcpte to "comptec" and
            // montant to "montantd".
            param.put("compted", mtht);
            param.put("comptec", numcpte);
            param.put("montantd", montant);
            // The label is a fixed string, and the success screen reuses it as the operation type.
            param.put("libelle", "Rechargementducomptebanquaire");
            param.put("client", client);
            param.put("sessionId", sessionId);
            // noope is the reference returned by the transfer recording step.
            param.put("numtransaction", noope);

            Log.i("CarteDetailFragment", "param doTransfer: " + param);

            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            // The response has a boolean "status", a "code", a "description" and, on success,
            // "nooper".
            Utils.api_call(getContext(), "https://bnk.sycapi.xyz/index.php/ws_v2/Bank/doTransfer", 1, param, new Utils.ResponseCallback() {

                @Override
                public void OnSuccess(String response) {
                    try {
                        // The caller already dismissed the PIN dialog, so this call has no visible
                        // effect.
                        alertDialogPaie.dismiss();
                        Log.i("CarteDetailFragment", "result doTransfer: " + response);

                        JSONObject jsonRootObject = new JSONObject(response);

                        // A true status alone is not success; the code is checked next.
                        if (jsonRootObject.getBoolean("status")) {

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            // Only the exact code "000" counts as success; any other code sends
                            // the user to the cancel screen with the description.
                            if (jsonRootObject.getString("code").equals("000")) {

                                SuccessActivityFragment countfragment = new SuccessActivityFragment();
                                Bundle arg = new Bundle();
                                arg.putBoolean("isService", true);
                                arg.putString("service", Utils.sous_service.Lib_sous_service);
                                arg.putString("montant", montant);
                                arg.putString("moyen_paiement", Utils.user_data.client_contact);
                                arg.putString("devise", "XOF");
                                arg.putString("type_operation", "Rechargementducomptebanquaire");
                                // The bank's "nooper" value becomes the reference shown on the
                                // success screen.
                                arg.putString("valeur_operation", "Reference: " + jsonRootObject.getString("nooper"));
                                arg.putString("mtTotal", mtTotal);
                                arg.putString("frais", frais);
                                alertDialog.dismiss();
                                countfragment.setArguments(arg);

                                // Same navigation as the card path, which requires the context to
                                // be a MainActivity.
                                Utils.switchFragmentWithAnimation(R.id.target_container, countfragment, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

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

                                // The description is both shown as a toast and passed to
                                // CancelFragment.
                                Toast.makeText(getContext(), jsonRootObject.getString("description"), Toast.LENGTH_LONG).show();

                                Fragment canceFragment = new CancelFragment();
                                Bundle arg = new Bundle();
                                arg.putString("msg", jsonRootObject.getString("description"));
                                alertDialog.dismiss();
                                canceFragment.setArguments(arg);
                                // Leaves this screen for the cancel screen.
                                Utils.switchFragmentWithAnimation(R.id.target_container, canceFragment, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                            }

                        } else {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // A false status shows the description and stays on this screen.
                            Toast.makeText(getContext(), jsonRootObject.getString("description"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Parse errors are reported as a connection error after the PIN dialog was
                        // already closed.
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
                public void OnError(String response) {
                    // Network failure only hides the progress dialog; the recorded transaction has
                    // no follow-up here.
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


}
