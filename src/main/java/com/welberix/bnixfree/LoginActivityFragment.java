/*
 * Prefills the form with the saved number, then posts the number and encrypted password. On a true
 * status it copies the reply into static fields of Utils before switching fragments. The
 * activity's progress dialog is shown before the call and dismissed first in both callbacks, so
 * every path closes it. The helper notifications turns both the notification and carousel arrays
 * into lists.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.Notification;
import com.welberix.bnixfree.models.User_data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Sign-in with the number kept in the "UserConnexion" preferences (or typed) and the password.
 * The server's answer fills the session (Utils.user_data, the PIN, the popups, the note), then
 * the dashboard opens, or the choice of a PIN when the client has none yet. A refused password
 * counts one more "tentative" in the preferences.
 */
public class LoginActivityFragment extends Fragment {

    public EditText et_mobile;
    public EditText et_mdp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        et_mobile = view.findViewById(R.id.et_mobile);
        et_mdp = view.findViewById(R.id.et_mdp);
        Button btn_connexion = view.findViewById(R.id.btn_connexion);

        // With no saved number getString returns the empty default, so the field starts blank on
        // first use.
        et_mobile.setText(getContext().getSharedPreferences("UserConnexion", Context.MODE_PRIVATE).getString("mobile", ""));
        btn_connexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connexion();
            }
        });
        return view;
    }

    /**
     * Returns before any request when Utils.isformValid rejects either field. The number is
     * trimmed, but the password goes to Utils.encryptPassword exactly as typed, spaces kept.
     */
    public void connexion() {
        if (!Utils.isformValid(new ArrayList<>(Arrays.asList(et_mobile, et_mdp)))) return;
        final String mobile = et_mobile.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", Utils.encryptPassword(et_mdp.getText().toString()));

        // The cast requires MainActivity as host, whose progressDialog covers the call; any other
        // host throws ClassCastException here.
        final MainActivity activity = (MainActivity) getActivity();
        activity.progressDialog.show();
        Utils.api_call(getContext(), "https://backend.example/v4-003/login.php", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                activity.progressDialog.dismiss();
                SharedPreferences pref = activity.getSharedPreferences("UserConnexion", Context.MODE_PRIVATE);
                try {
                    JSONObject json = new JSONObject(result);
                    // A false status counts one failure: with no stored count getInt gives 0, so
                    // the first refusal stores 1 and the next 2, and the server's msg is shown.
                    if (!json.getBoolean("status")) {
                        pref.edit().putInt("tentative", pref.getInt("tentative", 0) + 1).apply();
                        Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // user_data must be set first, since the PIN copy and the branch below read
                    // its mpin. A missing key further down throws, leaving the session partly
                    // filled and showing the generic error.
                    Utils.user_data = new Gson().fromJson(json.getJSONObject("data").toString(), User_data.class);
                    Utils.setUser_mdp(Utils.user_data.mpin);
                    Utils.client_auth = json.getString("client_auth");
                    Utils.notesms = json.getString("notesms");
                    Utils.smsRetrait = json.getString("sms_retrait");
                    Utils.notifications = notifications(json.getJSONArray("notifications"));
                    Utils.pub_carousel = notifications(json.getJSONArray("pub_carousel"));
                    Utils.showPub = true;
                    // The number is stored only after every field parsed, so the next launch
                    // prefills the last account that signed in.
                    pref.edit().putString("mobile", mobile).apply();

                    // A null or empty mpin means no PIN yet, so the PIN setup screen opens instead
                    // of the dashboard.
                    if (Utils.user_data.mpin == null || Utils.user_data.mpin.isEmpty()) {
                        Utils.switchFragmentWithAnimation(R.id.target_container, new ConfigPinFragment(), activity, "ConfigPinFragment", Utils.AnimationType.SLIDE_LEFT);
                    } else {
                        Utils.switchFragmentWithAnimation(R.id.target_container, new DashboardParticulierActivityFragment(), activity, "DashboardParticulierActivityFragment", Utils.AnimationType.SLIDE_RIGHT);
                    }
                } catch (JSONException e) {
                    Toast.makeText(activity, "Erreur de connexion", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void OnError(String error) {
                activity.progressDialog.dismiss();
                Toast.makeText(activity, "Erreur de connexion", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds one Notification per entry, in array order; an empty array gives an empty list, and a
     * non-object entry throws into the caller's catch.
     */
    private static ArrayList<Notification> notifications(JSONArray array) throws JSONException {
        ArrayList<Notification> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new Notification(array.getJSONObject(i)));
        }
        return list;
    }
}
