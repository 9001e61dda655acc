/*
 * Confirmation screen for a card payment. It reads the merchant or service, location, amount,
 * currency and payment type from the arguments, shows them in the fragment_success layout, and
 * refreshes the stored balance. The return button copies these fields into a new bundle for
 * DigitalReceiptVisaActivityFragment. The balance refresh sends the plain contact from
 * Utils.user_data. On a reply with success equal to 1 it updates only the main balance, not the
 * bonus balance.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessVisaActivityFragment extends Fragment {

    /**
     * Set only from the arguments in onCreateView and read again by the button listener to build
     * the receipt's bundle.
     */
    public String moyen_paiement, montant, devise, type_paiement, merchant_id, localisation, service, marchand;
    public Boolean isService;
    public SuccessVisaActivityFragment() {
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

        // getBoolean defaults to false, so without "isService" the payment is read as a merchant
        // payment, and only that branch loads merchant_id.
        if (getArguments() != null) {
            if (getArguments().getBoolean("isService")) {
                isService = true;
                service = getArguments().getString("service");
            }else {
                isService = false;
                marchand = getArguments().getString("marchand");
                merchant_id = getArguments().getString("merchant_id");

            }
            moyen_paiement = getArguments().getString("moyen_paiement");
            localisation = getArguments().getString("localisation");
            montant = getArguments().getString("montant");
            devise = getArguments().getString("devise");
            type_paiement = getArguments().getString("type_paiement");

        }



        final Button button = (Button) root.findViewById(R.id.bt_retour_one);

        final TextView textMarchand = (TextView) root.findViewById(R.id.tv_marchand);
        TextView textMontant = (TextView) root.findViewById(R.id.tv_montant);
        TextView textLoc = (TextView) root.findViewById(R.id.tv_localisation);

        // TextView shows empty text when localisation is null, so a missing location leaves the
        // line blank.
        textLoc.setText(localisation);
        

        if (isService) {
            textMarchand.setText((service));
        }else {
            textMarchand.setText((marchand));
        }
        // Here the amount shown is montant itself rather than a total, e.g. "CUR" and "1500" give
        // "CUR 1500".
        textMontant.setText(devise+ " "+ montant);


                            button.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View v)
                                {


                                    Fragment newFragment = new DigitalReceiptVisaActivityFragment();
                                    Bundle result = new Bundle();
                                    if (isService) {
                                        result.putBoolean("isService", true);
                                        result.putString("service", service);
                                    }else {
                                        result.putBoolean("isService", false);
                                        result.putString("marchand", marchand);

                                    }
                                    result.putString("moyen_paiement", moyen_paiement);
                                    // merchant_id is written in both branches; for a service
                                    // payment it was never loaded, so the receipt gets the key
                                    // with a null value.
                                    result.putString("merchant_id", merchant_id);
                                    result.putString("montant", montant);
                                    result.putString("localisation", localisation);
                                    result.putString("devise", devise);
                                    result.putString("type_paiement", type_paiement);
                                    newFragment.setArguments(result);


                                    // The cast requires MainActivity as the host; the tag passed
                                    // is the same string the other success screens use.
                                    Utils.switchFragmentWithAnimation(R.id.target_container, newFragment,  (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);



                                }
                            });

            Utils.api_call(getContext(),"https://payments.example/v4-003/recup_solde.php?contact=" + Utils.user_data.client_contact, 0, null, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {

                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {
                            // Only the main balance is refreshed here; the bonus balance in Utils
                            // keeps its previous value.
                            Utils.user_data.setClient_solde(jsonObject.getString("solde"));
                        }
                    } catch (JSONException e) {e.printStackTrace();}

                }

                @Override
                public void OnError(String error) {
                }
            });



        // Return the View
        return root;
    }

}
