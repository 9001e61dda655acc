/*
 * Confirms a one-time code. onAttach keeps the host activity. onCreateView then copies the
 * arguments into fields and wires four kinds of listener that share them: back, resend, digit
 * focus chaining and the confirm button. Every server exchange goes through Utils.api_call, and
 * its callbacks parse the JSON reply, then show a toast, switch fragments or chain a second
 * request. The confirm path reads the static state in Utils (carte, user_data, visaParams) when a
 * match comes back, so that state must be filled before the user confirms. Most callbacks close
 * the progress dialog of the host, which is cast to MainActivity.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.VisaParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that reads a code typed across four single-field inputs and checks it against the OTP
 * match endpoint under pinId. When isEdit is true, a match then registers the card held in
 * Utils.carte, or, coming from the alias screen ("alias"), the number as the alias of the card in
 * Utils.visaParams. Otherwise the flow moves on to Inscription1Fragment.
 */
public class ConfirmCodeActivityFragment extends Fragment {
    /**
     * Host activity captured in onAttach; the back button uses its fragment manager, so it has to
     * be set before any click can happen.
     */
    public FragmentActivity myContext;
    /**
     * The four input boxes; their trimmed texts are joined in order into Code when the confirm
     * button is pressed.
     */
    public EditText etCode1, etCode2, etCode3, etCode4;
    /**
     * pays, mobile and pinId are copied from the arguments in onCreateView; Code is rebuilt from
     * the boxes on each confirm click.
     */
    public String Code, pays, mobile, pinId;
    /**
     * Chooses the branch taken by the confirm handler; read from the arguments with a default of
     * false.
     */
    public Boolean isEdit;

