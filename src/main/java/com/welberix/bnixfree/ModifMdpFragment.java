/*
 * Lets the signed-in client change their password: it checks three fields, sends the old and new
 * passwords to the server and, on success, writes a disconnect trace and clears the session.
 * onAttach keeps the host activity for back navigation, onCreateView binds the fields and buttons,
 * and mEventListener holds all checks and network calls. The checks run in order (required fields,
 * strength and length, then confirmation), and each failure returns before any request is built.
 * The success dialog cannot be dismissed except through OK, so the session is cleared only from
 * that button.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ModifMdpFragment extends Fragment {
    public EditText ed_ancienMdp,ed_newMdp,ed_mdp2;
    /**
     * Static, so these flags are shared by every instance; they are reset to false on each click
     * before the scan.
     */
    public static boolean capitalFlag;
    public static boolean numberFlag;
    public FragmentActivity myContext;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity; the stored
        // reference is what the back button pops through.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view= inflater.inflate(R.layout.fragment_modif_mdp, container, false);

        ed_ancienMdp=view.findViewById(R.id.ed_ancienMdp);
        ed_newMdp=view.findViewById(R.id.ed_newMdp);
        ed_mdp2=view.findViewById(R.id.ed_mdp2);

        Button btn_modifMdp=view.findViewById(R.id.btn_modifMdp);
        // One listener object is attached here and picks its action by view id.
        btn_modifMdp.setOnClickListener(mEventListener);

        ImageButton ib=view.findViewById(R.id.ibBack);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops synchronously, so the previous screen is restored before the click handler
                // returns.
                myContext.getSupportFragmentManager().popBackStackImmediate();

            }
        });
        return view;
    }

    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only the change-password button triggers the checks and the request.
            if (v.getId() == R.id.btn_modifMdp) {


                //value of EditText
                String value = ed_newMdp.getText().toString();


                //checking if value is not null
                if(value != null && !value.equals("")){

                    //looping through all characters
                    for(int i = 0; i < value.length(); i++){
                        char c = value.charAt(i);

                        //if uppercase is present
                        if(c >= 65 && c <= 90){

                        }

                        //if lower case is present
                        else if(c >= 97 && c <= 122){

                        }
                        else{
                            break;
                        }
                    }

                }




                // Nothing below runs unless Utils.isformValid accepts all three fields together.
                ArrayList<EditText> editTexts = new ArrayList<>();
                editTexts.add(ed_ancienMdp);
                editTexts.add(ed_newMdp);
                editTexts.add(ed_mdp2);


                if (Utils.isformValid(editTexts)){





                    //use java built in functions
                    String nw=ed_newMdp.getText().toString();
                    capitalFlag = false;
                    numberFlag = false;




                    // Scans the new password and stops early once both a digit and an uppercase
                    // letter have been seen, e.g. "ab3Cdef" stops at index 3 on 'C'.
                    for (int i = 0; i < nw.length(); i++) {

                        //check if digit exists in String
                        //use Character.isDigit() for check digit exist in String
                        if (Character.isDigit(nw.charAt(i))) {
                            numberFlag = true;
                        } else if (Character.isUpperCase(nw.charAt(i))) {
                            capitalFlag = true;
                        }


                        //if capital and digit both exist
                        if (numberFlag && capitalFlag){
                            break;}

                    }if(!Utils.isValidPassword(ed_newMdp.getText().toString())|| ed_newMdp.getText().toString().length()<8){
                        Log.i("Verif","Pas de majuscules");
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        builder.setMessage("Votre mot de passe doit contenir au moins :\n.8 caractères" +
                                " \n.un chiffre \n.un caractère spécial \n.une lettre miniscule \n.une lettre majuscule ");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        ed_newMdp.setError("Le mot de passe doit contenir au moins une majuscule, une minuscule, un caractère spécial, un chiffre et doit être d'au moins 8 caractères");
                        return;

                    }else if (!ed_newMdp.getText().toString().equals(ed_mdp2.getText().toString())){
                        ed_mdp2.setError("Vérifiez que vous avez entré le meme mot de passe");
                        Log.i("Verif","Vérifiez que vous avez entré le meme mot de passe");
                        return;
                    }else{
                        Log.i("Verif","new=mp2");
                    }


                    // The account is identified by the session's contact number, so
                    // Utils.user_data must be set when this runs.
                    String mobile= Utils.user_data.client_contact;
                    String oldMdp = ed_ancienMdp.getText().toString();
                    String newMdp = ed_newMdp.getText().toString();

                    // Exceptions from SHA1 or encryptPassword are caught by the outer handler and
                    // shown as a generic toast before any request is sent.
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("mobile",mobile);
                        // The old password is sent twice in different forms: as a SHA1 digest
                        // under mkey and through Utils.encryptPassword under oldpassword; the new
                        // one only through encryptPassword.
                        params.put("mkey",Utils.SHA1(oldMdp));
                        params.put("oldpassword",Utils.encryptPassword(oldMdp));
                        params.put("newpassword",Utils.encryptPassword(newMdp));
                        // Only the parameter names are logged, not their values.
                        Log.i("param", "param: " + params.keySet());
                        Utils.loader(getActivity());
                        Utils.showLoader();
                        Utils.api_call(getContext(), "https://api.service.example/v4-003/resetPassword.php", 1, params, new Utils.ResponseCallback() {
                            @Override
                            public void OnSuccess(String str) {
                                try {
                                    JSONObject jsonObject = new JSONObject(str);
                                    // On success the loader is dismissed before the confirmation
                                    // dialog appears; any other value shows the server's msg and
                                    // then dismisses the loader.
                                    if (jsonObject.getInt("success") == 1) {

                                        Utils.dismissLoader();
                                        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                        alert.setTitle("Succès");
                                        alert.setMessage("Votre mot de passe a été modifié avec succès.\nMerci");
                                                alert.setPositiveButton("OK",

                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                                // Reads the device's Wi-Fi IPv4 address as an int
                                                                // and formats it as dotted text for the trace; the
                                                                // warning is suppressed because
                                                                // Formatter.formatIpAddress is deprecated.
                                                                final WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                                                WifiInfo connInfo = wifiManager.getConnectionInfo();
                                                                int ipAddressDecimal = connInfo.getIpAddress();
                                                                @SuppressWarnings("deprecation")
                                                                String sInfo = Formatter.formatIpAddress(ipAddressDecimal);


                                                                HashMap<String, String> params1 = new HashMap<>();
                                                                params1.put("trace_action", "Client Déconnecté");
                                                                params1.put("user_id", Utils.user_data.client_id);
                                                                params1.put("trace_adresse_ip", sInfo);
                                                                params1.put("trace_complement", "RAS");
                                                                // Both trace callbacks are empty, so the result is
                                                                // ignored and the logout below does not wait for it.
                                                                Utils.api_call(getContext(), "https://api.service.example/v4-003/ecrire_trace.php", 1, params1, new Utils.ResponseCallback() {
                                                                    @Override
                                                                    public void OnSuccess(String str) {

                                                                    }

                                                                    @Override
                                                                    public void OnError(String str) {

                                                                    }
                                                                });

                                                                // Must come after params1 is built, since that reads
                                                                // client_id from user_data; clearing it ends the
                                                                // session.
                                                                Utils.user_data =null;

                                                                // Leaves this screen through the back stack once the
                                                                // user confirms.
                                                                getFragmentManager().popBackStack();
                                                            }
                                                        });
                                                // Prevents closing the dialog by back press or
                                                // outside tap, so logout happens only through OK.
                                                alert.setCancelable(false);
                                                alert.show();




                                    } else {
                                        Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                        Utils.dismissLoader();
                                    }

                                } catch (JSONException e) {
                                    // A malformed response shows a toast and logs the trace before
                                    // the loader is dismissed.
                                    Toast.makeText(getContext(), "Erreur de lors de la mis à jour", Toast.LENGTH_LONG).show();

                                    e.printStackTrace();
                                    Utils.dismissLoader();
                                }

                            }

                            @Override
                            public void OnError(String str) {
                                Utils.dismissLoader();
                                Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(getContext(),"Une erreur est survenue",Toast.LENGTH_LONG).show();
                    }

                }
            }

        }

    };

}
