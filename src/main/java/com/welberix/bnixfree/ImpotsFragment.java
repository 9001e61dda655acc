/*
 * Lets a signed-in user look up a tax notice or a declaration by reference and taxpayer account
 * number (NCC), pay an amount against it from their account, and then record that payment with the
 * tax service. onCreateView binds the views and fetches a JWT into auth, and mEventListener then
 * runs a two-step flow. While the button reads "Valider", a click performs the lookup and fills
 * the summary rows. While it reads "Payer", a click opens a recap dialog, then a PIN dialog, then
 * a transfer request whose reference is handed to setEnrolledTaxes. rbvalue, auth, the tv_ summary
 * fields and the two dialog fields are the state shared across these asynchronous callbacks. Every
 * progress and navigation call casts the host to MainActivity, so the fragment only works inside
 * that activity.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every progressDialog call and every fragment switch below casts the host to MainActivity, so
 * hosting this fragment in any other activity throws ClassCastException at the first network step.
 */
public class ImpotsFragment extends Fragment {
    /**
     * Summary rows of the found notice: hidden while the form is in lookup mode and made visible
     * together once the lookup returns code "200".
     */
    public LinearLayout ln_nbrePaie, ln_total_amount, ln_reste_a_payer, ln_ref, ln_deja_payer, ln_ncc;
    public Button bt_payer_imp;
    /**
     * Input fields for the lookup; they are hidden after a successful lookup, but their text is
     * kept, and the recap dialog and the favorite dialog still read it.
     */
    public AutoCompleteTextView ed_reference, ed_ncc;
    /**
     * Amount to pay, hidden until a notice is found; its text is parsed with Double.parseDouble
     * when the recap and the transfer amounts are computed.
     */
    public EditText ed_montant_impot;
    public RadioGroup radioGroup;
    public RadioButton rb_impot, rb_decla;
    /**
     * alertDialog is the recap dialog and alertDialogPaie is the PIN dialog; they are fields so
     * later asynchronous callbacks can dismiss them, and each press of "Payer" replaces both with
     * new instances.
     */
    public AlertDialog alertDialog, alertDialogPaie;
    /**
     * Host activity captured in onAttach; the back button uses its fragment manager to pop this
     * screen.
     */
    public FragmentActivity myContext;
    public ImageButton ibBack;
    public CheckBox chk_fav;
    /**
     * Either "Impots" or "Déclarations"; it picks which branch of mEventListener runs, and in
     * setEnrolledTaxes it picks the endpoint and the reference key.
     */
    public String rbvalue;
    /**
     * Hold the values returned in the tax notice; tv_ref and tv_ncc are read back later as the
     * reference and NCC sent with the transfer details and with setEnrolledTaxes, not the typed
     * input.
     */
    public TextView tv_ref, tv_valPrdt, tv_nbrePaie, tv_total_amount, tv_reste_a_payer, tv_deja_payer, tv_ncc;
    /**
     * JWT from the authentication call started in onCreateView; it stays null until that call
     * succeeds and is sent as "token" in every lookup and recording request.
     */
    public String auth;

