/*
 * Confirms a PIN typed a second time against the one held in Utils.pin and, on a match, sends it
 * to the server through Utils.api_call. Once the pin view reports a complete entry, a matching
 * value calls updatePin, which posts the contact, the stored password and the encrypted PIN. The
 * reply's JSON "success" field picks the branch: 1 closes MainActivity's progress dialog and shows
 * a dialog whose OK button opens the dashboard and saves the PIN locally, while 0 shows the
 * server's "msg". The fragment reads and writes the shared static state Utils.pin, Utils.user_data
 * and Utils.mpin.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.goodiebag.pinview.Pinview;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.User_data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Fragment de confirmation du code PIN utilisateur.
 * Permet à l'utilisateur de saisir son code PIN pour confirmation.
 */
public class ConfirmPinFragment extends Fragment {

    // Méthode appelée lorsque le fragment est attaché à l'activité
    @Override
    public void onAttach(Context context) {
        // The cast requires the host context to be a FragmentActivity; any other host throws
        // ClassCastException here, before super.onAttach runs.
        FragmentActivity activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    // Méthode appelée pour créer la vue du fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation de la vue du fragment
        final View view = inflater.inflate(R.layout.fragment_confirm_pin, container, false);
        EditText num = view.findViewById(R.id.et_num);

        Log.i("ConfirmFragment", "onCreateView");

        // Gestionnaire d'événements pour le champ de saisie du code PIN
        Pinview pinview = (Pinview) view.findViewById(R.id.pinview2);
        pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview) {
                try {
                    // Vérification si le code PIN saisi correspond au code PIN précédent
                    if (Utils.pin.equals(pinview.getValue())) {
                        Log.i("ConfirmFragment", "onDataEntered");

                        // Mettre à jour le code PIN
                        updatePin(Utils.user_data);
                    } else {
                        Toast.makeText(getContext(), "Veuillez entrer le pin précédent", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    // Méthode pour mettre à jour le code PIN
    private void updatePin(User_data user_data) {
        // The map holds three keys: "mobile" and "password" from the user record and "pin" passed
        // through Utils.encryptPassword, so the raw PIN is not put in the request.
        HashMap<String,String> param = new HashMap<>();
        param.put("mobile",user_data.client_contact);
        param.put("password",user_data.client_password);
        param.put("pin", Utils.encryptPassword(Utils.pin));
        // Only the key names are logged, which keeps the password and encrypted PIN out of the
        // log.
        Log.i("ConfirmPin", "param update: "+param.keySet());
        Utils.api_call(getContext(), "https://api.pinservice.example/v4-003/setPin.php", Request.Method.POST, param, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    Log.i("ConfirmPin", "result update: "+result);
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when "success" is absent or not numeric, which
                    // goes to the catch below; a value other than 1 or 0 matches neither branch
                    // and the reply has no visible effect.
                    int success = jsonObject.getInt("success");
                    if(success==1){
                        // The progress dialog is a field of MainActivity, so the host is cast to
                        // it; getContext is tried only when getActivity returns null.
                        if (getActivity() != null) {
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        }else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                        // A fragment with no activity cannot build the dialog, so the reply is
                        // dropped once the progress dialog step is done.
                        if (getActivity() == null) {
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Succès");
                        builder.setMessage("PIN configuré avec succes");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK first opens the dashboard, then stores the confirmed PIN:
                                // saveInformationAccount writes it encrypted to preferences, and
                                // Utils.setUser_mdp and Utils.mpin both receive the same Utils.pin
                                // value.
                                Fragment fragment = new DashboardParticulierActivityFragment();
                                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "DashboardParticulierActivityFragment", Utils.AnimationType.SLIDE_IN_SLIDE_OUT);
                                final String phoneNumber = Utils.user_data.client_contact;
                                final String pin = Utils.pin;
                                saveInformationAccount(phoneNumber,pin);
                                Utils.setUser_mdp(Utils.pin);
                                Utils.mpin = Utils.pin;
                                Log.i("ConfirmPin", "pin sauvegardé");
                                dialog.dismiss();
                            }
                        });
                        // The dialog cannot be cancelled, so leaving it goes through OK, the only
                        // place the PIN is saved locally.
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.show();
                    }else if(success==0){
                        if (getActivity() != null) {
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        }else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                        // The server's "msg" text is shown as received; getString throws
                        // JSONException if it is missing, which lands in the catch.
                        String err = jsonObject.getString("msg");
                        Toast.makeText(getContext(),err,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                    // A reply that is not valid JSON gets the same message as a network failure in
                    // OnError.
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void OnError(String error) {
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();            }
        });
    }

    /**
     * Stores the contact and the pin, encrypted as setPin.php is sent it, in the "UserConnexion"
     * preferences and resets "tentative" to 0 and "date" to empty. commit() writes synchronously
     * before it returns.
     */
    private void saveInformationAccount(String phoneNumber, String mPin) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("UserConnexion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mobile", phoneNumber);
        editor.putString("pin", Utils.encryptPassword(mPin));
        editor.putInt("tentative", 0);
        editor.putString("date", "");
        editor.commit();
    }
}
