/*
 * Shows the confirmation screen after a payment. It reads the payment details from the fragment
 * arguments into public fields, shows the service or merchant name with the currency and total
 * amount, and refreshes the stored balance from the server. The balance request sends a Base64
 * credential built from the contact and client id held in Utils.user_data. A successful reply
 * overwrites the balance and bonus balance held there. The return button packs the fields it read
 * into a new bundle and slides to DigitalReceiptActivityFragment.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessActivityFragment extends Fragment {

    /**
     * Set only from the arguments in onCreateView and read again by the button listener, so they
     * carry the payment details from this screen to the receipt.
     */
    public String moyen_paiement, montant, devise, type_operation, valeur_operation, operation_ref, service, marchand, token, reference, date_exp, demandeur_oneci, date_naiss_oneci, lieu_naiss_oneci, mere_demandeur_oneci, mtTotal, frais;
    /**
     * Boxed flag taken from the "isService" argument, set only when arguments are present; it
     * decides whether service or marchand is shown and forwarded.
     */
    public Boolean isService;

    public SuccessActivityFragment() {
    }

    @Override
    public void onAttach(Context context) {
        FragmentActivity fragment = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_success, container, false);


        // Without arguments every field keeps its null default.
        if (getArguments() != null) {
            // getBoolean returns false when the key is missing, so a bundle without "isService" is
            // read as a merchant payment and only "marchand" is loaded.
            if (getArguments().getBoolean("isService")) {
                isService = true;
                service = getArguments().getString("service");
            } else {
                isService = false;
                marchand = getArguments().getString("marchand");
            }
            moyen_paiement = getArguments().getString("moyen_paiement");
            montant = getArguments().getString("montant");
            devise = getArguments().getString("devise");
            type_operation = getArguments().getString("type_operation");
            valeur_operation = getArguments().getString("valeur_operation");

            // These keys are optional: a missing one leaves the field null, and the button
            // listener then leaves that key out of the receipt bundle instead of forwarding a
            // null.
            operation_ref = getArguments().getString("operation_ref", null);
            token = getArguments().getString("token", null);
            reference = getArguments().getString("reference", null);
            date_exp = getArguments().getString("date_exp", null);
            demandeur_oneci = getArguments().getString("demandeur_oneci", null);
            date_naiss_oneci = getArguments().getString("date_naiss_oneci", null);
            lieu_naiss_oneci = getArguments().getString("lieu_naiss_oneci", null);
            mere_demandeur_oneci = getArguments().getString("mere_demandeur_oneci", null);
            // mtTotal is the amount shown on screen below, while montant is only forwarded to the
            // receipt.
            mtTotal = getArguments().getString("mtTotal");
            frais = getArguments().getString("frais");


        }

        final Button button = (Button) root.findViewById(R.id.bt_retour_one);

        final TextView textMarchand = (TextView) root.findViewById(R.id.tv_marchand);
        TextView textMontant = (TextView) root.findViewById(R.id.tv_montant);


        if (isService) {
            textMarchand.setText((service));
        } else {
            textMarchand.setText((marchand));
        }
        // Shows the currency before the total, e.g. devise "CUR" and mtTotal "1500" give "CUR
        // 1500".
        textMontant.setText(devise + " " + mtTotal);


        // The credential is the contact with a fixed prefix, reversed character by character, then
        // joined to the client id with a colon: contact 0700 and id 5 give syca:0700, reversed to
        // 0070:acys, then 0070:acys:5 before encoding.
        String contact = "syca:" + Utils.user_data.client_contact;

        // Reverse the contact

        String strReverseContact = (new StringBuilder(contact).reverse().toString()) + ":" + Utils.user_data.client_id;

        // Base64 credential built from the reversed contact and the client id
        String user_credential = "";
        // Initialised so it is definitely assigned after the try; UTF-8 is a charset every Java
        // platform must support, so the catch is not expected to run.
        byte[] data = {};
        try {
            data = strReverseContact.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the query
        // parameter.
        String user_credential_base64 = Base64.encodeToString(data, Base64.NO_WRAP);
        user_credential = user_credential_base64;


        String path_recup_solde = "https://payments.example/v4-003/recup_solde.php?contact=" + user_credential;
        // The reply arrives through the callback; nothing on this screen depends on it, only the
        // shared balances in Utils are updated.
        Utils.api_callSolde(getContext(), path_recup_solde, 0, null, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("ResultSolde", jsonObject.toString());
                    // Only a reply with success equal to 1 updates the balances; any other value
                    // leaves the stored balances as they were and is logged.
                    if (jsonObject.getInt("success") == 1) {
                        Utils.user_data.setClient_solde(jsonObject.getString("solde"));
                        // The bonus balance is written to two places, Utils.actu_solde_bonus and
                        // the user data, so code reading either one sees the new value.
                        Utils.actu_solde_bonus = jsonObject.getString("solde_bonus");
                        Utils.user_data.client_solde_bonus = jsonObject.getString("solde_bonus");
                        Log.i("paycie", result);
                    } else {
                        Log.e("GET SOLDE", "Impossible de récupérer le solde " + jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void OnError(String error) {
                // getContext returns null once the fragment is detached, so the toast is skipped
                // if the user has left this screen before the error arrives.
                Context ctx = getContext();
                if (ctx != null) {
                    Toast.makeText(ctx, "Erreur get Solde", Toast.LENGTH_LONG).show();
                }
            }
        });


        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rebuilds the arguments from the fields rather than reusing getArguments, writing
                // the same keys this screen read.
                Fragment newFragment = new DigitalReceiptActivityFragment();
                Bundle result = new Bundle();
                if (isService) {
                    result.putBoolean("isService", true);
                    result.putString("service", service);
                } else {
                    result.putBoolean("isService", false);
                    result.putString("marchand", marchand);

                }
                result.putString("moyen_paiement", moyen_paiement);
                result.putString("montant", montant);
                result.putString("devise", devise);
                result.putString("type_operation", type_operation);
                result.putString("valeur_operation", valeur_operation);
                if (operation_ref != null) {
                    result.putString("operation_ref", operation_ref);
                }
                if (token != null) {
                    result.putString("token", token);
                }
                if (reference != null) {
                    result.putString("reference", reference);
                }
                if (date_exp != null) {
                    result.putString("date_exp", date_exp);
                }
                if (demandeur_oneci != null) {
                    result.putString("demandeur_oneci", demandeur_oneci);
                }
                if (date_naiss_oneci != null) {
                    result.putString("date_naiss_oneci", date_naiss_oneci);
                }
                if (lieu_naiss_oneci != null) {
                    result.putString("lieu_naiss_oneci", lieu_naiss_oneci);
                }
                if (mere_demandeur_oneci != null) {
                    result.putString("mere_demandeur_oneci", mere_demandeur_oneci);
                }
                result.putString("mtTotal", mtTotal);
                result.putString("frais", frais);
                newFragment.setArguments(result);

                // The cast requires MainActivity as the host; the tag string, the container and a
                // left slide are passed to Utils.switchFragmentWithAnimation.
                Utils.switchFragmentWithAnimation(R.id.target_container, newFragment, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
            }
        });


        // Return the View
        return root;
    }

}