    @Override
    public void onAttach(@NonNull Context context) {
        // Cast before super so the field is set as soon as the fragment is attached; a host that
        // is not a FragmentActivity throws here.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment after a
     * configuration change or process restore.
     */
    @SuppressLint("ValidFragment")
    public ImpotsFragment() {
    }

    /**
     * Binds every view, installs the listeners, puts the form in lookup mode for taxes and starts
     * the token request; the view is returned before the token arrives.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_impots, container, false);
        // All views are bound before any listener is installed, because the listeners and the
        // network callbacks reach these fields directly.
        bt_payer_imp = v.findViewById(R.id.bt_payer_imp);
        ed_reference = v.findViewById(R.id.ed_reference);
        ed_ncc = v.findViewById(R.id.ed_ncc);
        ed_montant_impot = v.findViewById(R.id.ed_montant_impot);

        radioGroup = v.findViewById(R.id.radioGroup);

        rb_impot = v.findViewById(R.id.rb_impot);
        rb_decla = v.findViewById(R.id.rb_decla);

        tv_ref = v.findViewById(R.id.tv_ref);
        tv_valPrdt = v.findViewById(R.id.tv_valPrdt);
        tv_nbrePaie = v.findViewById(R.id.tv_nbrePaie);
        tv_ncc = v.findViewById(R.id.tv_ncc);
        tv_total_amount = v.findViewById(R.id.tv_total_amount);
        tv_reste_a_payer = v.findViewById(R.id.tv_reste_a_payer);
        tv_deja_payer = v.findViewById(R.id.tv_deja_payer);

        ln_ref = v.findViewById(R.id.ln_ref);
        ln_ncc = v.findViewById(R.id.ln_ncc);
        ln_nbrePaie = v.findViewById(R.id.ln_nbrePaie);
        ln_total_amount = v.findViewById(R.id.ln_total_amount);
        ln_reste_a_payer = v.findViewById(R.id.ln_reste_a_payer);
        ln_deja_payer = v.findViewById(R.id.ln_deja_payer);

        chk_fav = v.findViewById(R.id.chk_fav);
        ibBack = v.findViewById(R.id.ibBack);

        // One listener serves both the pay button and the back button and dispatches on the view
        // id.
        bt_payer_imp.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);

        // Switching the radio selection resets the whole form to lookup mode, so a half-finished
        // payment for one type cannot carry over to the other.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
// This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                // findViewById can return null for an id outside the group; in that case nothing
                // is reset.
                if (checkedRadioButton != null) {
                    // Tax mode: inputs shown, amount and every summary row hidden, so the user
                    // must look the notice up again.
                    if (checkedId == R.id.rb_impot) {
                        // The label text read here is overwritten a few lines later with a
                        // literal, so the comparisons in mEventListener rely on those literals and
                        // not on the button's label.
                        rbvalue = checkedRadioButton.getText().toString();
                        ed_reference.setVisibility(View.VISIBLE);
                        ed_ncc.setVisibility(View.VISIBLE);
                        ed_montant_impot.setVisibility(View.GONE);

                        ln_ref.setVisibility(View.GONE);
                        ln_ncc.setVisibility(View.GONE);
                        ln_nbrePaie.setVisibility(View.GONE);
                        ln_total_amount.setVisibility(View.GONE);
                        ln_reste_a_payer.setVisibility(View.GONE);
                        ln_deja_payer.setVisibility(View.GONE);
                        // This literal must match the check in mEventListener exactly, or no
                        // branch of the pay button runs.
                        rbvalue = "Impots";
                        Log.e("ImpotsFragment", "rbvalue : " + rbvalue);
                        // Clearing the fields and restoring "Valider" makes the next click a fresh
                        // lookup; the old reference and NCC do not carry over.
                        ed_reference.setText("");
                        ed_montant_impot.setText("");
                        ed_ncc.setText("");
                        // The button label is the step state that mEventListener reads: "Valider"
                        // means look up, "Payer" means pay.
                        bt_payer_imp.setText("Valider");
                    }
                    // Declaration mode applies the same reset as tax mode; only the value stored
                    // in rbvalue differs.
                    if (checkedId == R.id.rb_decla) {
                        rbvalue = checkedRadioButton.getText().toString();
                        ed_reference.setVisibility(View.VISIBLE);
                        ed_ncc.setVisibility(View.VISIBLE);
                        ed_montant_impot.setVisibility(View.GONE);

                        ln_ref.setVisibility(View.GONE);
                        ln_ncc.setVisibility(View.GONE);
                        ln_nbrePaie.setVisibility(View.GONE);
                        ln_total_amount.setVisibility(View.GONE);
                        ln_reste_a_payer.setVisibility(View.GONE);
                        ln_deja_payer.setVisibility(View.GONE);
                        // Accented literal that must match the "Déclarations" comparison in
                        // mEventListener character for character.
                        rbvalue = "Déclarations";
                        Log.e("ImpotsFragment", "rbvalue : " + rbvalue);
                        ed_reference.setText("");
                        ed_montant_impot.setText("");
                        ed_ncc.setText("");
                        bt_payer_imp.setText("Valider");
                    }
                }
            }
        });

        // Initial lookup state: no amount field and no favorite checkbox until a notice has been
        // found.
        ed_montant_impot.setVisibility(View.GONE);
        chk_fav.setVisibility(View.GONE);

        // The change listener is already installed, so this call runs the reset above if the
        // button was not already checked; the next line sets rbvalue in either case.
        rb_impot.setChecked(true);
        rbvalue = "Impots";

        // Parameters for the authentication request; nothing typed on this screen is sent with it.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("", "");


        // Shows the activity's shared progress dialog, falling back to the context when
        // getActivity is null; every callback path below dismisses it the same way.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else {
            if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
        }
        // Starts the token fetch without waiting; if the user presses "Valider" before it
        // succeeds, the lookup sends a null token.
        Utils.api_call(getContext(), "https://taxe.api-host.example/ws_v2/Impots/Authentication", 0, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A false status shows a generic error and leaves auth null; a missing key
                    // throws JSONException and lands in the catch below.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        // The token is read from data.token.jwt; if any level is absent,
                        // JSONException is thrown and the connection-error toast is shown instead.
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject token = data.getJSONObject("token");
                        auth = token.getString("jwt");
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                        Toast.makeText(getContext(), "Un problème est survenue", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Unparseable or unexpected JSON is reported to the user as a connection
                    // error, and the progress dialog is closed.
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else {
                        if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            }

            // A transport failure only closes the progress dialog, without a message, and auth
            // stays null.
            @Override
            public void OnError(String errorMessage) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else {
                    if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }
        });

        // Saves the typed NCC as a favorite; the checkbox is only made visible after a notice has
        // been found.
        chk_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                String num = "";


                // Reads the NCC input even though it is hidden by then; its text is still the
                // value typed for the lookup, because only a radio change clears it.
                num = ed_ncc.getText().toString();

                final String finalNum = num;
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog cannot be dismissed by back or outside taps, so only the save button
                // or the cancel image closes it.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_fav);

                final EditText text = dialog.findViewById(R.id.et_NomFav);
                final EditText text1 = dialog.findViewById(R.id.et_NumFav);
                // The number field is filled in and disabled, so the user can only choose a name
                // for the favorite.
                text1.setText(finalNum);
                text.setHint("Nom du favoris");
                text1.setEnabled(false);

                Button btnValider = (Button) dialog.findViewById(R.id.btnEnvoyer);
                btnValider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the favorite under the current sous_service label and the
                        // signed-in client's id, both taken from Utils' shared state.
                        Utils.setFavoris2(getContext(), Utils.sous_service.getLib_sous_service(),
                                text.getText().toString(), text1.getText().toString(), Utils.user_data.getClient_id());

                        // The box is checked only after a save, so it signals that this NCC has
                        // been stored.
                        chk_fav.setChecked(true);
                        dialog.dismiss();

                    }
                });
                ((ImageView) dialog.findViewById(R.id.btn_cnl)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View param1View) {
                        // Cancel closes the dialog without storing anything.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Returned right away; the token arrives later through the callback above.
        return v;
    }

    /**
     * Dispatches first on rbvalue and then on the button label; each type has a lookup step and a
     * payment step that differ only in the request keys and endpoint.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_payer_imp:
                    // Tax branch; rbvalue is "Impots" only when the tax radio button was the last
                    // one selected.
                    if (rbvalue.equals("Impots")){
                        // "Valider" step: look up the tax notice using the typed reference and
                        // NCC.
                        if (bt_payer_imp.getText().equals("Valider")) {
                            // Read as typed; empty fields are still sent, and the server's reply
                            // decides what follows.
                            String ref = ed_reference.getText().toString();
                            String ncc = ed_ncc.getText().toString();

                            try {
                                HashMap<String, String> params = new HashMap<String, String>();
                                String url;
                                // Shared token from the authentication call; it is null if that
                                // call has not yet succeeded.
                                params.put("token", auth);
                                // rbvalue is "Impots" in this branch, so the lookup uses the
                                // "reference" key and the enrolled-taxes endpoint.
                                if (rbvalue.equals("Impots")) {
                                    params.put("reference", ref);
                                    url = "https://taxe.api-host.example/ws_v2/Impots/GetEnrolledTaxes";
                                } else {
                                    params.put("mobile_reference", ref);
                                    url = "https://taxe.api-host.example/ws_v2/Impots/GetDeclaration";
                                }

                                // The NCC is sent for both lookup kinds.
                                params.put("ncc", ncc);

                                Log.i("param", "urlImpot : " + url);
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.show();
                                } else {
                                    if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.show();
                                    }
                                }
                                // Lookup request; its reply decides whether the form switches to
                                // the payment step.
                                Utils.api_call(getContext(), url, 1, params, new Utils.ResponseCallback() {
                                    @Override
                                    public void OnSuccess(String response) {
                                        try {
                                            Log.i("SotraFragment", "resultset get CardInfos: " + response);

                                            JSONObject jsonObject = new JSONObject(response);
                                            // A true status leads on to data.error.code; a false
                                            // status shows the top-level "message".
                                            boolean status = jsonObject.getBoolean("status");
                                            if (status) {
                                                JSONObject data = jsonObject.getJSONObject("data");
                                                // optJSONObject returns null when "error" is absent,
                                                // which makes code empty, so the reply falls to the
                                                // generic error message.
                                                JSONObject error = data.optJSONObject("error");
                                                String code = error != null ? error.getString("code") : "";

                                                // Code "200" means a notice was found: the form
                                                // switches to payment mode and the summary is filled
                                                // in.
                                                if (code.equals("200")) { //tax_notice
                                                    chk_fav.setVisibility(View.VISIBLE);
                                                    ed_montant_impot.setVisibility(View.VISIBLE);

                                                    ln_ref.setVisibility(View.VISIBLE);
                                                    ln_ncc.setVisibility(View.VISIBLE);
                                                    ln_nbrePaie.setVisibility(View.VISIBLE);
                                                    ln_total_amount.setVisibility(View.VISIBLE);
                                                    ln_reste_a_payer.setVisibility(View.VISIBLE);
                                                    ln_deja_payer.setVisibility(View.VISIBLE);

                                                    // The inputs are hidden but their text is kept; the
                                                    // recap and favorite dialogs still read it.
                                                    ed_reference.setVisibility(View.GONE);
                                                    ed_ncc.setVisibility(View.GONE);
                                                    ed_montant_impot.setVisibility(View.VISIBLE);
                                                    // The notice is read from data.items.tax_notice; a
                                                    // missing object or field throws JSONException and
                                                    // shows the connection-error toast.
                                                    JSONObject items = data.getJSONObject("items");
                                                    JSONObject taxe_notice = items.getJSONObject("tax_notice");

                                                    // getString turns numeric JSON values into text, so
                                                    // the summary shows the server's values unformatted.
                                                    tv_nbrePaie.setText(taxe_notice.getString("payments_already_made"));
                                                    tv_deja_payer.setText(taxe_notice.getString("already_paid_amount"));
                                                    tv_ref.setText(taxe_notice.getString("reference"));
                                                    tv_reste_a_payer.setText(taxe_notice.getString("remaining_amount"));
                                                    tv_total_amount.setText(taxe_notice.getString("total_amount"));
                                                    tv_ncc.setText(taxe_notice.getString("ncc"));

                                                    // The label switch is what makes the next click run
                                                    // the payment step instead of another lookup.
                                                    bt_payer_imp.setText("Payer");
                                                    if (getActivity() != null) {
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    } else {
                                                        if (getContext() != null) {
                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                        }
                                                    }
                                                } else {
                                                    // Code "404" shows the server's own text from
                                                    // data.error.message; the form stays in lookup mode.
                                                    if (code.equals("404")) {
                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                        } else {
                                                            if (getContext() != null) {
                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                            }
                                                        }
                                                        Toast toast4 = Toast.makeText(getContext(),
                                                                data.optJSONObject("error").getString("message"), Toast.LENGTH_LONG);
                                                        toast4.show();
                                                    } else {
                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                        } else {
                                                            if (getContext() != null) {
                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                            }
                                                        }
                                                        // Any other code, including an empty one, gets the
                                                        // generic message.
                                                        Toast.makeText(getContext(), "Un problème est survenue", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            } else {
                                                // The top-level "message" is read with getString, so
                                                // a reply without it goes to the catch below.
                                                Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                } else {
                                                    if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // Parsing failures are shown as a connection error,
                                            // and the form stays in lookup mode.
                                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            } else {
                                                if (getContext() != null) {
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnError(String errorMessage) {
                                        // A transport failure only closes the progress dialog, and
                                        // the form stays in lookup mode.
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else {
                                            if (getContext() != null) {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }

                        } else if (bt_payer_imp.getText().equals("Payer")) {
                            // "Payer" step: an empty amount only shows a field error; otherwise
                            // the recap dialog is built.
                            if (!ed_montant_impot.getText().toString().equals("")) {
                                Context context;
                                TextView tv_recapNumP, tv_nomRecapPrdt, tv_nomRecapQtce, tv_recapMt, tv_nomRec, tv_numRec, tv_text1, tv_text2, tv_text3, tv_resultFrais, tv_resultMtTotal;
                                Button btn_Recap_payer, btn_refuser;
                                LinearLayout ln_code;
                                context = getContext();
                                // The amount is captured once here; the PIN callback and
                                // setEnrolledTaxes use this string, so edits made after the recap
                                // opens do not change the payment.
                                String montant = ed_montant_impot.getText().toString();

                                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                                // Reuses a recap layout and rewrites its labels below to fit a tax
                                // payment.
                                View promptView = layoutInflater.inflate(R.layout.dialog_recap_assur, null);

                                tv_recapNumP = promptView.findViewById(R.id.tv_recapNumP);
                                tv_nomRecapPrdt = promptView.findViewById(R.id.tv_nomRecapPrdt);
                                tv_nomRecapQtce = promptView.findViewById(R.id.tv_nomRecapQtce);
                                tv_recapMt = promptView.findViewById(R.id.tv_recapMt);
                                tv_nomRec = promptView.findViewById(R.id.tv_nomRec);
                                tv_numRec = promptView.findViewById(R.id.tv_numRec);
                                tv_text1 = promptView.findViewById(R.id.tv_text1);
                                tv_text2 = promptView.findViewById(R.id.tv_text2);
                                tv_text3 = promptView.findViewById(R.id.tv_text3);
                                tv_resultFrais = promptView.findViewById(R.id.tv_resultFrais);
                                tv_resultMtTotal = promptView.findViewById(R.id.tv_resultMtTotal);
                                btn_Recap_payer = promptView.findViewById(R.id.btn_Recap_payer);
                                btn_refuser = promptView.findViewById(R.id.btn_refuser);
                                ln_code = promptView.findViewById(R.id.ln_code);

                                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setView(promptView);

                                tv_text1.setText("Reference:");
                                tv_text2.setText("Numéro de compte contribuable:");
                                tv_text3.setText("Type de paiement:");
                                btn_Recap_payer.setText("PAYER");

                                // The code row of the shared recap layout does not apply here, so
                                // it is hidden.
                                ln_code.setVisibility(View.GONE);

                                // The recap shows the typed reference and NCC, while the transfer
                                // details and the recording step use the values returned in the
                                // notice.
                                tv_recapNumP.setText(ed_reference.getText().toString());
                                tv_nomRecapPrdt.setText(ed_ncc.getText().toString());
                                tv_nomRecapQtce.setText(rbvalue);
                                tv_recapMt.setText(montant);
                                // The payer's name and contact come from the signed-in user data
                                // held in Utils.
                                tv_nomRec.setText(Utils.user_data.getClient_name() + " " + Utils.user_data.getClient_prenom());
                                tv_numRec.setText(Utils.user_data.getClient_contact());
                                // The sous_service rate is added as a flat fee: amount "5000" with
                                // rate "100" gives 5000.0 + 100.0, shown as "5100.0".
                                tv_resultFrais.setText(Utils.sous_service.getTaux_sous_service());
                                double montantTrans = Double.parseDouble(montant);
                                tv_resultMtTotal.setText(String.valueOf(Double.parseDouble(Utils.sous_service.getTaux_sous_service()) + montantTrans));

                                // create an alert dialog
                                alertDialog = alertDialogBuilder.create();
                                // Cancelable, so back or an outside tap closes the recap without
                                // paying.
                                alertDialog.setCancelable(true);
                                alertDialog.show();

                                // PAYER opens the PIN dialog and closes the recap; no money moves
                                // until a correct PIN is entered.
                                btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Context context1 = getContext();

                                        LayoutInflater layout = LayoutInflater.from(getActivity());
                                        View pView = layout.inflate(R.layout.dialog_pin, null);

                                        IndicatorDots mIndicatorDots = (IndicatorDots) pView.findViewById(R.id.indicator_dotsD);
                                        PinLockView pinLockView = (PinLockView) pView.findViewById(R.id.pin_lock_viewD);

                                        // Kept in a field so the transfer callback can close it
                                        // once a response arrives.
                                        alertDialogPaie = new AlertDialog.Builder(context1).setView(pView).create();
                                        alertDialogPaie.setCancelable(true);
                                        alertDialogPaie.show();

                                        // The dots indicator is attached before the length is set,
                                        // so it shows the six slots the view expects.
                                        pinLockView.attachIndicatorDots(mIndicatorDots);
                                        // onComplete fires once six digits have been entered.
                                        pinLockView.setPinLength(6);
                                        pinLockView.setPinLockListener(new PinLockListener() {
                                            @Override
                                            public void onComplete(String pin) {
                                                // Clears the entered digits right away, so after a
                                                // wrong PIN the user can retry in the same dialog.
                                                pinLockView.resetPinLockView();

                                                try {
                                                    // The PIN is compared as a string with the user's
                                                    // stored code from Utils; a mismatch shows a toast
                                                    // and leaves the dialog open.
                                                    if (pin.equals(Utils.getUser_mdp())) {

                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.show();
                                                        } else {
                                                            if (getContext() != null) {
                                                                ((MainActivity) getContext()).progressDialog.show();
                                                            }
                                                        }

                                                        // Transfer request: transaction_montant is the
                                                        // amount plus the fee, the same sum the recap shows,
                                                        // for example "5000" and "100" give "5100.0".
                                                        HashMap<String, String> params = new HashMap<String, String>();
                                                        params.put("transaction_montant", String.valueOf(Double.parseDouble(montant) + Double.parseDouble(Utils.sous_service.getTaux_sous_service())));
                                                        params.put("transaction_frais", Utils.sous_service.getTaux_sous_service());
                                                        params.put("sous_service_id", Utils.sous_service.getId_sous_service());
                                                        // Sender and receiver types as the existing comments
                                                        // label them: a client pays the supplier whose
                                                        // contact comes from sous_service.
                                                        params.put("trans_type", "C"); /* C comme client */
                                                        params.put("id_client", Utils.user_data.getClient_id());
                                                        params.put("trans_type_recepteur", "F"); /* comme Fournisseur */
                                                        params.put("client_contact_recepteur", Utils.sous_service.getFrs_contact());
                                                        params.put("trans_dss_id", ""); /* laisse vide */
                                                        // The transfer details carry the NCC returned in the
                                                        // notice, not the typed input.
                                                        params.put("trans_details", tv_ncc.getText().toString());
                                                        params.put("client_contact", Utils.user_data.getClient_contact());

                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.show();
                                                        } else {
                                                            if (getContext() != null) {
                                                                ((MainActivity) getContext()).progressDialog.show();
                                                            }
                                                        }
                                                        // The money transfer; only a success reply leads on
                                                        // to recording the payment with the tax service.
                                                        Utils.api_call(getContext(), "https://internal.api-host.example/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {
                                                            @Override
                                                            public void OnSuccess(String response) {
                                                                try {
                                                                    // The PIN dialog closes on any reply that reaches
                                                                    // this callback, whether the transfer succeeded,
                                                                    // failed or could not be parsed.
                                                                    alertDialogPaie.dismiss();

                                                                    Log.e("TranspRech", "resultPaiement: " + response);
                                                                    JSONObject jsonObject = new JSONObject(response);

                                                                    // success == 1 means the transfer went through, and
                                                                    // "data" holds its reference string.
                                                                    if (jsonObject.getInt("success") == 1) {
                                                                        if (getActivity() != null) {
                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                        } else {
                                                                            if (getContext() != null) {
                                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                                            }
                                                                        }

                                                                        // This transfer reference is passed on so the
                                                                        // tax-service record can be matched with the money
                                                                        // movement.
                                                                        String reference_trans = jsonObject.getString("data");

                                                                        // Second leg: the progress dialog was just closed,
                                                                        // and setEnrolledTaxes shows it again for its own
                                                                        // request.
                                                                        setEnrolledTaxes(auth, montant, reference_trans);

                                                                    } else {
                                                                        // A failed transfer shows the server's "msg"; the
                                                                        // recap is already closed, so the user is back on
                                                                        // the form in payment mode.
                                                                        Toast toast6 = Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG);
                                                                        toast6.show();
                                                                        if (getActivity() != null) {
                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                        } else {
                                                                            if (getContext() != null) {
                                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                                            }
                                                                        }
                                                                    }
                                                                } catch (JSONException e) {
                                                                    // An unparseable transfer reply is shown as a
                                                                    // connection error, and nothing is recorded with the
                                                                    // tax service.
                                                                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                    e.printStackTrace();
                                                                    if (getActivity() != null) {
                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                    } else {
                                                                        if (getContext() != null) {
                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void OnError(String errorMessage) {
                                                                // On a transport failure only the progress dialog
                                                                // closes, and the PIN dialog stays open for another
                                                                // try.
                                                                if (getActivity() != null) {
                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                } else {
                                                                    if (getContext() != null) {
                                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        // Wrong PIN: only a toast; no request is made, and
                                                        // the same dialog accepts a new entry.
                                                        Toast toast1 = Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG);
                                                        toast1.show();
                                                    }
                                                } catch (Exception e) {
                                                    // Exceptions thrown while building or sending the
                                                    // transfer are only printed, and the user sees no
                                                    // message.
                                                    e.printStackTrace();
                                                }
                                            }

                                            // Required by PinLockListener; clearing or changing
                                            // digits needs no action here.
                                            @Override
                                            public void onEmpty() {
                                            }

                                            @Override
                                            public void onPinChange() {
                                            }
                                        });
                                        // The recap closes as soon as the PIN dialog opens; the
                                        // field still points to it, and setEnrolledTaxes dismisses
                                        // it again later.
                                        alertDialog.dismiss();

                                    }
                                });

                                // Refusing closes the recap and keeps the form in payment mode
                                // with the amount still filled in.
                                btn_refuser.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });

                            } else {
                                // Marks the empty amount field with an error and opens no dialog.
                                ed_montant_impot.setError("Entrez le montant svp!");
                            }
                        }
                    } else if (rbvalue.equals("Déclarations")) {
                        // "Valider" step for declarations: the typed reference is sent as the
                        // mobile reference.
                        if (bt_payer_imp.getText().equals("Valider")) {
                            String ref = ed_reference.getText().toString();
                            String ncc = ed_ncc.getText().toString();

                            try {
                                HashMap<String, String> params = new HashMap<String, String>();
                                String url;
                                params.put("token", auth);
                                // rbvalue is "Déclarations" in this branch, so the
                                // "mobile_reference" key and the declaration lookup endpoint are
                                // used.
                                if (rbvalue.equals("Impots")) {
                                    params.put("reference", ref);
                                    url = "https://taxe.api-host.example/ws_v2/Impots/GetEnrolledTaxes";
                                } else {
                                    params.put("mobile_reference", ref);
                                    url = "https://taxe.api-host.example/ws_v2/Impots/GetDeclaration";
                                }

                                params.put("ncc", ncc);

                                Log.i("param", "urlImpot : " + url);
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.show();
                                } else {
                                    if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.show();
                                    }
                                }
                                // Declaration lookup; the reply is read in the same
                                // data.error.code and data.items.tax_notice shape as the tax
                                // lookup.
                                Utils.api_call(getContext(), url, 1, params, new Utils.ResponseCallback() {
                                    @Override
                                    public void OnSuccess(String response) {
                                        try {
                                            Log.i("SotraFragment", "resultset get CardInfos: " + response);

                                            JSONObject jsonObject = new JSONObject(response);
                                            boolean status = jsonObject.getBoolean("status");
                                            if (status) {
                                                JSONObject data = jsonObject.getJSONObject("data");
                                                JSONObject error = data.optJSONObject("error");
                                                String code = error != null ? error.getString("code") : "";

                                                // Code "200" switches to payment mode and fills the
                                                // summary from tax_notice, as for taxes.
                                                if (code.equals("200")) { //tax_notice
                                                    chk_fav.setVisibility(View.VISIBLE);
                                                    ed_montant_impot.setVisibility(View.VISIBLE);

                                                    ln_ref.setVisibility(View.VISIBLE);
                                                    ln_ncc.setVisibility(View.VISIBLE);
                                                    ln_nbrePaie.setVisibility(View.VISIBLE);
                                                    ln_total_amount.setVisibility(View.VISIBLE);
                                                    ln_reste_a_payer.setVisibility(View.VISIBLE);
                                                    ln_deja_payer.setVisibility(View.VISIBLE);

                                                    ed_reference.setVisibility(View.GONE);
                                                    ed_ncc.setVisibility(View.GONE);
                                                    ed_montant_impot.setVisibility(View.VISIBLE);
                                                    JSONObject items = data.getJSONObject("items");
                                                    JSONObject taxe_notice = items.getJSONObject("tax_notice");

                                                    tv_nbrePaie.setText(taxe_notice.getString("payments_already_made"));
                                                    tv_deja_payer.setText(taxe_notice.getString("already_paid_amount"));
                                                    tv_ref.setText(taxe_notice.getString("reference"));
                                                    tv_reste_a_payer.setText(taxe_notice.getString("remaining_amount"));
                                                    tv_total_amount.setText(taxe_notice.getString("total_amount"));
                                                    tv_ncc.setText(taxe_notice.getString("ncc"));

                                                    // From here on, clicks run the declaration payment
                                                    // step.
                                                    bt_payer_imp.setText("Payer");
                                                    if (getActivity() != null) {
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    } else {
                                                        if (getContext() != null) {
                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                        }
                                                    }
                                                } else {
                                                    // "404" shows the server's message; any other code
                                                    // shows the generic one.
                                                    if (code.equals("404")) {
                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                        } else {
                                                            if (getContext() != null) {
                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                            }
                                                        }
                                                        Toast toast4 = Toast.makeText(getContext(),
                                                                data.optJSONObject("error").getString("message"), Toast.LENGTH_LONG);
                                                        toast4.show();
                                                    } else {
                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                        } else {
                                                            if (getContext() != null) {
                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                            }
                                                        }
                                                        Toast.makeText(getContext(), "Un problème est survenue", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            } else {
                                                // A false status shows the top-level "message", or
                                                // falls into the catch if it is missing.
                                                Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                } else {
                                                    if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            } else {
                                                if (getContext() != null) {
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnError(String errorMessage) {
                                        // A transport failure only closes the progress dialog.
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else {
                                            if (getContext() != null) {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }

                        } else if (bt_payer_imp.getText().equals("Payer")) {
                            // Declaration payment step: same amount check, same recap and same fee
                            // arithmetic as the tax branch.
                            if (!ed_montant_impot.getText().toString().equals("")) {
                                Context context;
                                TextView tv_recapNumP, tv_nomRecapPrdt, tv_nomRecapQtce, tv_recapMt, tv_nomRec, tv_numRec, tv_text1, tv_text2, tv_text3, tv_resultFrais, tv_resultMtTotal;
                                Button btn_Recap_payer, btn_refuser;
                                LinearLayout ln_code;
                                context = getContext();
                                // Captured amount string that is reused by the PIN callback and by
                                // setEnrolledTaxes.
                                String montant = ed_montant_impot.getText().toString();

                                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                                View promptView = layoutInflater.inflate(R.layout.dialog_recap_assur, null);

                                tv_recapNumP = promptView.findViewById(R.id.tv_recapNumP);
                                tv_nomRecapPrdt = promptView.findViewById(R.id.tv_nomRecapPrdt);
                                tv_nomRecapQtce = promptView.findViewById(R.id.tv_nomRecapQtce);
                                tv_recapMt = promptView.findViewById(R.id.tv_recapMt);
                                tv_nomRec = promptView.findViewById(R.id.tv_nomRec);
                                tv_numRec = promptView.findViewById(R.id.tv_numRec);
                                tv_text1 = promptView.findViewById(R.id.tv_text1);
                                tv_text2 = promptView.findViewById(R.id.tv_text2);
                                tv_text3 = promptView.findViewById(R.id.tv_text3);
                                tv_resultFrais = promptView.findViewById(R.id.tv_resultFrais);
                                tv_resultMtTotal = promptView.findViewById(R.id.tv_resultMtTotal);
                                btn_Recap_payer = promptView.findViewById(R.id.btn_Recap_payer);
                                btn_refuser = promptView.findViewById(R.id.btn_refuser);
                                ln_code = promptView.findViewById(R.id.ln_code);

                                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setView(promptView);

                                tv_text1.setText("Reference:");
                                tv_text2.setText("Numéro de compte contribuable:");
                                tv_text3.setText("Type de paiement:");
                                btn_Recap_payer.setText("PAYER");

                                ln_code.setVisibility(View.GONE);

                                tv_recapNumP.setText(ed_reference.getText().toString());
                                tv_nomRecapPrdt.setText(ed_ncc.getText().toString());
                                // rbvalue here is "Déclarations", which is shown as the payment
                                // type in the recap.
                                tv_nomRecapQtce.setText(rbvalue);
                                tv_recapMt.setText(montant);
                                tv_nomRec.setText(Utils.user_data.getClient_name() + " " + Utils.user_data.getClient_prenom());
                                tv_numRec.setText(Utils.user_data.getClient_contact());
                                tv_resultFrais.setText(Utils.sous_service.getTaux_sous_service());
                                double montantTrans = Double.parseDouble(montant);
                                // Recap total = fee + amount, for example "100" + "2500" gives
                                // "2600.0".
                                tv_resultMtTotal.setText(String.valueOf(Double.parseDouble(Utils.sous_service.getTaux_sous_service()) + montantTrans));

                                // create an alert dialog
                                alertDialog = alertDialogBuilder.create();
                                alertDialog.setCancelable(true);
                                alertDialog.show();

                                // PAYER opens the six-digit PIN dialog and closes the recap.
                                btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Context context1 = getContext();

                                        LayoutInflater layout = LayoutInflater.from(getActivity());
                                        View pView = layout.inflate(R.layout.dialog_pin, null);

                                        IndicatorDots mIndicatorDots = (IndicatorDots) pView.findViewById(R.id.indicator_dotsD);
                                        PinLockView pinLockView = (PinLockView) pView.findViewById(R.id.pin_lock_viewD);

                                        alertDialogPaie = new AlertDialog.Builder(context1).setView(pView).create();
                                        alertDialogPaie.setCancelable(true);
                                        alertDialogPaie.show();

                                        pinLockView.attachIndicatorDots(mIndicatorDots);
                                        pinLockView.setPinLength(6);
                                        pinLockView.setPinLockListener(new PinLockListener() {
                                            @Override
                                            public void onComplete(String pin) {
                                                // Digits are reset before checking, so a failed
                                                // attempt leaves an empty entry.
                                                pinLockView.resetPinLockView();

                                                try {
                                                    // The entered PIN must equal Utils.getUser_mdp()
                                                    // exactly before any request is built.
                                                    if (pin.equals(Utils.getUser_mdp())) {

                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.show();
                                                        } else {
                                                            if (getContext() != null) {
                                                                ((MainActivity) getContext()).progressDialog.show();
                                                            }
                                                        }

                                                        HashMap<String, String> params = new HashMap<String, String>();
                                                        // The transfer amount includes the fee; the
                                                        // recording step later receives only the bare
                                                        // amount.
                                                        params.put("transaction_montant", String.valueOf(Double.parseDouble(montant) + Double.parseDouble(Utils.sous_service.getTaux_sous_service())));
                                                        params.put("transaction_frais", Utils.sous_service.getTaux_sous_service());
                                                        params.put("sous_service_id", Utils.sous_service.getId_sous_service());
                                                        params.put("trans_type", "C"); /* C comme client */
                                                        params.put("id_client", Utils.user_data.getClient_id());
                                                        params.put("trans_type_recepteur", "F"); /* comme Fournisseur */
                                                        params.put("client_contact_recepteur", Utils.sous_service.getFrs_contact());
                                                        params.put("trans_dss_id", ""); /* laisse vide */
                                                        params.put("trans_details", tv_ncc.getText().toString());
                                                        params.put("client_contact", Utils.user_data.getClient_contact());

                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.show();
                                                        } else {
                                                            if (getContext() != null) {
                                                                ((MainActivity) getContext()).progressDialog.show();
                                                            }
                                                        }
                                                        // Transfer request for the declaration payment; its
                                                        // reference feeds setEnrolledTaxes.
                                                        Utils.api_call(getContext(), "https://internal.api-host.example/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {
                                                            @Override
                                                            public void OnSuccess(String response) {
                                                                try {
                                                                    // The PIN dialog closes for every reply that reaches
                                                                    // this callback.
                                                                    alertDialogPaie.dismiss();

                                                                    Log.e("TranspRech", "resultPaiement: " + response);
                                                                    JSONObject jsonObject = new JSONObject(response);

                                                                    // Only success == 1 leads on to recording the
                                                                    // payment with the tax service.
                                                                    if (jsonObject.getInt("success") == 1) {
                                                                        if (getActivity() != null) {
                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                        } else {
                                                                            if (getContext() != null) {
                                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                                            }
                                                                        }

                                                                        String reference_trans = jsonObject.getString("data");

                                                                        // rbvalue is "Déclarations", so setEnrolledTaxes
                                                                        // will use the declaration endpoint and the
                                                                        // mobile_reference key.
                                                                        setEnrolledTaxes(auth, montant, reference_trans);

                                                                    } else {
                                                                        // A failed transfer shows the server's "msg" and
                                                                        // records nothing.
                                                                        Toast toast6 = Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG);
                                                                        toast6.show();
                                                                        if (getActivity() != null) {
                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                        } else {
                                                                            if (getContext() != null) {
                                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                                            }
                                                                        }
                                                                    }
                                                                } catch (JSONException e) {
                                                                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                    e.printStackTrace();
                                                                    if (getActivity() != null) {
                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                    } else {
                                                                        if (getContext() != null) {
                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void OnError(String errorMessage) {
                                                                // A transport failure closes the progress dialog but
                                                                // leaves the PIN dialog open.
                                                                if (getActivity() != null) {
                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                } else {
                                                                    if (getContext() != null) {
                                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        // Wrong PIN: toast only, and the dialog stays open
                                                        // for another entry.
                                                        Toast toast1 = Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG);
                                                        toast1.show();
                                                    }
                                                } catch (Exception e) {
                                                    // Exceptions here are printed without any message to
                                                    // the user.
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onEmpty() {
                                            }

                                            @Override
                                            public void onPinChange() {
                                            }
                                        });
                                        // The recap closes once the PIN dialog is showing.
                                        alertDialog.dismiss();

                                    }
                                });

                                // Refusing closes the recap and leaves the form in payment mode.
                                btn_refuser.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });

                            } else {
                                // An empty amount stops the flow with a field error.
                                ed_montant_impot.setError("Entrez le montant svp!");
                            }
                        }
                    }
                    // Both payment branches end here; when rbvalue matches neither literal, a
                    // click on the pay button does nothing.
                    break;
                // Back pops this fragment at once, using the activity captured in onAttach.
                case R.id.ibBack:
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
            }
        }
    };

    /**
     * Records a completed transfer with the tax service; it is called only from a successful
     * transfer reply, with the token, the bare amount and the transfer reference, and then opens
     * the success or cancel screen.
     */
    public void setEnrolledTaxes(String auth, String montant, String reference_trans) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            String url;
            String typeOperation;
            params.put("token", auth);
            // rbvalue picks the pair: "Impots" uses the "reference" key and the enrolled-taxes
            // recording endpoint; anything else uses "mobile_reference" and the declaration
            // endpoint.
            if (rbvalue.equals("Impots")) {
                // Sends the reference returned in the notice, not the typed input.
                params.put("reference", tv_ref.getText().toString());
                url = "https://taxe.api-host.example/ws_v2/Impots/SetEnrolledTaxes";
                // Label passed to the success screen as the operation type.
                typeOperation = "Paiement impots";

            } else {
                params.put("mobile_reference", tv_ref.getText().toString());
                url = "https://taxe.api-host.example/ws_v2/Impots/SetDeclaration";
                typeOperation = "Paiement Déclarations";
            }
            // NCC as returned in the notice.
            params.put("ncc", tv_ncc.getText().toString());
            // The bare amount without the fee, for example "5000" even though 5100.0 was
            // transferred.
            params.put("montant", montant);
            // Links this record to the transfer that has already been made.
            params.put("reference_trans", reference_trans);
            Log.i("param", "urlSetEnrolled : " + url);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else {
                if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.show();
                }
            }
            // Recording request; by the time it runs, the money has already moved.
            Utils.api_call(getContext(), url, 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("ImpotsFragment", "result SetEnrolled : " + response);

                        JSONObject jsonObject = new JSONObject(response);
                        boolean status = jsonObject.getBoolean("status");
                        // A true status opens the success screen with a receipt bundle.
                        if (status) {
                            boolean isService = true;
                            Fragment fragment = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", isService);
                            bundle.putString("service", Utils.sous_service.getLib_sous_service());
                            bundle.putString("montant", montant);
                            // mtTotal is recomputed as amount + fee, for example "5000" and "100"
                            // give "5100.0", matching what was transferred.
                            bundle.putString("mtTotal", String.valueOf(Double.parseDouble(montant) + Double.parseDouble(Utils.sous_service.getTaux_sous_service())));
                            bundle.putString("moyen_paiement", Utils.user_data.getClient_contact());
                            // The currency code is fixed to XOF for every receipt from this
                            // screen.
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_operation", typeOperation);
                            // The receipt line shows the NCC returned in the notice.
                            bundle.putString("valeur_operation", "Numéro d' abonné: " + tv_ncc.getText().toString());
                            // Dialog.dismiss does nothing on a dialog that is already closed, so
                            // this call is harmless after the recap was closed earlier.
                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            // Replaces the target container in MainActivity with the success
                            // screen using a slide-left animation; getContext must be that
                            // activity.
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(),
                                    SuccessActivityFragment.class.getSimpleName(), Utils.AnimationType.SLIDE_LEFT);

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else {
                                if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }

                        } else {
                            // A false status shows the server's "msg" and then opens the cancel
                            // screen with that same message.
                            Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else {
                                if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }
                            // The cancel screen receives the server's message in its "msg"
                            // argument.
                            Fragment fragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", jsonObject.getString("msg"));

                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(),
                                    CancelFragment.class.getSimpleName(), Utils.AnimationType.SLIDE_LEFT);
                        }
                    } catch (JSONException e) {
                        // An unparseable reply leaves the user on this screen with a
                        // connection-error toast, even though the transfer has already been made.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    }
                }

                @Override
                public void OnError(String errorMessage) {
                    // A transport failure at this point means the money was transferred but not
                    // recorded, which is why the message tells the user to contact customer
                    // service.
                    Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else {
                        if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

}
