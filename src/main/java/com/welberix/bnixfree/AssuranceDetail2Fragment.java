/*
 * Runs a two-stage insurance premium payment screen. The user picks a policy type ("Vie", "IARD"
 * or "Santé") and enters a policy number. The first press of btn_validAssur, while it reads
 * "DEMANDER PRIME", asks the matching remote service for the amount due, shows it, locks the
 * policy field and relabels the button "PAYER". The second press requests fees (rechargerCard),
 * shows a recap (showRecapAssurance), checks the balance and asks for a PIN (showPinDialog), then
 * moves the money (transfertMont) and records the payment (paymentID). The button label and the
 * rbvalue field are shared state that chooses each step, and the host activity's progressDialog is
 * shown before every call and dismissed on each outcome.
 */
package com.welberix.bnixfree;

import static com.welberix.bnixfree.Util.Utils.actu_solde;
import static com.welberix.bnixfree.Util.Utils.api_call;
import static com.welberix.bnixfree.Util.Utils.isformValid;
import static com.welberix.bnixfree.Util.Utils.sous_service;
import static com.welberix.bnixfree.Util.Utils.user_data;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.Util.Utils.ResponseCallback;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.PrdtAdapter;
import com.welberix.bnixfree.models.ProduitAssurance;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment with no state of its own beyond its views and fields. Every network step reaches the
 * host through casts to MainActivity, so it must be attached to that activity.
 */
public class AssuranceDetail2Fragment extends Fragment {


    public Button btn_validAssur;
    public EditText ed_prdt, ed_montant, ed_numPolice;
    public RadioButton rb_vie, rb_sante, rb_iard;
    public RadioGroup radioGroup;
    public CheckBox chk_fav;
    /**
     * Selected policy type, always set to one of the literals "Vie", "IARD" or "Santé" by the
     * radio listener or by reset code. The click handler branches on it, and paymentID sends it as
     * "domaine".
     */
    public String rbvalue;
    /**
     * alertDialog is reused: it first holds the product picker, then the recap dialog. Whatever
     * dismisses it acts on the dialog assigned last. alertDialogPaie holds only the PIN dialog.
     */
    public android.app.AlertDialog alertDialog, alertDialogPaie;
    public RecyclerView rv_ville;
    /**
     * Rebuilt each time the product picker opens. The picker's touch listener reads it by adapter
     * position, so it must match the adapter's list.
     */
    public ArrayList<ProduitAssurance> produitAssurances;
    /**
     * Product code taken from the picked list entry. It is sent only on the life ("Vie") request
     * and stays null until the user picks a product.
     */
    public String codePrdt;
    /**
     * tv_valQtc and tv_valPrdt are filled only by the IARD response. tv_codePrdt receives a
     * product code, or rbvalue for Santé, and paymentID later sends it as "product".
     */
    public TextView tv_valQtc, tv_valPrdt, tv_codePrdt;
    /**
     * Policy number passed in as the "num" argument; onCreateView uses it to prefill ed_numPolice.
     */
    public String num;
    /**
     * Host activity kept from onAttach. The back button uses it to pop the fragment back stack.
     */
    public FragmentActivity myContext;
    private String TAG = "AssuranceDet";
    public ImageButton ibBack;


    @Override
    public void onAttach(Context activity) {
        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException here, before super.onAttach runs.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    public AssuranceDetail2Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_assurance_detail2, container, false);

        // Looks up every view this fragment writes to. All of them must exist in
        // fragment_assurance_detail2, or the calls below throw NullPointerException.
        btn_validAssur = view.findViewById(R.id.btn_validAssur);
        ed_prdt = view.findViewById(R.id.ed_prdt);
        ed_numPolice = view.findViewById(R.id.ed_numPolice);
        ed_montant = view.findViewById(R.id.ed_montant);
        //type assur
        radioGroup = view.findViewById(R.id.radioGroup);
        rb_vie = view.findViewById(R.id.rb_vie);
        rb_sante = view.findViewById(R.id.rb_sante);
        rb_iard = view.findViewById(R.id.rb_iard);

        chk_fav = view.findViewById(R.id.chk_fav);
        tv_valQtc = view.findViewById(R.id.tv_valQtc);
        tv_valPrdt = view.findViewById(R.id.tv_valPrdt);
        tv_codePrdt = view.findViewById(R.id.tv_codePrdt);
        ibBack = view.findViewById(R.id.ibBack);

