/*
 * Shows the account label and number from the arguments and opens a session as soon as the view is
 * created. Login then chains into getPortefeuille. The progress dialog shown by login stays up
 * until the portfolio reply or a failure closes it. The sessionId field is the state the steps
 * share: the menu buttons sit in ll_menu_fin, which is made visible only after a successful login,
 * and every button passes sessionId on to the next screen.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.Titre;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Details of a linked BNI Finances securities account (type "F" row of CartesActivityFragment):
 * logs in to BNI Finances with the account's Valoryx login (Utils.carte), loads the portfolio into
 * Utils.titres, then opens the portfolio, the cash statement, the dividend notices and the account
 * manager with the session it got.
 */
public class CompteFinDetailsActivityFragment extends Fragment {

    public ImageButton ibBack;
    public TextView tv_libCarte, tv_num;
    public LinearLayout ll_menu_fin;
    public Button bt_portefeuille, bt_historique, bt_dividendes, bt_gestionnaire;

    /**
     * These fields are filled from the arguments in onCreateView. Only sessionId comes from the
     * login reply, and it stays null until login succeeds.
     */
    public String lib_card, num_compte, client_id, rib, val, sessionId;

    public FragmentActivity myContext;

    @Override
    public void onAttach(Context context) {
        // The cast requires a FragmentActivity host. The back button uses it to reach the
        // activity's support fragment manager.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compte_fin_details, container, false);
        ibBack = view.findViewById(R.id.ibBack);
        tv_libCarte = view.findViewById(R.id.tv_libCarte);
        tv_num = view.findViewById(R.id.tv_num);
        ll_menu_fin = view.findViewById(R.id.ll_menu_fin);
        bt_portefeuille = view.findViewById(R.id.bt_portefeuille);
        bt_historique = view.findViewById(R.id.bt_historique);
        bt_dividendes = view.findViewById(R.id.bt_dividendes);
        bt_gestionnaire = view.findViewById(R.id.bt_gestionnaire);

        // Without arguments the fields stay null, and the two text views then show no text.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            lib_card = bundle.getString("lib_card");
            num_compte = bundle.getString("num_compte");
            client_id = bundle.getString("client_id");
            rib = bundle.getString("rib");
            val = bundle.getString("val");
        }
        tv_libCarte.setText(lib_card);
        tv_num.setText(num_compte);

        ibBack.setOnClickListener(mEventListener);
        bt_portefeuille.setOnClickListener(mEventListener);
        bt_historique.setOnClickListener(mEventListener);
        bt_dividendes.setOnClickListener(mEventListener);
        bt_gestionnaire.setOnClickListener(mEventListener);

        // Login runs each time the view is created, so each new view opens a fresh session and
        // reloads the portfolio.
        login();
        return view;
    }

    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment fragment;
            // One bundle serves all buttons. Only the portfolio screen gets the account fields,
            // and every screen gets sessionId, which is added after the branch.
            Bundle bundle = new Bundle();
            String tag;
            if (v.getId() == R.id.ibBack) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
                // Returns early so the back button never reaches the shared navigation below.
                return;
            } else if (v.getId() == R.id.bt_portefeuille) {
                fragment = new PortefeuilleFinFragment();
                bundle.putString("rib", rib);
                bundle.putString("libCard", lib_card);
                bundle.putString("lastdigits", "");
                bundle.putString("num_compte", num_compte);
                bundle.putString("val", val);
                bundle.putString("client_id", client_id);
                tag = "PortefeuilleFinFragment";
            } else if (v.getId() == R.id.bt_historique) {
                fragment = new HistoriqueFinFragment();
                tag = "HistoriqueFinFragment";
            } else if (v.getId() == R.id.bt_dividendes) {
                fragment = new DividendesFinFragment();
                tag = "DividendesFinFragment";
            } else if (v.getId() == R.id.bt_gestionnaire) {
                fragment = new GestionnaireFragment();
                tag = "GestionnaireFragment";
            } else {
                return;
            }
            // Read at tap time rather than when the listener was built, so the screen opened
            // always gets the session stored by the latest login.
            bundle.putString("sessionId", sessionId);
            fragment.setArguments(bundle);
            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), tag, Utils.AnimationType.SLIDE_DOWN);
        }
    };

    /**
     * Opens a BNI Finances session with the account's Valoryx login. The menu shows once the
     * session is open.
     */
    private void login() {
        HashMap<String, String> params = new HashMap<>();
        // The credentials come from the shared Utils.carte, not from the arguments. That object
        // must therefore describe this account when the screen opens.
        params.put("login", Utils.carte.login_valoryx);
        params.put("password", Utils.carte.password_valoryx);
        // Only the parameter names are logged, not their values.
        Log.i("CompteFinDetails", "param login: " + params.keySet());
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }
        Utils.api_call(getContext(), "https://bank-api.example/index.php/ws_v2/BniFinances/Login", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    Log.i("CompteFinDetails", "result login received, length: " + result.length());
                    JSONObject jsonobject = new JSONObject(result);
                    // On success the progress dialog is left open, because getPortefeuille's
                    // callback is the one that closes it.
                    if (jsonobject.getBoolean("status")) {
                        sessionId = jsonobject.getString("sessionId");
                        ll_menu_fin.setVisibility(View.VISIBLE);
                        // Chained here because the portfolio call needs the sessionId just stored.
                        getPortefeuille();
                    } else {
                        dismissProgress();
                        // A false status shows the server's message and leaves sessionId null.
                        Toast.makeText(getContext(), jsonobject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    dismissProgress();
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(String error) {
                dismissProgress();
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads the securities held into Utils.titres, which PortefeuilleFinFragment lists.
     */
    private void getPortefeuille() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);
        Utils.api_call(getContext(), "https://bank-api.example/index.php/ws_v2/BniFinances/GetPortefeuille", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                // Dismissed first, so the dialog that login opened closes on every reply.
                dismissProgress();
                try {
                    Log.i("CompteFinDetails", "result portefeuille: " + result);
                    JSONObject jsonobject = new JSONObject(result);
                    if (jsonobject.getBoolean("status")) {
                        JSONArray data = jsonobject.getJSONArray("data");
                        // A new list is built and assigned whole. Utils.titres therefore keeps its
                        // previous content when status is false or parsing fails part way.
                        ArrayList<Titre> titres = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject titre = data.getJSONObject(i);
                            // Each row passes CodeTitre, Cours, QteDisponible and Titre, in that
                            // order, to the Titre constructor. A missing key aborts the whole
                            // list.
                            titres.add(new Titre(titre.getString("CodeTitre"), titre.getString("Cours"), titre.getString("QteDisponible"), titre.getString("Titre")));
                        }
                        Utils.titres = titres;
                    } else {
                        Toast.makeText(getContext(), jsonobject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(String error) {
                dismissProgress();
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Closes the activity's progress dialog, trying getActivity() first and then getContext().
     * Both casts assume the host is MainActivity, and when neither is set nothing happens.
     */
    private void dismissProgress() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.dismiss();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.dismiss();
        }
    }
}