    @Override
    public void onAttach(Context activity) {
        // Throws ClassCastException if the host is not a FragmentActivity; stored before
        // super.onAttach, so it is ready by the time the view is built.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_confirm_code, container, false);

        // getArguments returns null when no bundle was set, which would fail on the next line, so
        // whoever opens this screen must pass a bundle that carries pinId.
        Bundle bundle = getArguments();
        pays = bundle.getString("pays");
        mobile = bundle.getString("mobile");
        bundle.getString("libelle_carte");
        // A missing key reads as false, which sends a match on to Inscription1Fragment instead of
        // registering a card or alias.
        isEdit = bundle.getBoolean("isEdit", false);
        pinId = bundle.getString("pinId");

        ImageButton ibBack = (ImageButton) view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack synchronously, returning at once to the screen that pushed
                // this one.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        TextView resend = (TextView) view.findViewById(R.id.resendText);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Resend ", "Rentrer tranquille");
                // The resend request names the pending code by pinId under the key "id", while the
                // match request uses "pinID".
                HashMap<String, String> body = new HashMap<>();
                body.put("id", pinId);
                String url = "https://otp.service.example/index.php/api/Otp/resend/";
                Utils.api_call(getContext(), url, 1, body, new Utils.ResponseCallback() {
                    @Override
                    public void OnSuccess(String result) {
                        try {

                            JSONObject json_db = new JSONObject(result);
                            // getBoolean throws JSONException if status is missing or not a
                            // boolean, and that failure is handled in the catch below.
                            boolean status = json_db.getBoolean("status");
                            if (status) {
                                Toast.makeText(getContext(), "Code renvoyé avec succès", Toast.LENGTH_LONG).show();
                            } else {
                                // The reply carries its own error text under pinError; if that key
                                // is absent, the JSONException path shows the generic connection
                                // message instead.
                                Toast.makeText(getContext(), json_db.getString("pinError"), Toast.LENGTH_LONG).show();
                                // Prefers the activity and falls back to the context. When the
                                // fragment is detached both are null and no dialog is closed; any
                                // host other than MainActivity would throw ClassCastException.
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }

                        } catch (JSONException e) {
                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    }

                    // A transport failure on resend is only logged; the user sees no message.
                    @Override
                    public void OnError(String result) {
                        Log.e("OnError : ", result);
                    }
                });
            }
        });

        Button btNext = (Button) view.findViewById(R.id.bt_next);
        etCode1 = (EditText) view.findViewById(R.id.etCode1);
        etCode2 = (EditText) view.findViewById(R.id.etCode2);
        etCode3 = (EditText) view.findViewById(R.id.etCode3);
        etCode4 = (EditText) view.findViewById(R.id.etCode4);

        // afterTextChanged runs on every edit, deletions included, so clearing the first box also
        // moves focus forward.
        etCode1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Moves to the next box so the four characters can be typed in one go; etCode4 has
                // no watcher, so focus stays there once it is reached.
                etCode2.requestFocus();
            }
        });

        etCode2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                etCode3.requestFocus();
            }
        });

        etCode3.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                etCode4.requestFocus();
            }
        });

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches build Code and call the match endpoint, but only this one checks
                // the length and, on a match, chains a second request.
                if (isEdit) {
                    // Trimmed texts are joined in box order, e.g. "1","2"," 3","4" gives "1234";
                    // an empty box shortens the result, so "1","","3","4" gives "134".
                    Code = etCode1.getText().toString().trim() + etCode2.getText().toString().trim()
                            + etCode3.getText().toString().trim() + etCode4.getText().toString().trim();

                    HashMap<String, String> body = new HashMap<>();
                    body.put("pinID", pinId);
                    body.put("code", Code);

                    // Only a four-character result reaches the server. "134", or "12345" from two
                    // characters in one box, stops here with a toast and sends no request.
                    if (Code.length() != 4) {
                        Toast.makeText(getContext(), "Merci de renseigner votre code reçu !", Toast.LENGTH_LONG).show();
                    } else {
                        String url = "https://otp.service.example/index.php/api/Otp/match/";
                        Utils.api_call(getContext(), url, 1, body, new Utils.ResponseCallback() {
                            @Override
                            public void OnSuccess(String result) {
                                try {

                                    JSONObject json_db = new JSONObject(result);
                                    // True means the code matched pinId. False is reported below
                                    // using the server's pinError text.
                                    boolean status = json_db.getBoolean("status");
                                    if (status) {
                                        Log.e("Json : ", json_db.toString());
                                        Log.i("test", "carte: " + Utils.carte);
                                        HashMap<String, String> body2 = new HashMap<>();
                                        // Card registration target; the alias branch below
                                        // replaces it with an alias endpoint.
                                        String url = "https://cards.service.example/v4-003/cartes_visa.php?action=add";
                                        // bundle is the argument bundle read in onCreateView; a
                                        // missing "alias" key reads as false and selects card
                                        // registration.
                                        if (bundle.getBoolean("alias")) {
                                            // From the alias screen: the confirmed number becomes the
                                            // alias of the card in Utils.visaParams (new, or the one
                                            // under guid changed).
                                            VisaParams visa = Utils.visaParams;
                                            body2.put("client_id", visa.client_id);
                                            body2.put("carte_id", visa.carte_id);
                                            body2.put("pan", visa.pan);
                                            body2.put("alias", mobile);
                                            // A modif of "1" selects an update: guid and the
                                            // recipient name and address fields are added, and
                                            // UpdateAlias is called. Any other value sends only
                                            // the four base fields to CreateAlias. modif must not
                                            // be null here, or equals throws.
                                            if (visa.modif.equals("1")) {
                                                body2.put("guid", visa.guid);
                                                body2.put("recipientLastName", visa.nom);
                                                body2.put("recipientFirstName", visa.prenoms);
                                                body2.put("city", visa.city);
                                                body2.put("address1", visa.adrss1);
                                                body2.put("address2", visa.adrss2);
                                            }
                                            url = "https://mvs.alias-service.example/index.php/api_v1/VD/Alias/" + (visa.modif.equals("1") ? "UpdateAlias" : "CreateAlias");
                                        } else {
                                        // Card fields come from Utils.carte and Utils.user_data as
                                        // they stand when the reply arrives, so both must be set
                                        // before the code is confirmed.
                                        body2.put("libelle_carte", Utils.carte.Libelle_carte);
                                        body2.put("bin", "459052");
                                        body2.put("client_id", Utils.user_data.client_id);
                                        body2.put("num_compte", Utils.carte.Num_compte);
                                        body2.put("cle_rib", Utils.carte.Cle_rib);
                                        body2.put("mois_exp", Utils.carte.Date_ajout_banque);
                                        body2.put("annee_exp", Utils.carte.Date_exp);
                                        }

                                        // Logs only the key names, not the values being sent.
                                        Log.i("ConfirmCode", "param carte BNIFIC: " + body2.keySet());

                                        Utils.api_call(getContext(), url, 1, body2, new Utils.ResponseCallback() {
                                            @Override
                                            public void OnSuccess(final String result) {
                                                try {
                                                    Log.i("test", "Create_cartes: " + result);
                                                    JSONObject json = new JSONObject(result);
                                                    // This endpoint reports with an integer success
                                                    // rather than the boolean status of the match
                                                    // endpoint; any value other than 1 shows the
                                                    // server's msg and keeps this screen.
                                                    int success = json.getInt("success");
                                                    if (success == 1) {
                                                        ((MainActivity) getActivity()).progressDialog.hide();
                                                        // Swaps in the success screen with a left slide;
                                                        // here the activity is taken from getContext cast to
                                                        // MainActivity.
                                                        Utils.switchFragmentWithAnimation(R.id.target_container, new NewSimpleSuccessFragment(), (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                        // msg is read after the switch, so a missing key
                                                        // reaches the catch block after navigation has
                                                        // already happened.
                                                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
                                                        ((MainActivity) getActivity()).progressDialog.hide();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(getContext(), "Une erreur s'est produite, veuillez réessayer", Toast.LENGTH_LONG).show();
                                                    ((MainActivity) getActivity()).progressDialog.hide();
                                                }
                                            }

                                            @Override
                                            public void OnError(String result) {
                                                // A failed registration request shows a retry
                                                // message and closes the dialog through the same
                                                // activity-or-context fallback.
                                                Toast.makeText(getContext(), "Une erreur s'est produite, veuillez réessayer", Toast.LENGTH_LONG).show();
                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                } else if (getContext() != null) {
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                }
                                            }
                                        });
                                    } else {
                                        // A rejected code shows the server's pinError text and
                                        // leaves the boxes as typed for another attempt.
                                        Toast.makeText(getContext(), json_db.getString("pinError"), Toast.LENGTH_LONG).show();
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Reached when the match reply is not valid JSON or lacks
                                    // status or pinError.
                                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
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
                                // Network failure on match: logged, reported with a toast, and the
                                // dialog is closed.
                                Log.e("OnError : ", result);
                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }
                        });
                    }
                } else {
                    // Same join as the edit branch; no length check is made here, so the server
                    // judges a code of any length.
                    Code = etCode1.getText().toString().trim() + etCode2.getText().toString().trim()
                            + etCode3.getText().toString().trim() + etCode4.getText().toString().trim();

                    HashMap<String, String> body = new HashMap<>();
                    body.put("pinID", pinId);
                    body.put("code", Code);
                    Log.e("Json : ", "isEdit:" + isEdit);
                    String url = "https://otp.service.example/index.php/api/Otp/match/";
                    Utils.api_call(getContext(), url, 1, body, new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String result) {
                            try {

                                JSONObject json_db = new JSONObject(result);
                                boolean status = json_db.getBoolean("status");
                                if (status) {
                                    Log.e("Json : ", json_db.toString());
                                    Fragment fragment = new Inscription1Fragment();
                                    // Reuses this fragment's own argument bundle, so
                                    // Inscription1Fragment also receives pinId and every other key
                                    // passed in, plus msisdn and attemptsRemaining taken from the
                                    // reply.
                                    Bundle bundle = getArguments();
                                    bundle.putString("pays", pays);
                                    bundle.putString("mobile", mobile);
                                    bundle.putBoolean("isEdit", isEdit);
                                    bundle.putString("msisdn", json_db.getString("msisdn"));
                                    // getString turns a numeric attemptsRemaining into text; a
                                    // missing key throws before navigation and takes the catch
                                    // path.
                                    bundle.putString("attemptsRemaining", json_db.getString("attemptsRemaining"));
                                    fragment.setArguments(bundle);
                                    // The fragment switch is issued before the dialog is closed
                                    // below.
                                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "Inscription1Fragment", Utils.AnimationType.SLIDE_IN_SLIDE_OUT);

                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), json_db.getString("pinError"), Toast.LENGTH_LONG).show();
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                }

                            } catch (JSONException e) {
                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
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
                            // Network failure on this path is logged and reported with a toast.
                            Log.e("OnError : ", result);
                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        // The returned view has every listener attached; nothing is sent until the user acts.
        return view;
    }
}
