/*
 * Runs the flow for adding a BNIFIC card: the button sends the entered customer id to a
 * customer-info service, and CustomerInfoCallback reads the reply and calls back into sendOtp with
 * the returned phone number. sendOtp asks an OTP service for a code. When the reply's status is
 * true, it builds a new Carte_banque in the shared static Utils.carte from the form fields and
 * moves to ConfirmCodeActivityFragment with the OTP details in a Bundle. The host MainActivity's
 * progress dialog is shown before each request and dismissed on the success, failure, parse-error
 * and OnError paths.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.Carte_banque;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AjoutBNIFICFragment extends Fragment {

    /**
     * Set in onAttach from the host context and used by the back button to reach the fragment
     * manager.
     */
    public FragmentActivity myContext;
    public ImageButton ibBack;
    public Button bt_ajoutBNI;
    public EditText et_libBNI,et_4digits,et_custumerId,et_exp_date;
    public TextView tv_title;

    /**
     * A single listener dispatches on view id; onCreateView registers it only on ibBack and
     * bt_ajoutBNI.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.ibBack:
                    // popBackStackImmediate pops synchronously, so the previous fragment is shown
                    // before onClick returns.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;

                case R.id.bt_ajoutBNI:
                    // Only the customer id is sent at this point; the label, last-four and expiry
                    // fields are read later in the sendOtp success handler, so they must still
                    // hold their values when the OTP reply arrives.
                    getCustomerInfo(et_custumerId.getText().toString());
                    break;
            }
        }};

    /**
     * Posts the id under the key "customerid"; the reply goes to CustomerInfoCallback, which keeps
     * a reference to this fragment so it can call sendOtp.
     */
    private void getCustomerInfo(String customer) {
        HashMap param = new HashMap();
        param.put("customerid", customer);

        // Tries getActivity first and falls back to getContext; both are cast to MainActivity, so
        // the host must be a MainActivity, and when both are null no dialog is shown.
        if (getActivity() != null)
            ((MainActivity) getActivity()).progressDialog.show();
        else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }

        Utils.api_call(getContext(), "https://gtp.payapi.example/ws_v2/SecureCard/getCustomerInfo", Request.Method.POST, param, new CustomerInfoCallback(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host is not a FragmentActivity.
        myContext = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_ajout_bnific, container, false);

        ibBack = myFragmentView.findViewById(R.id.ibBack);
        bt_ajoutBNI =  myFragmentView.findViewById(R.id.bt_ajoutBNI);
        et_libBNI =  myFragmentView.findViewById(R.id.et_libBNI);
        et_4digits =  myFragmentView.findViewById(R.id.et_4digits);
        et_exp_date =  myFragmentView.findViewById(R.id.et_exp_date);
        tv_title = myFragmentView.findViewById(R.id.tv_title);
        et_custumerId =  myFragmentView.findViewById(R.id.et_custumerId);

        ibBack.setOnClickListener(mEventListener);
        bt_ajoutBNI.setOnClickListener(mEventListener);

        tv_title.setText("Ajouter une carte");

        // The fragment must be created with an arguments Bundle, otherwise getArguments() returns
        // null and this line throws; "carteTitle" only sets the label hint.
        if(getArguments().getString("carteTitle") != null) {
            et_libBNI.setHint(getArguments().getString("carteTitle"));
        }

        return myFragmentView;
    }

    /**
     * Called by CustomerInfoCallback with the customer's mobile number once the customer-info
     * check succeeds.
     */
    public final void sendOtp(String number){

        HashMap param = new HashMap();
        param.put("number", number);

        if (getActivity() != null)
            ((MainActivity) getActivity()).progressDialog.show();
        else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }

        Utils.api_call(getContext(), "https://otp.retailer.example/index.php/api/Otp/create_with_ind/", Request.Method.POST, param, new Utils.ResponseCallback(){
            @Override
            public void OnSuccess(String result) {

                try {
                    Log.i("AjoutBNIFICFragment", "result otp: " + result);

                    JSONObject response = new JSONObject(result);
                    // A missing "status", "pinId" or "message" key throws JSONException, which the
                    // catch below handles.
                    if (response.getBoolean("status")) {

                        ConfirmCodeActivityFragment fragment = new ConfirmCodeActivityFragment();

                        Bundle bundle = new Bundle();
                        // indicatif and pays are passed as empty strings, and isEdit is always
                        // true for this flow.
                        bundle.putString("indicatif", "");
                        bundle.putString("pays", "");
                        bundle.putString("pinId", response.get("pinId").toString());
                        bundle.putString("message", response.get("message").toString());
                        bundle.putString("mobile", number);
                        bundle.putString("libelle_carte", et_libBNI.getText().toString());
                        bundle.putBoolean("isEdit", true);
                        fragment.setArguments(bundle);

                        // A new object replaces the shared Utils.carte, so fields from an earlier
                        // attempt do not carry over into this card.
                        Carte_banque carteBanque = new Carte_banque();
                        Utils.carte = carteBanque;

                        // Masked card number ending with the four digits entered
                        String fauxNumCompte = "4590 - 52** - **** - "+et_4digits.getText().toString().trim();
                        String date_exp = et_exp_date.getText().toString();
                        // The stored label gets the "BNIFIC_" prefix, while the Bundle above
                        // carries the label without it.
                        Utils.carte.Libelle_carte = "BNIFIC_" + et_libBNI.getText().toString().trim();
                        Utils.carte.Num_compte = fauxNumCompte;
                        Utils.carte.Client_id = Utils.user_data.client_id;
                        // The customer id is stored in the Cle_rib field.
                        Utils.carte.Cle_rib = et_custumerId.getText().toString();
                        // The expiry must be written with a slash, e.g. "08/27" gives
                        // Date_ajout_banque "08" and Date_exp "27"; without a slash, index 1
                        // throws ArrayIndexOutOfBoundsException, no navigation happens, and
                        // Utils.carte is left partly filled.
                        Utils.carte.Date_ajout_banque = date_exp.split("/")[0].trim();
                        Utils.carte.Date_exp = date_exp.split("/")[1].trim();

                        // Navigation runs before the dialog is dismissed.
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(),
                                "ConfirmCodeActivityFragment",
                                Utils.AnimationType.SLIDE_IN_SLIDE_OUT);
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    } else {
                        // A false status shows the server's message and keeps the user on this
                        // form.
                        Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                    // Both a JSON parse error and a badly formatted expiry date end up here and
                    // are shown to the user as a connection error.
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void OnError(String result) {
                // A failed request only dismisses the dialog and shows no message.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
            }
        });
    }
}
