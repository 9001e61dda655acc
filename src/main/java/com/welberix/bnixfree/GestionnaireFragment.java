/*
 * Displays a person's name and email fetched for the current session. onAttach keeps the host
 * activity for back navigation. onCreateView inflates the layout, reads the sessionId argument,
 * shows MainActivity's progress dialog and hands the session id to Utils.api_call. The
 * ResponseCallback then fills the two text views when the JSON reply has status true, or toasts
 * the server message when it does not. The success, refusal, parse-error and error paths each
 * dismiss the dialog, and the back button pops the fragment back stack.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class GestionnaireFragment extends Fragment {
    /**
     * Set in onAttach and used by the back listener, so the host must be a FragmentActivity for
     * the cast there to succeed.
     */
    public FragmentActivity myContext;
    public String sessionId;
    public TextView tv_email_gestionnaire;
    public TextView tv_nom_gestionnaire;
    public ImageButton ibBack;

    ArrayList<String> readableUserNameList = new ArrayList<>();
    ArrayList<String> readableUserAgreementList = new ArrayList<>();
    ArrayList<String> listCompte = new ArrayList<>();
    /**
     * Only the ibBack id has an effect, popping the back stack at once; clicks from any other view
     * fall through and do nothing.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.ibBack) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
                return;
            }
            return;
        }
    };

    public void onAttach(Context activity) {
        // The host is stored before super.onAttach, so myContext is available to every later
        // lifecycle step and click.
        this.myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gestionnaire, container, false);
        this.ibBack = (ImageButton) v.findViewById(R.id.ibBack);
        this.tv_email_gestionnaire = (TextView) v.findViewById(R.id.tv_email_gestionnaire);
        this.tv_nom_gestionnaire = (TextView) v.findViewById(R.id.tv_nom_gestionnaire);
        //pour recuperer les arguments
        if (getArguments() != null) {
            // Without arguments sessionId stays null, and that null is still put into params
            // below.
            this.sessionId = getArguments().getString("sessionId");
        }
        this.ibBack.setOnClickListener(this.mEventListener);
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionId", this.sessionId);
            // Only the parameter keys are logged, not the session id value.
            Log.i("soldeFragment", "param getSolde: " + params.keySet());
            // The dialog belongs to MainActivity; getActivity is tried first and getContext is the
            // fallback, and the same pattern is repeated for every dismiss below.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }


            // The request is asynchronous: the view is returned before a reply arrives, and the
            // result comes back through OnSuccess or OnError of this callback.
            Utils.api_call(
                    getContext(),
                    "https://bank.example/index.php/ws_v2/BniFinances/GetGestionnaire",
                    1,
                    params,
                    new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String result) {
                                try {
                                    Log.i("soldeFragment", "resultsetSolde: " + result);
                                    JSONObject resultObject = new JSONObject(result);
                                    // A missing status, data, Nom, Prenom or Email key makes the
                                    // getBoolean or getString call throw JSONException, which is
                                    // handled by the catch below.
                                    if (resultObject.getBoolean("status")) {
                                        JSONObject responseObj = resultObject.getJSONObject("data");

                                            // Family name and first name are joined with one
                                            // space, so Nom "A" and Prenom "B" show as "A B".
                                            tv_nom_gestionnaire.setText(String.format("%s %s", responseObj.getString("Nom"),responseObj.getString("Prenom")));
                                            tv_email_gestionnaire.setText(String.valueOf(responseObj.getString("Email")));

                                    } else {
                                        Toast.makeText(
                                                getContext(),
                                                resultObject.getString("message"),
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                    // Reached after either branch, so the dialog closes whether
                                    // the data was shown or the server message was toasted.
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON, or lacks an expected key,
                                    // gets a generic connection-error toast and then closes the
                                    // dialog.
                                    Toast.makeText(
                                            getContext(),
                                            "Erreur de connexion",
                                            Toast.LENGTH_LONG
                                    ).show();
                                    e.printStackTrace();
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                }

                        }

                        @Override
                        public void OnError(String result) {
                            // The error path only closes the dialog and shows no message, leaving
                            // the text views as inflated.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    }
            );

        } catch (Exception e) {
        }
        // The text views are still empty at this point and are filled later by the callback.
        return v;
    }

}