        // One shared listener serves the submit button, the product field (which opens a picker
        // instead of taking typed text) and the back button. It tells them apart by view id.
        btn_validAssur.setOnClickListener(mEventListener);
        ed_prdt.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);

        // Of the arguments, only "num" is used afterwards, to prefill the policy number.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            num = bundle.getString("num");
            String nom = bundle.getString("nom");
            String ss = bundle.getString("ss");
        }

        // Each type switch clears the product, amount and policy fields and puts the button back
        // to "DEMANDER PRIME". Any fetched amount is discarded, so changing type always restarts
        // the first stage.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The lookup can return null while the group is being cleared (checkedId -1), so
                // the null check skips that case.
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if (null != rb) {
                    //vie
                    if (checkedId == R.id.rb_vie) {
                        rbvalue = rb.getText().toString();
                        ed_prdt.setVisibility(View.VISIBLE);
                        ed_montant.setVisibility(View.GONE);
                        chk_fav.setVisibility(View.GONE);

                        // rbvalue is overwritten with a fixed literal, so the click handler
                        // compares against constants and never against the button's displayed
                        // text.
                        rbvalue = "Vie";
                        ed_prdt.setText("");
                        ed_montant.setText("");
                        ed_numPolice.setText("");
                        btn_validAssur.setText("DEMANDER PRIME");
                        ed_numPolice.setEnabled(true);
                    }
                    //IARD
                    if (checkedId == R.id.rb_iard) {
                        rbvalue = rb.getText().toString();
                        ed_prdt.setVisibility(View.GONE);
                        ed_montant.setVisibility(View.GONE);
                        chk_fav.setVisibility(View.GONE);

                        rbvalue = "IARD";
                        ed_prdt.setText("");
                        ed_montant.setText("");
                        ed_numPolice.setText("");
                        btn_validAssur.setText("DEMANDER PRIME");
                        ed_numPolice.setEnabled(true);
                    }
                    //Santé
                    if (checkedId == R.id.rb_sante) {
                        rbvalue = rb.getText().toString();
                        ed_prdt.setVisibility(View.GONE);
                        ed_montant.setVisibility(View.GONE);
                        chk_fav.setVisibility(View.GONE);

                        rbvalue = "Santé";
                        ed_prdt.setText("");
                        ed_montant.setText("");
                        ed_numPolice.setText("");
                        btn_validAssur.setText("DEMANDER PRIME");
                        ed_numPolice.setEnabled(true);
                    }
                }
            }
        });

        // Sets the default state: amount and favourite box hidden, life type selected.
        ed_montant.setVisibility(View.GONE);
        chk_fav.setVisibility(View.GONE);
        // If checking rb_vie fires the listener, the policy field is cleared. That is why the
        // "num" argument is written only after this call; writing it earlier would erase it.
        rb_vie.setChecked(true);
        ed_numPolice.setEnabled(true);
        rbvalue = "Vie";
        // Prefills only when a non-empty number was passed. A null or "" argument leaves the field
        // blank.
        if (num != null && !num.equals("")) {
            ed_numPolice.setText(num);
        }

        return view;
    }

    /**
     * Single click handler for the three wired views. Taps on any other id fall through the switch
     * and do nothing.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ibBack:
                    // Pops the back stack right away, which removes this fragment when it was
                    // added with addToBackStack.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;

                case R.id.ed_prdt:

                    // Builds a picker dialog that lists a fixed set of products. The search view
                    // is hidden because the list is short and built right here.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_liste_ville, null);
                    SearchView sv_ville = view.findViewById(R.id.sv_ville);
                    rv_ville = view.findViewById(R.id.rv_ville);
                    ImageView btn_cnl = view.findViewById(R.id.btn_cnl);


                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    rv_ville.setLayoutManager(mLayoutManager);
                    rv_ville.setItemAnimator(new DefaultItemAnimator());

                    sv_ville.setVisibility(View.GONE);
                    //Prd 1
                    ProduitAssurance prdt1 = new ProduitAssurance("12", "AZ Retraite");
                    //Prd 2
                    ProduitAssurance prdt2 = new ProduitAssurance("91", "AZ Etude");
                    //Prd 3
                    ProduitAssurance prdt3 = new ProduitAssurance("92", "AZ Solidas");
                    //Prd 4
                    ProduitAssurance prdt4 = new ProduitAssurance("11", "AZ Protecta");
                    //Prd 5
                    ProduitAssurance prdt5 = new ProduitAssurance("86", "Frais Funeraires");

                    produitAssurances = new ArrayList<>();
                    produitAssurances.add(prdt1);
                    produitAssurances.add(prdt2);
                    produitAssurances.add(prdt3);
                    produitAssurances.add(prdt4);
                    produitAssurances.add(prdt5);

                    PrdtAdapter mAdapter = new PrdtAdapter(produitAssurances);
                    rv_ville.setAdapter(mAdapter);

                    // A new RecyclerView is inflated on every opening, so each list carries
                    // exactly one touch listener.
                    rv_ville.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_ville, new ClickListener() {
                        @Override
                        public void onClick(View view, final int position) {
                            // The position indexes produitAssurances, which is rebuilt above in
                            // the same order as the adapter's data.
                            ProduitAssurance prdt = produitAssurances.get(position);
                            ed_prdt.setText(prdt.getNom());
                            codePrdt = prdt.getId();
                            // By the time a tap arrives, alertDialog has been assigned at the
                            // builder step below, so this closes the picker itself.
                            alertDialog.dismiss();
                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                    }));

                    builder2.setView(view);
                    // The dialog is created only after the list and touch listener are set up. The
                    // listener reads alertDialog when tapped, not when it is registered.
                    alertDialog = builder2.create();
                    alertDialog.setCancelable(true);
                    alertDialog.show();

                    btn_cnl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    break;

                case R.id.btn_validAssur:
                    // Collects the fields that must be valid for the chosen branch, then passes
                    // them to isformValid before any request is sent.
                    final ArrayList<EditText> input_text_req = new ArrayList<>();

                    // The branch is chosen by policy type and by the button label, which works as
                    // the stage flag. "DEMANDER PRIME" means no amount has been fetched yet;
                    // "PAYER" sends control to the fee and payment steps.
                    if (rbvalue.equals("Vie") && btn_validAssur.getText().equals("DEMANDER PRIME")) {
                        input_text_req.add(ed_prdt);
                        input_text_req.add(ed_numPolice);

                        // Life requests need both a picked product and a policy number.
                        if (isformValid(input_text_req)) {

                            HashMap<String, String> content = new HashMap<>();
                            // Sends the code picked in the dialog together with the typed contract
                            // number.
                            content.put("product_code", codePrdt);
                            content.put("contract", ed_numPolice.getText().toString());

                            // Both lookups cast to MainActivity to reach its shared
                            // progressDialog. The getContext branch runs only when getActivity is
                            // null.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.show();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.show();
                            }

                            api_call(getContext(), "https://topup.paygate.example/ws_v2/AllianzInsurance/getLifePoliceAmount", 1, content, new ResponseCallback() {
                                @Override
                                public void OnSuccess(String response) {
                                    try {

                                        Log.i(TAG, "AssuranceDetResult: " + response);
                                        JSONObject json = new JSONObject(response);

                                        // An empty "contract" in the response counts as failure:
                                        // the spinner is dismissed and a generic message is shown,
                                        // and the form stays in the first stage.
                                        if (json.getString("contract").equals("")) {

                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            } else if (getContext() != null) {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }

                                            Toast.makeText(getContext(), "Un problème est survenue", Toast.LENGTH_LONG).show();
                                        } else {
                                            // Every getString here throws JSONException if its key
                                            // is missing. One missing field therefore sends the
                                            // whole response to the catch block and nothing is
                                            // updated.
                                            String codePrdt = json.getString("productCode");
                                            String TypePrdt = json.getString("productType");
                                            String numPolice = json.getString("contract");
                                            String amout = json.getString("amount");
                                            String code = json.getString("code");
                                            String description = json.getString("Description");

                                            Log.i(TAG, "json: " + json);

                                            // Shows the amount due and locks both it and the
                                            // policy number, so the amount later paid cannot be
                                            // edited. The label change to "PAYER" moves the next
                                            // click to the payment branch.
                                            ed_montant.setText(json.getString("amount"));
                                            tv_codePrdt.setText(json.getString("productCode"));

                                            ed_montant.setVisibility(View.VISIBLE);
                                            chk_fav.setVisibility(View.VISIBLE);
                                            ed_numPolice.setEnabled(false);
                                            ed_montant.setEnabled(false);
                                            btn_validAssur.setText("PAYER");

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

                                // On a transport error the spinner is dismissed and no message is
                                // shown. The form stays in the first stage, so the user can press
                                // again.
                                @Override
                                public void OnError(String response) {
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                }
                            });
                        }
                    } else if (rbvalue.equals("IARD") && btn_validAssur.getText().equals("DEMANDER PRIME")) {
                        // IARD requests need only the policy number. The server returns product
                        // and receipt details itself.
                        input_text_req.add(ed_numPolice);

                        if (isformValid(input_text_req)) {

                            HashMap<String, String> content = new HashMap<>();
                            content.put("contract", ed_numPolice.getText().toString());

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.show();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.show();
                            }

                            api_call(getContext(), "https://topup.paygate.example/ws_v2/AllianzInsurance/getPoliceAmount", 1, content, new ResponseCallback() {
                                @Override
                                public void OnSuccess(String response) {
                                    try {

                                        Log.i(TAG, "AssuranceDetIardResult: " + response);
                                        JSONObject json = new JSONObject(response);

                                        // IARD responses report success as the integer 1. Any
                                        // other value shows the server's "msg" text.
                                        if (json.getInt("success") == 1) {

                                            String codePrdt = json.getString("productCode");
                                            String TypePrdt = json.getString("productType");
                                            String TypePrdt_lib = json.getString("productName");
                                            String numPolice = json.getString("contract");
                                            String numqtc = json.getString("quittance");
                                            String amout = json.getString("amount");

                                            // Fills the receipt and product labels.
                                            // showRecapAssurance later prefers tv_valPrdt whenever
                                            // tv_valQtc is non-empty.
                                            tv_codePrdt.setText(json.getString("productCode"));
                                            ed_montant.setText(json.getString("amount"));
                                            tv_valQtc.setText(json.getString("quittance"));
                                            tv_valPrdt.setText(json.getString("productName"));

                                            ed_montant.setVisibility(View.VISIBLE);
                                            btn_validAssur.setText("PAYER");
                                            ed_numPolice.setEnabled(false);
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            } else if (getContext() != null) {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                        } else {

                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            } else if (getContext() != null) {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }

                                            Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
                                        }
                                        Log.i(TAG, "json: " + json);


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
                                public void OnError(String response) {
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }

                                }
                            });
                        }
                    } else if (rbvalue.equals("Santé") && btn_validAssur.getText().equals("DEMANDER PRIME")) {
                        // Health requests need only the policy number, which must hold a prefix
                        // and a number separated by "/".
                        input_text_req.add(ed_numPolice);

                        if (isformValid(input_text_req)) {

                            String ed_prefix = null, ed_numPolice1 = null;


                            // Accepted only if the text is exactly 14 characters and contains "/".
                            // For example "ABC/1234567890" (3+1+10 characters) gives prefix "ABC"
                            // and number "1234567890". Any parts after the second "/" are ignored.
                            if (ed_numPolice.getText().toString().length() == 14 && ed_numPolice.getText().toString().split("/").length > 1) {
                                String[] parts = ed_numPolice.getText().toString().split("/");
                                ed_prefix = parts[0];
                                ed_numPolice1 = parts[1];
                                HashMap<String, String> content = new HashMap<>();
                                content.put("prefix", ed_prefix);
                                content.put("numero_police", ed_numPolice1);
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.show();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.show();
                                }

                                api_call(getContext(), "https://topup.paygate.example/ws_v2/AllianzInsurance/getHealthPoliceAmount", 1, content, new ResponseCallback() {
                                    @Override
                                    public void OnSuccess(String response) {
                                        try {

                                            Log.i(TAG, "AssuranceDetSanteResult: " + response);
                                            JSONObject json = new JSONObject(response);

                                            // Health responses report success as a boolean
                                            // "status", and the amount sits inside the nested
                                            // "data" object.
                                            if (json.getBoolean("status")) {

                                                // Health responses carry no product code, so the
                                                // type name itself is stored as the product that
                                                // paymentID sends.
                                                tv_codePrdt.setText(rbvalue);
                                                JSONObject dataObj = json.getJSONObject("data");
                                                // Strips the spaces of a formatted balance so it can
                                                // be parsed later. For example " 12 500 " becomes
                                                // "12500".
                                                String mtt = dataObj.getString("Solde_String").trim().replace(" ", "");
                                                ed_montant.setText(mtt);

                                                ed_montant.setVisibility(View.VISIBLE);
                                                btn_validAssur.setText("PAYER");

                                                ed_numPolice.setEnabled(false);

                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                } else if (getContext() != null) {
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                }
                                            } else {

                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                } else if (getContext() != null) {
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                }

                                                // On failure the server's "message" is shown and the
                                                // form stays in the first stage.
                                                Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                                            }
                                            Log.i(TAG, "json: " + json);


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
                                    public void OnError(String response) {
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                    }
                                });

                            } else {
                                // Shown when the length or "/" check fails. No request is sent and
                                // the spinner is never shown.
                                ed_numPolice.setError("Le préfixe est manquant. Le numero de police doit être sous cette forme : prefixe/police");
                            }
                        }
                    } else if (btn_validAssur.getText().equals("PAYER")) {
                        // Keeps only the part before the first comma. For example "12500,00"
                        // becomes "12500". An empty amount gives "".
                        String mt = ed_montant.getText().toString().split(",")[0];
                        // The current sub-service id from Utils selects which fees the fee service
                        // applies.
                        rechargerCard(mt, Utils.sous_service.Id_sous_service);
                    }

                    break;
            }
        }
    };

    /**
     * Shows the recap dialog. mt is the net amount, mtTotal the amount with fees and frais the
     * fee, all from the fee response. Paying goes on to the PIN dialog only when the balance
     * covers mtTotal.
     */
    public void showRecapAssurance(final Context ctx, final String mt, final String mtTotal, final String frais) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recap_assur, null);


        TextView tv_recapNumP = (TextView) view.findViewById(R.id.tv_recapNumP);
        TextView tv_nomRecapPrdt = (TextView) view.findViewById(R.id.tv_nomRecapPrdt);
        TextView tv_nomRecapQtce = (TextView) view.findViewById(R.id.tv_nomRecapQtce);
        TextView tv_recapMt = (TextView) view.findViewById(R.id.tv_recapMt);
        TextView tv_nomRec = (TextView) view.findViewById(R.id.tv_nomRec);
        TextView tv_numRec = (TextView) view.findViewById(R.id.tv_numRec);
        TextView tv_resultFrais = (TextView) view.findViewById(R.id.tv_resultFrais);
        TextView tv_resultMtTotal = (TextView) view.findViewById(R.id.tv_resultMtTotal);

        Button btn_Recap_payer = (Button) view.findViewById(R.id.btn_Recap_payer);
        Button btn_refuser = (Button) view.findViewById(R.id.btn_refuser);
        LinearLayout ln_code = (LinearLayout) view.findViewById(R.id.ln_code);

        builder.setView(view);
        // The code row is hidden because this payment flow has no code to display.
        ln_code.setVisibility(View.GONE);
        btn_Recap_payer.setText("PAYER");
        tv_recapNumP.setText(ed_numPolice.getText());

        // A non-empty receipt label means the IARD branch filled it, so the product name comes
        // from tv_valPrdt. Otherwise the life product picked in the dialog is shown, which is
        // blank for health.
        tv_nomRecapQtce.setText(tv_valQtc.getText());
        if (tv_nomRecapQtce.getText().equals("")) {
            tv_nomRecapPrdt.setText(ed_prdt.getText());
        } else {
            tv_nomRecapPrdt.setText(tv_valPrdt.getText());
        }
        tv_recapMt.setText(mt + " F CFA");
        tv_nomRec.setText(user_data.client_name + " " + user_data.client_prenom);
        tv_numRec.setText(user_data.client_contact);
        tv_resultFrais.setText(frais);
        tv_resultMtTotal.setText(String.valueOf(mtTotal));

        // Storing this dialog in alertDialog replaces the picker reference, so later dismiss calls
        // close the recap.
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both strings must be plain integers, or parseInt throws NumberFormatException.
                // For example, a balance "15000" against a total "12600" opens the PIN dialog,
                // while "10000" against "12600" shows the insufficient-balance message.
                if (Integer.parseInt(actu_solde) >= Integer.parseInt(mtTotal)) {
                    showPinDialog(getContext(), mt, ed_numPolice.getText().toString(), mtTotal, frais);
                } else {
                    Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                }
                // The recap is closed in both cases, so a refused payment must be restarted from
                // the "PAYER" button.
                alertDialog.dismiss();
            }
        });
        btn_refuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sends the wallet transfer for the fee-inclusive total. On success it passes the returned
     * "data" value as the payment id to paymentID, which records the payment with the insurer.
     */
    private void transfertMont(final String mt, final String contract, final String mtTotal, final String frais) {
        HashMap<String, String> content = new HashMap<>();
        // The transfer moves mtTotal, the amount with fees, and sends frais apart. The contract
        // number travels in the transaction details.
        content.put("transaction_montant", mtTotal);
        content.put("transaction_frais", frais);
        content.put("sous_service_id", sous_service.Id_sous_service);
        content.put("trans_type", "C");
        content.put("id_client", user_data.client_id);
        content.put("trans_type_recepteur", "F");
        // The receiving contact comes from the current sub-service's supplier contact, so
        // Utils.sous_service must already be set for this service.
        content.put("client_contact_recepteur", sous_service.Frs_contact);
        content.put("trans_dss_id", "");
        content.put("trans_details", contract);
        content.put("client_contact", user_data.client_contact);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }

        api_call(getContext(), "https://internal.payapi.example/v4-003/transfert.php", 1, content, new ResponseCallback() {
            @Override
            public void OnSuccess(String response) {
                try {
                    // The PIN dialog closes first, before the response is parsed. It therefore
                    // closes even when the transfer fails or the JSON is malformed.
                    alertDialogPaie.dismiss();

                    Log.e("ALLianz", "resultAllianz: " + response);
                    JSONObject json = new JSONObject(response);
                    // Only a success value of 1 goes on to paymentID. Otherwise the server's "msg"
                    // is shown and nothing is recorded.
                    if (json.getInt("success") == 1) {

                        //Post transaction
                        paymentID(json.getString("data"), mt, contract, mtTotal, frais);

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }

                    } else {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }

                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    // A parse error here only dismisses the spinner and shows nothing, even though
                    // the transfer call has already completed.
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void OnError(String response) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
            }
        });
    }

    //pin dialog
    private void showPinDialog(final Context ctx, final String mt, final String contract, final String mtTotal, final String frais) {
        AlertDialog.Builder builderPin = new AlertDialog.Builder(ctx);
        final android.view.View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
        final IndicatorDots indicator_dotsD = (IndicatorDots) view.findViewById(R.id.indicator_dotsD);
        final PinLockView pin_lock_viewD = (PinLockView) view.findViewById(R.id.pin_lock_viewD);

        builderPin.setView(view);
        // Kept in alertDialogPaie so that transfertMont can close it once the transfer response
        // arrives.
        alertDialogPaie = builderPin.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();

        pin_lock_viewD.attachIndicatorDots(indicator_dotsD);
        // The listener's onComplete fires only when all 6 digits are entered.
        pin_lock_viewD.setPinLength(6);
        pin_lock_viewD.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // The pad is cleared before the check, so a retry after a wrong PIN starts empty.
                pin_lock_viewD.resetPinLockView();
                try {
                    if (pin.equals(Utils.getUser_mdp())) {
                        transfertMont(mt, contract, mtTotal, frais);
                    } else {
                        Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }
        });
    }

    /**
     * Records a completed wallet transfer with the insurer, using the transfer's payment id. On
     * success it opens the success screen and resets the form; on refusal it opens the cancel
     * screen with the server's message.
     */
    private void paymentID(String paymentId, final String mt, final String contract, final String mtTotal, final String frais) {
        HashMap<String, String> content = new HashMap<>();
        content.put("paymentID", paymentId);
        content.put("provider", "Wallet");
        content.put("contact", user_data.client_contact);
        content.put("username", user_data.client_name + " " + user_data.client_prenom);
        content.put("app", "B.Free");
        // Sends the net amount mt, not the fee-inclusive total. domaine and product come from
        // rbvalue and tv_codePrdt as set by the first stage.
        content.put("amount", mt);
        content.put("domaine", rbvalue);
        content.put("contract", contract);
        content.put("product", tv_codePrdt.getText().toString());

        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }

        // Created before the call so the success callback can give it arguments and show it.
        Fragment fragmentToReplace = new SuccessActivityFragment();

        api_call(getContext(), "https://topup.paygate.example/ws_v2/AllianzInsurance/setTransaction", 1, content, new ResponseCallback() {
            @Override
            public void OnSuccess(String response) {
                try {
                    Log.i(TAG, "AssuranceDetIardResult: " + response);
                    JSONObject json = new JSONObject(response);

                    if (json.getBoolean("status")) {

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isService", true);
                        bundle.putString("service", Utils.sous_service.Lib_sous_service);
                        bundle.putString("montant", mt);
                        bundle.putString("moyen_paiement", user_data.client_contact);
                        bundle.putString("devise", "XOF");
                        bundle.putString("type_operation", "Paiement de police");
                        // Reads ed_numPolice now, before the reset below clears it.
                        bundle.putString("valeur_operation", "Numéro de police: " + ed_numPolice.getText().toString());
                        bundle.putString("mtTotal", mtTotal);
                        bundle.putString("frais", frais);

                        // alertDialog holds the recap dialog at this point, which was already
                        // closed when "PAYER" was pressed.
                        alertDialog.dismiss();
                        fragmentToReplace.setArguments(bundle);
                        // Casts the Context to MainActivity, so the fragment must still be
                        // attached when the response arrives.
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragmentToReplace, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }

                        // Puts the form back in its first-stage state with the life type. The
                        // receipt, product and code labels are cleared too, so the next recap does
                        // not show stale IARD data.
                        rb_vie.setChecked(true);
                        ed_prdt.setVisibility(View.VISIBLE);
                        ed_montant.setVisibility(View.GONE);
                        tv_valQtc.setText("");
                        tv_valPrdt.setText("");
                        tv_codePrdt.setText("");

                        rbvalue = "Vie";
                        ed_prdt.setText("");
                        ed_montant.setText("");
                        ed_numPolice.setText("");
                        btn_validAssur.setText("DEMANDER PRIME");
                        ed_numPolice.setEnabled(true);
                        Log.i(TAG, "json: " + json);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    } else {

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }

                        // A refused recording opens the cancel screen with the server's "msg"
                        // instead of a toast.
                        Fragment fragmentToReplaceC = new CancelFragment();
                        Bundle bundleC = new Bundle();
                        bundleC.putString("msg", json.getString("msg"));

                        alertDialog.dismiss();
                        fragmentToReplaceC.setArguments(bundleC);
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragmentToReplaceC, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);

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
            public void OnError(String response) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
                // The transfer has already succeeded by this point, so the message asks the user
                // to contact support with the policy number. The check on getContext avoids a
                // toast after the fragment is detached.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Le paiement de la police " + contract + " n'a pas pu être enregistré. Veuillez contacter le service client.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks the fee service what this amount costs for the given sub-service. On success it opens
     * the recap with the returned net amount ("mtht"), total ("mtttc") and fee ("frais").
     */
    private void rechargerCard(final String montant, String sousService) {
        try {
            HashMap<String, String> content = new HashMap<>();
            // The amount here is the comma-trimmed text from ed_montant, which can be "" if no
            // amount was shown.
            content.put("mt", montant);
            content.put("ss_svces", sousService);
            content.put("id_client", user_data.client_id);

            Log.i("RechargementFragment", "rechargerCard: " + content);

            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            api_call(getContext(), "https://transport.payapi.example/ws_v2/BFree/GetFeesDev", 1, content, new ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("RechargementFragment", "result rechargerCard: " + response);
                        JSONObject object = new JSONObject(response);

                        if ((object.getBoolean("status"))) {

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // The "data" object must hold all three keys. If any is missing,
                            // JSONException skips the recap and a connection error is shown.
                            showRecapAssurance(getContext(), object.getJSONObject("data").getString("mtht"), object.getJSONObject("data").getString("mtttc"),
                                    object.getJSONObject("data").getString("frais"));
                        } else {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // On failure the server's "message" is shown and the form stays at
                            // "PAYER", so the user can retry.
                            Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_LONG).show();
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
                public void OnError(String response) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            });

        } catch (Exception ignored) {
        }

    }
}
