/*
 * Drives one payment through chained calls. getPrime fills the details and switches the button
 * from Vérifier to Payer; getFees feeds showRecap. The recap's pay button checks the balance and
 * opens askPin, and a matching PIN calls payer, whose success chains into setTransaction. The
 * button's label is the screen's state and decides whether a click checks the policy or pays
 * montant. Utils must already hold sous_service, user_data, actu_solde and the PIN. One loader
 * spans payer and setTransaction and closes only when the second call answers.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Pays a premium of the insurance of sub-service 88 (Loyale), as the other insurance screens do:
 * the policy number (prefilled from a favourite) is checked with the insurer, which gives the
 * holder, product, amount due and due date; "Payer" then asks the fees, shows the recap, takes
 * the PIN, debits the wallet (transfert.php) and reports the payment to the insurer.
 */
public class LoyaleAssurFragment extends Fragment {
    public ImageButton ib_back;
    public EditText ed_numPolice;
    public TextView tv_title_assur, tv_nom_assu, tv_nom_prod, tv_mt_assur, tv_dateEcheance;
    public LinearLayout ln_infos_assur;
    public CheckBox chk_fav;
    public Button bt_payer_assur;
    /**
     * alertDialog holds the recap and alertDialogPaie the PIN pad; each is replaced whenever its
     * dialog is built again, and the listeners dismiss the latest one.
     */
    public AlertDialog alertDialog, alertDialogPaie;
    /**
     * Set in onAttach so the back button can reach the host's fragment manager; the cast requires
     * a FragmentActivity host.
     */
    public FragmentActivity myContext;
    /**
     * Policy number from the "num" argument; null when the screen opens without arguments.
     */
    public String num;
    /**
     * The amount due that the insurer gave for the policy.
     */
    public String montant;

    @Override
    public void onAttach(@NonNull Context context) {
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyale_assur, container, false);
        ib_back = view.findViewById(R.id.ib_back);
        tv_title_assur = view.findViewById(R.id.tv_title_assur);
        ed_numPolice = view.findViewById(R.id.ed_numPolice);
        ln_infos_assur = view.findViewById(R.id.ln_infos_assur);
        tv_nom_assu = view.findViewById(R.id.tv_nom_assu);
        tv_nom_prod = view.findViewById(R.id.tv_nom_prod);
        tv_mt_assur = view.findViewById(R.id.tv_mt_assur);
        tv_dateEcheance = view.findViewById(R.id.tv_dateEcheance);
        chk_fav = view.findViewById(R.id.chk_fav);
        bt_payer_assur = view.findViewById(R.id.bt_payer_assur);

        // Arguments are optional: without them num stays null and the policy field stays editable.
        if (getArguments() != null) {
            num = getArguments().getString("num");
        }

        // Utils.sous_service must be set before this screen opens; its label titles it, and its id
        // and contact go into later requests.
        tv_title_assur.setText(Utils.sous_service.Lib_sous_service);
        // Starts in the checking state. The click listener compares against this exact text, so
        // the two strings must stay identical.
        bt_payer_assur.setText("Vérifier");
        ib_back.setOnClickListener(mEventListener);
        bt_payer_assur.setOnClickListener(mEventListener);
        chk_fav.setOnClickListener(mEventListener);

        // A favourite's policy number is filled in and locked
        if (num != null && !num.equals("")) {
            ed_numPolice.setText(num);
            ed_numPolice.setEnabled(false);
        }

