/*
 * Lists the orders registered under a client number and pays an unpaid one from the user's wallet.
 * The number comes from the fragment's "num" argument or from the edit field. getCommandes fills
 * forevers, the adapter and numCommandes. A tap on an unpaid row starts a chain in which each step
 * is started only from the previous step's success: getFees, showRecap, askPin, payer, then
 * setPaiement. Any failure ends the chain with a toast or a result screen. The loader opened in
 * payer stays up through setPaiement, which dismisses it.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.welberix.bnixfree.adapter.ForeverAdapter;
import com.welberix.bnixfree.models.Forever;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pays the orders of sub-service 103 (Forever): the client number (prefilled from a favourite)
 * looks up its orders, listed with ForeverAdapter (date, total, paid or not). Tapping an unpaid
 * order asks the fees, shows the recap, takes the PIN, debits the wallet (transfert.php) and
 * reports the payment of that order to the provider.
 */
public class ForeverFragment extends Fragment {
    public ImageButton ib_back, im_search_forever;
    public EditText ed_num_forever;
    public TextView tv_title_forever, tv_msg_forever;
    public CheckBox chk_fav;
    public RecyclerView recyclerView;
    /**
     * Replaced by a new list on each successful lookup and handed to a new adapter, so the touch
     * listener's positions index the same list the rows show.
     */
    public ArrayList<Forever> forevers = new ArrayList<>();
    public ForeverAdapter foreverAdapter;
    /**
     * alertDialog holds the recap and alertDialogPaie holds the PIN pad; the button and PIN
     * listeners read these fields to dismiss them.
     */
    public AlertDialog alertDialog, alertDialogPaie;
    /**
     * Set in onAttach by casting, so the host must be a FragmentActivity or attaching throws
     * ClassCastException; the back button uses its fragment manager.
     */
    public FragmentActivity myContext;
    /**
     * Stays null when the fragment has no arguments; the field is then left empty and editable.
     */
    public String num;
    /**
     * The number whose orders were last listed successfully, null until then. The recap's
     * destination and setPaiement's "numero" use this value, not whatever the field shows later.
     */
    private String numCommandes;

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast runs before super.onAttach, so a host of the wrong type fails here.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forever, container, false);
        ib_back = view.findViewById(R.id.ib_back);
        tv_title_forever = view.findViewById(R.id.tv_title_forever);
        ed_num_forever = view.findViewById(R.id.ed_num_forever);
        im_search_forever = view.findViewById(R.id.im_search_forever);
        chk_fav = view.findViewById(R.id.chk_fav);
        tv_msg_forever = view.findViewById(R.id.tv_msg_forever);
        recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Row taps are caught by a touch listener on the list rather than by the adapter, so the
        // position comes from the list itself.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View v, int position) {
                Forever forever = forevers.get(position);
                // A paid order only gets a toast; an unpaid one starts the fee request, which
                // leads to the recap.
                if (forever.paid) {
                    Toast.makeText(getContext(), "Cette commande est déjà payée", Toast.LENGTH_LONG).show();
                } else {
                    getFees(forever);
                }
            }

            @Override
            public void onLongClick(View v, int position) {
            }
        }));

        if (getArguments() != null) {
            num = getArguments().getString("num");
        }

        // The title is read from the shared Utils.sous_service, which must be non-null when the
        // view is created; the fee and payment requests read the same object.
        tv_title_forever.setText(Utils.sous_service.Lib_sous_service);
        ib_back.setOnClickListener(mEventListener);
        im_search_forever.setOnClickListener(mEventListener);
        chk_fav.setOnClickListener(mEventListener);

        // A favourite's number is filled in and its orders looked up at once
        if (num != null && !num.equals("")) {
            ed_num_forever.setText(num);
            // Editing is locked so the number shown stays the favourite's number that was looked
            // up.
            ed_num_forever.setEnabled(false);
            getCommandes(num);
        }

        return view;
    }

    /**
     * Built as a field initializer, so it exists before onCreateView attaches it; one listener
     * dispatches on the clicked view's id.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ib_back) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
            } else if (id == R.id.im_search_forever) {
                // Only emptiness is checked; any other text is sent as typed, and the error stays
                // on the field until it changes.
                if (ed_num_forever.getText().toString().isEmpty()) {
                    ed_num_forever.setError("Ce champs ne doit pas etre vide");
                } else {
                    getCommandes(ed_num_forever.getText().toString());
                }
            } else if (id == R.id.chk_fav) {
                // Any click on the checkbox opens the dialog; the dialog's two buttons then set
                // the checked state themselves.
                showDialogFav();
            }
        }
    };

    public void getCommandes(String numero) {
        HashMap<String, String> params = new HashMap<>();
        params.put("numero", numero);
        // Each request in this class creates the loader and shows it before the call; here every
        // callback path dismisses it first.
        Utils.loader(getActivity());
        Utils.showLoader();
        Utils.api_call(getContext(), "https://service.payapi.example/ws_v2/Forever/getCommandes", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                Utils.dismissLoader();
                try {
                    Log.i("ForeverFragment", "getCommandes: " + result);
                    JSONObject json = new JSONObject(result);
                    // On a false status only the server's message is shown; the list, the adapter
                    // and numCommandes keep their previous values.
                    if (json.getBoolean("status")) {
                        forevers = new ArrayList<>();
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jo = data.getJSONObject(i);
                            // Each entry must carry date, commande_id, paid and total. A missing
                            // key or a wrong type throws JSONException, which the catch below
                            // turns into a toast.
                            forevers.add(new Forever(jo.getString("date"), jo.getString("commande_id"), jo.getBoolean("paid"), jo.getString("total")));
                        }
                        foreverAdapter = new ForeverAdapter(forevers);
                        recyclerView.setAdapter(foreverAdapter);
                        // Set only after the whole array has been read. For example, searching for
                        // a second number replaces the first here.
                        numCommandes = numero;
                        // For example, an empty data array shows "Aucune commande", and two
                        // entries show two rows plus the hint to tap an unpaid one.
                        tv_msg_forever.setText(forevers.isEmpty() ? "Aucune commande" : "Touchez une commande non payée pour la payer");
                        // Saving a favourite is offered only once a number has been looked up
                        // successfully.
                        chk_fav.setVisibility(View.VISIBLE);
                    } else {
                        tv_msg_forever.setText(json.getString("message"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(String error) {
                // A transport error only closes the loader; nothing else on the screen changes.
                Utils.dismissLoader();
            }
        });
    }

    /**
     * Asks the fees for the order's total, the current sub-service and the signed-in client. The
     * answer's mtht, mtttc and frais are passed on unchanged, as strings, to showRecap.
     */
    public void getFees(final Forever forever) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mt", forever.total);
        params.put("ss_svces", Utils.sous_service.Id_sous_service);
        params.put("id_client", Utils.user_data.client_id);
        Utils.loader(getActivity());
        Utils.showLoader();
        Utils.api_call(getContext(), "https://transport.payapi.example/ws_v2/BFree/GetFeesDev", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                Utils.dismissLoader();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status")) {
                        JSONObject data = json.getJSONObject("data");
                        // The argument order matters: mt gets mtht and mtTotal gets mtttc. Both
                        // travel on through askPin, payer and setPaiement.
                        showRecap(forever, data.getString("mtht"), data.getString("mtttc"), data.getString("frais"));
                    } else {
                        Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(String error) {
                Utils.dismissLoader();
            }
        });
    }

    /**
     * The order amount and the fees are shown with the currency, but the total is shown without
     * it. The destination line shows numCommandes.
     */
    public void showRecap(final Forever forever, final String mt, final String mtTotal, final String frais) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recap_paiement, null);
        ((TextView) view.findViewById(R.id.tv_titreOperat)).setText("Paiement de commande");
        ((TextView) view.findViewById(R.id.tv_recapAuteur)).setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
        ((TextView) view.findViewById(R.id.tv_recapDest)).setText(numCommandes);
        ((TextView) view.findViewById(R.id.tv_recapMotif)).setText("Commande " + forever.commande_id);
        ((TextView) view.findViewById(R.id.tv_text_mt)).setText("Montant de la commande");
        ((TextView) view.findViewById(R.id.tv_Recapmont)).setText(mt + " F CFA");
        ((TextView) view.findViewById(R.id.tv_recapFrais)).setText(frais + " F CFA");
        ((TextView) view.findViewById(R.id.tv_resultMtTotal)).setText(mtTotal);
        // Only the warning line of the shared recap layout is hidden.
        view.findViewById(R.id.tv_warning).setVisibility(View.GONE);
        Button btn_accept = view.findViewById(R.id.btn_accept);
        Button btn_refuser = view.findViewById(R.id.btn_refuser);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        alertDialog = builder.create();
        // Cancelling the dialog ends the chain; no request is sent.
        alertDialog.setCancelable(true);
        alertDialog.show();

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Both strings must parse as numbers, or Double.parseDouble throws. For example, a
                // balance of "5000" against a total of "5100" gives the toast, and the PIN is
                // never asked.
                if (Double.parseDouble(Utils.actu_solde) >= Double.parseDouble(mtTotal)) {
                    askPin(forever, mt, mtTotal, frais);
                } else {
                    Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                }
            }
        });
        btn_refuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    public void askPin(final Forever forever, final String mt, final String mtTotal, final String frais) {
        View pinView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        IndicatorDots indicator_dots = pinView.findViewById(R.id.indicator_dotsD);
        final PinLockView pin_lock_view = pinView.findViewById(R.id.pin_lock_viewD);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(pinView);
        alertDialogPaie = builder.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();

        pin_lock_view.attachIndicatorDots(indicator_dots);
        // The listener's onComplete fires once six digits have been typed.
        pin_lock_view.setPinLength(6);
        pin_lock_view.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // The pad is cleared before the check, so a wrong PIN leaves it empty for another
                // try while the dialog stays open.
                pin_lock_view.resetPinLockView();
                // The PIN is compared locally with Utils.getUser_mdp(); only a match dismisses the
                // pad and starts the debit.
                if (pin.equals(Utils.getUser_mdp())) {
                    alertDialogPaie.dismiss();
                    payer(forever, mt, mtTotal, frais);
                } else {
                    Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    /**
     * Debits the wallet for the order and fees, then reports the payment of the order.
     */
    public void payer(final Forever forever, final String mt, final String mtTotal, final String frais) {
        // The amount debited is mtTotal, fees included. The fees also go separately, the order id
        // goes as the details, and the receiver is the sub-service's Frs_contact.
        HashMap<String, String> params = new HashMap<>();
        params.put("transaction_montant", mtTotal);
        params.put("transaction_frais", frais);
        params.put("sous_service_id", Utils.sous_service.Id_sous_service);
        params.put("trans_type", "C");
        params.put("id_client", Utils.user_data.client_id);
        params.put("trans_type_recepteur", "F");
        params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
        params.put("trans_dss_id", "");
        params.put("trans_details", forever.commande_id);
        params.put("client_contact", Utils.user_data.client_contact);
        // On success this loader is not dismissed here. It stays up until setPaiement's answer
        // arrives.
        Utils.loader(getActivity());
        Utils.showLoader();
        Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only success 1 goes on. The "data" string is passed on as the payment
                    // reference reported to the provider.
                    if (json.getInt("success") == 1) {
                        setPaiement(forever, json.getString("data"), mt, mtTotal, frais);
                    } else {
                        // Each path that ends the chain here dismisses the loader itself.
                        Utils.dismissLoader();
                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Utils.dismissLoader();
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(String error) {
                Utils.dismissLoader();
            }
        });
    }

    /**
     * Runs only after payer's debit has succeeded. It reports the order's own total, not mtTotal,
     * together with the debit reference, and it shows no loader of its own.
     */
    public void setPaiement(final Forever forever, String reference, final String mt, final String mtTotal, final String frais) {
        HashMap<String, String> params = new HashMap<>();
        params.put("numero", numCommandes);
        params.put("commande_id", forever.commande_id);
        params.put("montant", forever.total);
        params.put("reference", reference);
        params.put("canal", "B.Free");
        Utils.api_call(getContext(), "https://service.payapi.example/ws_v2/Forever/setPaiement", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                // Dismissed first on any parseable or unparseable answer, closing the loader payer
                // opened.
                Utils.dismissLoader();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status")) {
                        // The success screen gets mt (the amount without fees), mtTotal and frais
                        // as separate arguments, plus the order id as the operation's value.
                        Fragment fragment = new SuccessActivityFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("isService", true);
                        args.putString("service", Utils.sous_service.Lib_sous_service);
                        args.putString("montant", mt);
                        args.putString("moyen_paiement", Utils.user_data.client_contact);
                        args.putString("devise", "XOF");
                        args.putString("type_operation", "Paiement de commande Forever");
                        args.putString("valeur_operation", forever.commande_id);
                        args.putString("mtTotal", mtTotal);
                        args.putString("frais", frais);
                        fragment.setArguments(args);
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                    } else {
                        // A false status from the provider leads to the cancel screen with the
                        // provider's message, even though the wallet was already debited in payer.
                        Fragment fragment = new CancelFragment();
                        Bundle args = new Bundle();
                        args.putString("msg", json.getString("message"));
                        fragment.setArguments(args);
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                    }
                } catch (JSONException e) {
                    // The loader is already closed at this point, so only the toast is shown.
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(String error) {
                Utils.dismissLoader();
                // Unlike the other error handlers, this one tells the user to contact customer
                // service, since the debit has already gone through.
                Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Saves the client number as a favourite of the sub-service under the name typed.
     */
    public void showDialogFav() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // It cannot be cancelled, so only its two buttons close it, and each of them sets the
        // checkbox.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_fav);
        final EditText et_NomFav = dialog.findViewById(R.id.et_NomFav);
        final EditText et_NumFav = dialog.findViewById(R.id.et_NumFav);
        // The number is copied from the edit field as it reads now, not from numCommandes, and
        // locked against changes.
        et_NumFav.setText(ed_num_forever.getText().toString());
        et_NomFav.setHint("Nom du favoris");
        et_NumFav.setEnabled(false);
        Button btnEnvoyer = dialog.findViewById(R.id.btnEnvoyer);
        btnEnvoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed name is sent as is, even when empty, with the sub-service's label and
                // the signed-in client's id; the box is checked without waiting for any result.
                Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service, et_NomFav.getText().toString(), et_NumFav.getText().toString(), Utils.user_data.client_id);
                chk_fav.setChecked(true);
                dialog.dismiss();
            }
        });
        ImageView btn_cnl = dialog.findViewById(R.id.btn_cnl);
        btn_cnl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without saving unchecks the box that the click had just toggled.
                chk_fav.setChecked(false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
