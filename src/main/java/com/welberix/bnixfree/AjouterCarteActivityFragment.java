/*
 * Collects a Visa card's label, number, expiry and security code, then registers the card with two
 * chained POST requests. It first derives a BIN from the card number and sends it to a check
 * service. Only when that reply has success == 1 does it send the full card details to the
 * card-creation service, and a success there moves to SuccessSimpleActivityFragment. The host
 * MainActivity's progress dialog is shown once before the first request and hidden or dismissed on
 * each exit path of both requests. The back button pops the fragment back stack.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AjouterCarteActivityFragment extends Fragment {

    /**
     * Set in onAttach and used only by the back button to reach the fragment manager.
     */
    public FragmentActivity myContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        myContext = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_ajouter_carte, container, false);

        Button btValiderCarte =  myFragmentView.findViewById(R.id.btValiderCarte);
        // The fields are declared final so the anonymous click listener and the nested callbacks
        // can read them.
        final EditText et_libelle_carte = myFragmentView.findViewById(R.id.et_libelle_carte);
        final EditText et_card_number = myFragmentView.findViewById(R.id.et_card_number);
        final EditText et_exp_date = myFragmentView.findViewById(R.id.et_exp_date);
        final EditText et_security = myFragmentView.findViewById(R.id.et_security);
        btValiderCarte.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The four fields are passed to Utils.isformValid; if it returns false, the click
                // does nothing further here.
                ArrayList<EditText> form = new ArrayList<EditText>();
                form.add(et_libelle_carte);
                form.add(et_card_number);
                form.add(et_exp_date);
                form.add(et_security);

                if(Utils.isformValid(form)){
                    String bin="";

                    // BIN: first group of the card number plus the first two digits of the second group
                    String[] groupes = et_card_number.getText().toString().trim().split("-");
                    // The card number needs at least one dash, and the second group needs at least
                    // two characters for substring(0, 2), e.g. "1234-5678-9012-3456" gives the BIN
                    // "123456".
                    if (groupes.length < 2) {
                        Toast.makeText(getContext(), "Numéro de carte invalide", Toast.LENGTH_LONG).show();
                        return;
                    }
                    bin = groupes[0].trim() +
                            groupes[1].trim().substring(0, 2);

                    HashMap param = new HashMap();
                    param.put("bin",bin);

                    ((MainActivity) getActivity()).progressDialog.show();

                    // bin is assigned twice, so it is not effectively final; this copy is what the
                    // anonymous callback captures.
                    String final_bin = bin;
                    Utils.api_call(getContext(), "https://internal.payapi.example/v4-003/check_bin.php", Request.Method.POST, param, new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(final String result) {
                            try {
                                Log.i("test", "check_bin: "+result);
                                JSONObject response = new JSONObject(result);
                                // success is read as an int and must equal 1; a missing key throws
                                // JSONException and falls to the outer catch.
                                if (response.getInt("success")==1) {
                                    // The fields are read again when the check reply arrives, so
                                    // any edits made while the request was running are what get
                                    // sent.
                                    String num_compte = et_card_number.getText().toString().trim();
                                    final String date_exp = et_exp_date.getText().toString();
                                    Log.i("test", "date_exp: "+date_exp);
                                    String cle_rib = et_security.getText().toString();

                                    HashMap param = new HashMap();
                                    // The "VISA_" prefix is added to the trimmed label before it
                                    // is sent.
                                    param.put("libelle_carte", "VISA_"+ et_libelle_carte.getText().toString().trim());
                                    param.put("bin", final_bin);
                                    // Utils.user_data must already be populated, because its
                                    // client_id identifies the owner of the new card.
                                    param.put("client_id", Utils.user_data.client_id);
                                    param.put("num_compte", num_compte);
                                    param.put("cle_rib", cle_rib);
                                    // The expiry is only validated after the BIN check succeeds,
                                    // e.g. "08/27" gives mois_exp "08" and annee_exp "27"; a value
                                    // without a slash stops here and dismisses the dialog.
                                    String[] exp = date_exp.split("/");
                                    if (exp.length < 2) {
                                        Toast.makeText(getContext(), "Date d'expiration invalide", Toast.LENGTH_LONG).show();
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                        return;
                                    }
                                    param.put("mois_exp", exp[0].trim());
                                    param.put("annee_exp", exp[1].trim());


                                    // This second request is issued only from inside the first
                                    // request's success branch, so a card is never created without
                                    // a passing BIN check.
                                    Utils.api_call(getContext(),"https://internal.payapi.example/v4-003/cartes_visa.php?action=w", Request.Method.POST,param, new Utils.ResponseCallback() {
                                        @Override
                                        public void OnSuccess(String result) {
                                            try {
                                                Log.i("test", "Create_cartes: "+result);
                                                JSONObject response = new JSONObject(result);
                                                // On success the dialog is hidden before navigating
                                                // and dismissed afterwards, and the server's "msg"
                                                // is shown as a toast.
                                                if (response.getInt("success")==1) {
                                                    ((MainActivity) getActivity()).progressDialog.hide();
                                                    Utils.switchFragmentWithAnimation(R.id.target_container,
                                                            new SuccessSimpleActivityFragment(),
                                                            (MainActivity) getContext(),
                                                            "SuccessActivityFragment",
                                                            Utils.AnimationType.SLIDE_LEFT);
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    Toast.makeText(getContext(),response.getString("msg"),Toast.LENGTH_LONG).show();
                                                }else{
                                                    // On failure the form stays in place with the
                                                    // server's message, and the dialog is only hidden.
                                                    Toast.makeText(getContext(),response.getString("msg"),Toast.LENGTH_LONG).show();
                                                    ((MainActivity) getActivity()).progressDialog.hide();
                                                }
                                            }catch (JSONException e){
                                                // An unparsable reply from the creation service
                                                // shows a generic retry message.
                                                e.printStackTrace();
                                                Toast.makeText(getContext(),"Une erreur s'est produite, veuillez réessayer",Toast.LENGTH_LONG).show();
                                                ((MainActivity) getActivity()).progressDialog.hide();

                                            }
                                        }

                                        // A failed creation request only dismisses the dialog and
                                        // shows no message.
                                        @Override
                                        public void OnError(String result) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        }
                                    });
                                } else{
                                    // A failed BIN check shows the server's "msg" and does not
                                    // attempt the card creation.
                                    Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                }
                            }catch (JSONException e) {
                                // An unparsable BIN-check reply only dismisses the dialog, without
                                // telling the user.
                                e.printStackTrace();

                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void OnError(String result) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        }
                    });
                }
            }
        });

        ImageButton ibBack = myFragmentView.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStack queues the pop, so it runs after this click handler returns.
                myContext.getSupportFragmentManager().popBackStack();
            }
        });


        return myFragmentView;
    }
}