        return view;
    }

    /**
     * One listener serves the back button, the main button and the favourite box, dispatched on
     * the clicked view's id.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ib_back) {
                // Pops the top back-stack entry at once, leaving this screen.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            } else if (id == R.id.bt_payer_assur) {
                // The button first checks the policy, then pays once the details are shown
                if (bt_payer_assur.getText().equals("Vérifier")) {
                    // Only emptiness is checked; the text is sent as typed, spaces included.
                    if (ed_numPolice.getText().toString().isEmpty()) {
                        ed_numPolice.setError("Ce champs ne doit pas etre vide");
                    } else {
                        getPrime(ed_numPolice.getText().toString());
                    }
                } else {
                    // In the Payer state montant already holds the amount from getPrime, since
                    // only a successful check changes the label.
                    getFees(montant);
                }
            } else if (id == R.id.chk_fav) {
                // A click opens the naming dialog whether the box was being checked or unchecked;
                // the dialog then sets the box's final state.
                showDialogFav();
            }
        }
    };

    public void getPrime(String police) {
        HashMap<String, String> params = new HashMap<>();
        params.put("police", police);
        // loader builds the loader for this activity and showLoader displays it; both callbacks
        // dismiss it before anything else.
        Utils.loader(getActivity());
        Utils.showLoader();
        Utils.api_call(getContext(), "https://insurance.payapi.example/ws_v2/LoyaleInsurance/getprime", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                Utils.dismissLoader();
                try {
                    Log.i("LoyaleAssurFragment", "getprime: " + result);
                    JSONObject json = new JSONObject(result);
                    // On a true status the details are read one key at a time. A missing key
                    // throws before the field is locked and the label becomes Payer, so the user
                    // can check again.
                    if (json.getBoolean("status")) {
                        JSONObject data = json.getJSONObject("data");
                        // Kept as the server's string and passed unchanged to the fee request; for
                        // example 15000 is shown as 15000 F CFA.
                        montant = data.getString("montant_regler");
                        tv_nom_assu.setText(data.getString("abo_nom"));
                        tv_nom_prod.setText(data.getString("produit_assurance"));
                        tv_mt_assur.setText(montant + " F CFA");
                        tv_dateEcheance.setText("Échéance : " + data.getString("date_echeance"));
                        ln_infos_assur.setVisibility(View.VISIBLE);
                        // Locking the number keeps the paid policy equal to the checked one, since
                        // the recap and payer read it back from this field.
                        ed_numPolice.setEnabled(false);
                        bt_payer_assur.setText("Payer");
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
     * Sends the amount, the current sub-service id and the client id. The reply's mtht, mtttc and
     * frais go to showRecap unchanged, as strings.
     */
    public void getFees(String mt) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mt", mt);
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
                        // Order matters: showRecap takes the base amount, then the total, then the
                        // fees.
                        showRecap(data.getString("mtht"), data.getString("mtttc"), data.getString("frais"));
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
     * Builds the recap from the form's current texts and the session user, with the ln_code row
     * hidden for this payment.
     */
    public void showRecap(final String mt, final String mtTotal, final String frais) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recap_assur, null);
        ((TextView) view.findViewById(R.id.textView)).setText("Paiement de prime");
        ((TextView) view.findViewById(R.id.tv_text1)).setText("Numéro de police :");
        ((TextView) view.findViewById(R.id.tv_recapNumP)).setText(ed_numPolice.getText().toString());
        ((TextView) view.findViewById(R.id.tv_text2)).setText("Produit :");
        ((TextView) view.findViewById(R.id.tv_nomRecapPrdt)).setText(tv_nom_prod.getText());
        ((TextView) view.findViewById(R.id.tv_text3)).setText("Nom et prénoms :");
        ((TextView) view.findViewById(R.id.tv_nomRecapQtce)).setText(tv_nom_assu.getText());
        view.findViewById(R.id.ln_code).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_recapMt)).setText(mt + " F CFA");
        ((TextView) view.findViewById(R.id.tv_user)).setText("Payeur :");
        ((TextView) view.findViewById(R.id.tv_nomRec)).setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
        ((TextView) view.findViewById(R.id.tv_numRec)).setText(Utils.user_data.client_contact);
        ((TextView) view.findViewById(R.id.tv_resultFrais)).setText(frais);
        ((TextView) view.findViewById(R.id.tv_resultMtTotal)).setText(mtTotal);
        Button btn_Recap_payer = view.findViewById(R.id.btn_Recap_payer);
        Button btn_refuser = view.findViewById(R.id.btn_refuser);

        // Cancelable, so back or an outside tap closes the recap without paying, just as Refuser
        // does.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Compares the balance with the total including fees: a balance of 10000 against a
                // total of 10100 stops here. Both strings must parse as numbers, or parseDouble
                // throws.
                if (Double.parseDouble(Utils.actu_solde) >= Double.parseDouble(mtTotal)) {
                    askPin(mt, mtTotal, frais);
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

    /**
     * Shows a six-digit pad. The entry is compared on the device with the PIN stored at sign-in,
     * with no request sent.
     */
    public void askPin(final String mt, final String mtTotal, final String frais) {
        View pinView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        IndicatorDots indicator_dots = pinView.findViewById(R.id.indicator_dotsD);
        final PinLockView pin_lock_view = pinView.findViewById(R.id.pin_lock_viewD);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(pinView);
        alertDialogPaie = builder.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();

        pin_lock_view.attachIndicatorDots(indicator_dots);
        pin_lock_view.setPinLength(6);
        pin_lock_view.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // The pad clears after every complete entry, so a wrong PIN can be retyped; only a
                // match closes the dialog and pays.
                pin_lock_view.resetPinLockView();
                if (pin.equals(Utils.getUser_mdp())) {
                    alertDialogPaie.dismiss();
                    payer(mt, mtTotal, frais);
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
     * Debits the wallet for the premium and fees, then reports the payment to the insurer.
     */
    public void payer(final String mt, final String mtTotal, final String frais) {
        // Read back from the locked field, so the debit and the insurer report carry the checked
        // number.
        final String police = ed_numPolice.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        // The debit is the total including fees, and the fee is also sent separately; the base
        // amount mt only goes on to the success screen.
        params.put("transaction_montant", mtTotal);
        params.put("transaction_frais", frais);
        params.put("sous_service_id", Utils.sous_service.Id_sous_service);
        params.put("trans_type", "C");
        params.put("id_client", Utils.user_data.client_id);
        params.put("trans_type_recepteur", "F");
        // The receiving contact is the sub-service's Frs_contact, and the policy number travels in
        // trans_details.
        params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
        params.put("trans_dss_id", "");
        params.put("trans_details", police);
        params.put("client_contact", Utils.user_data.client_contact);
        Utils.loader(getActivity());
        Utils.showLoader();
        Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // On success the loader stays up, since setTransaction continues the same
                    // payment and dismisses it when the insurer answers; every other path
                    // dismisses it here.
                    if (json.getInt("success") == 1) {
                        // The data string of the debit reply becomes the reference reported to the
                        // insurer.
                        setTransaction(police, json.getString("data"), mt, mtTotal, frais);
                    } else {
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
     * Runs only after a successful debit and reports the payer's name and number, the fixed
     * channel label and the debit reference for the policy.
     */
    public void setTransaction(final String police, String reference, final String mt, final String mtTotal, final String frais) {
        HashMap<String, String> params = new HashMap<>();
        params.put("police", police);
        params.put("payeur", Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
        params.put("mobile_payeur", Utils.user_data.client_contact);
        params.put("canal", "B.Free");
        params.put("reference", reference);
        params.put("idassurance", Utils.sous_service.Id_sous_service);
        Utils.api_call(getContext(), "https://insurance.payapi.example/ws_v2/LoyaleInsurance/setTransaction", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                Utils.dismissLoader();
                try {
                    JSONObject json = new JSONObject(result);
                    // A true status opens the success screen; otherwise the insurer's message is
                    // passed to CancelFragment under "msg".
                    if (json.getBoolean("status")) {
                        Fragment fragment = new SuccessActivityFragment();
                        Bundle args = new Bundle();
                        // SuccessActivityFragment reads these keys; montant is the base amount and
                        // mtTotal the amount debited.
                        args.putBoolean("isService", true);
                        args.putString("service", Utils.sous_service.Lib_sous_service);
                        args.putString("montant", mt);
                        args.putString("moyen_paiement", Utils.user_data.client_contact);
                        args.putString("devise", "XOF");
                        args.putString("type_operation", "Paiement de police Loyale");
                        args.putString("valeur_operation", police);
                        args.putString("mtTotal", mtTotal);
                        args.putString("frais", frais);
                        fragment.setArguments(args);
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                    } else {
                        Fragment fragment = new CancelFragment();
                        Bundle args = new Bundle();
                        args.putString("msg", json.getString("message"));
                        fragment.setArguments(args);
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(String error) {
                // The debit has already gone through here, so the message tells the user to
                // contact support. getContext is checked because the fragment may be detached when
                // the call fails.
                Utils.dismissLoader();
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Saves the policy number as a favourite of the sub-service under the name typed.
     */
    public void showDialogFav() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable: only Envoyer or the close icon leave, and each one sets the checkbox
        // state.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_fav);
        final EditText et_NomFav = dialog.findViewById(R.id.et_NomFav);
        final EditText et_NumFav = dialog.findViewById(R.id.et_NumFav);
        et_NumFav.setText(ed_numPolice.getText().toString());
        et_NomFav.setHint("Nom du favoris");
        // The number is copied from the policy field and locked, so the favourite always stores
        // the number on screen, even an empty one.
        et_NumFav.setEnabled(false);
        Button btnEnvoyer = dialog.findViewById(R.id.btnEnvoyer);
        btnEnvoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved under the sub-service label with the typed name and the client id; the
                // name is not checked, so an empty name is passed as is.
                Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service, et_NomFav.getText().toString(), et_NumFav.getText().toString(), Utils.user_data.client_id);
                chk_fav.setChecked(true);
                dialog.dismiss();
            }
        });
        ImageView btn_cnl = dialog.findViewById(R.id.btn_cnl);
        btn_cnl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chk_fav.setChecked(false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
