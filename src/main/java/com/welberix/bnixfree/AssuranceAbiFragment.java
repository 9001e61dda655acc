/*
 * Lets a user look up the insurance premiums due on a mobile number, pick one, review the fees,
 * confirm with a six-digit PIN and pay it, then shows a success or cancel screen. The button
 * labelled "DEMANDER PRIME" checks the country and number fields and calls getPrimesVie or
 * getPrimesIard, which fill primes and the list; tapping a row sets primeSelected.
 * bt_choisir_prime then runs rechargerCard to fetch fees, whose recap dialog opens openPin, whose
 * transfer leads to geDemandIardtVie. State shared across these steps lives in fields: indicatif,
 * rbvalue, primeSelected, mtTotal, frais and the reused alertDialog. Every request shows
 * MainActivity's progressDialog and dismisses it in each callback branch.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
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
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.PrdtAdapter;
import com.welberix.bnixfree.adapter.PrimeAbiAdapter;
import com.welberix.bnixfree.models.Abi;
import com.welberix.bnixfree.models.ProduitAssurance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host must be a MainActivity: every request casts getActivity() or getContext() to it to
 * reach progressDialog, and result screens are swapped into R.id.target_container through that
 * activity.
 */
public class AssuranceAbiFragment extends Fragment {

    public RadioGroup radioGroup;
    public RadioButton rb_vie;
    private RadioButton rb_sante, rb_iard;
    public CheckBox chk_fav;
    private TextView tv_valQtc, tv_valPrdt, tv_codePrdt;
    public TextView textView2, textView3;
    public Button btn_validAssur;
    /**
     * Shared by the country dialog and the fee recap dialog; whichever opened last is the one that
     * later dismiss() calls close.
     */
    public AlertDialog alertDialog;
    public EditText et_pays, et_num_mobile;
    /**
     * indicatif holds the dialling code of the country picked in openDialogPays ("225" or "228")
     * and is put in front of the typed number. rbvalue is "VIE" or "IARD"; together with the
     * button label it decides which premium request runs.
     */
    public String indicatif, rbvalue;
    public ImageButton ibBack;
    public RecyclerView recyclerView ,rv_ville;
    public Button bt_choisir_prime;
    /**
     * Replaced by a new list on each successful premium response; row positions reported by taps
     * index into it, so it must stay the same list the adapter was built with.
     */
    public ArrayList<Abi> primes;
    public PrimeAbiAdapter serviceAdapter;
    public ArrayList<ProduitAssurance> produitAssurances;
    /**
     * The row last tapped and checked; it is null after its row is unchecked, and bt_choisir_prime
     * refuses to go on while it is null.
     */
    public Abi primeSelected;
    /**
     * Strings copied from the fee response ("mtttc" and "frais"); mtTotal is sent as the transfer
     * amount and both are passed to the success screen.
     */
    public String mtTotal, frais;
    /**
     * The PIN dialog; it is dismissed as soon as the transfer request returns a response, and
     * stays open on a wrong PIN so the user can try again.
     */
    public AlertDialog alertDialogPaie;


    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so one must
     * exist.
     */
    public AssuranceAbiFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_assurance_abi, container, false);
        btn_validAssur = view.findViewById(R.id.btn_validAssur);
        et_pays = view.findViewById(R.id.et_pays);
        et_num_mobile = view.findViewById(R.id.et_num_mobile);
        radioGroup = view.findViewById(R.id.radioGroup);
        rb_vie = view.findViewById(R.id.rb_vie);
        rb_sante = view.findViewById(R.id.rb_sante);
        rb_iard = view.findViewById(R.id.rb_iard);
        chk_fav = view.findViewById(R.id.chk_fav);
        tv_valQtc = view.findViewById(R.id.tv_valQtc);
        tv_valPrdt = view.findViewById(R.id.tv_valPrdt);
        tv_codePrdt = view.findViewById(R.id.tv_codePrdt);
        textView2 = view.findViewById(R.id.textView2);
        textView3 = view.findViewById(R.id.textView3);
        ibBack = view.findViewById(R.id.ibBack);
        bt_choisir_prime = view.findViewById(R.id.bt_choisir_prime);
        recyclerView = view.findViewById(R.id.recycler_view);

        int bottomOffsetDp = (int) getResources().getDimension(R.dimen.bottom_offset_dp);
        RecyclerView.ItemDecoration bottomOffsetDecoration = new Utils.BottomOffsetDecoration(bottomOffsetDp);

        // The premium list scrolls vertically; rows come from PrimeAbiAdapter once a premium
        // request succeeds.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Row taps arrive through RecyclerTouchListener with the adapter position. The handler
        // records that premium as primeSelected and then drives the row checkbox's own listener,
        // so the select and clear logic lives in one place.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                CheckBox checkBox_select= view.findViewById(R.id.checkBox_select);
                primeSelected = primes.get(position);

                // The listener is set again on each tap of that row view. It keeps at most one
                // premium selected: tapping the selected row clears it and nulls primeSelected;
                // tapping another row clears every flag first and then sets this one. For rows A
                // and B, tapping A selects A, tapping B clears A and selects B, and tapping B
                // again leaves none selected.
                checkBox_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (primeSelected.isSelected){
                            primeSelected.isSelected = false;
                            primeSelected = null;
                        }else{
                            for (Abi prime: primes){
                                prime.isSelected = false;
                            }
                            primeSelected.isSelected = true;
                        }
                        // Checkbox states are redrawn from isSelected, so the adapter must rebind
                        // all rows after the flags change.
                        serviceAdapter.notifyDataSetChanged();
                    }
                });

                // callOnClick runs only the listener just set, without the checkbox's own toggle,
                // so the shown state comes from isSelected through the rebind.
                checkBox_select.callOnClick();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // One listener serves four views and branches on the clicked view id.
        btn_validAssur.setOnClickListener(mEventListener);
        bt_choisir_prime.setOnClickListener(mEventListener);
        et_pays.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            String num = bundle.getString("num");
            String nom = bundle.getString("nom");
            String ss = bundle.getString("ss");
        }

        // Only the VIE and IARD ids change rbvalue; checking any other button leaves the previous
        // value in place.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                if (radioButton != null) {
                    if (checkedId == R.id.rb_vie){
                        rbvalue = "VIE";
                    }
                    if (checkedId == R.id.rb_iard){
                        rbvalue = "IARD";
                    }
                }
            }
        });


        // Checking rb_vie after the listener is attached already sets rbvalue through it; the
        // direct assignment keeps it "VIE" either way, so the request branch never compares a
        // null.
        chk_fav.setVisibility(View.GONE);
        rb_vie.setChecked(true);
        rbvalue = "VIE";
        return view;
    }

    /**
     * Switching on R.id values triggers a lint warning because resource ids are not always
     * compile-time constants; the annotation silences it.
     */
    @SuppressLint("NonConstantResourceId")
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View view) {
            // A new list on each click, filled only with the fields the chosen branch needs to
            // validate.
            ArrayList<EditText> fields = new ArrayList<>();
            switch (view.getId()) {
                case R.id.btn_validAssur:
                    // A request runs only while the button still reads "DEMANDER PRIME" and the
                    // country and number fields pass Utils.isformValid; after a successful
                    // response the button is hidden, so it cannot fire again.
                    if (rbvalue.equals("VIE") && btn_validAssur.getText().equals("DEMANDER PRIME")){

                        fields.add(et_pays);
                        fields.add(et_num_mobile);
                        if (Utils.isformValid(fields)){
                            getPrimesVie();
                        }

                    }else{
                        // The IARD branch checks the same two fields and differs only in which
                        // request it sends.
                        if (rbvalue.equals("IARD") && btn_validAssur.getText().equals("DEMANDER PRIME")){
                            fields.add(et_pays);
                            fields.add(et_num_mobile);
                            if (Utils.isformValid(fields)){
                                getPrimesIard();
                            }
                        }

                    }

                    break;
                case R.id.ibBack:
                    getParentFragmentManager().popBackStack();
                    break;
                case R.id.et_pays:
                    openDialogPays(view);
                    break;
                // Needs a selected premium; its montant_total, the current sub-service id and the
                // client id from Utils are sent to fetch fees.
                case R.id.bt_choisir_prime:

                    if (primeSelected != null){
                        rechargerCard(primeSelected.montant_total, Utils.sous_service.Id_sous_service, Utils.user_data.client_id);
                    }else{
                        Toast.makeText(getContext(), "Veuillez selectionner une prime", Toast.LENGTH_LONG).show();
                    }


                    break;
            }
        }
    };


    /**
     * Sends the full number, dialling code then typed digits, for example "225" and "0700000000"
     * giving "2250700000000", to fetch VIE premiums. The progress dialog is shown before the call
     * and closed in every callback branch.
     */
    public void getPrimesVie() {

        String mobile = indicatif+et_num_mobile.getText().toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        if (getActivity()!=null){
            ((MainActivity)getActivity()).progressDialog.show();
        }else if (getContext()!=null){
            ((MainActivity)getContext()).progressDialog.show();
        }
        Utils.api_call(getContext(), "http://apis.paygate.example/ussdMTN/index.php/ws/ABI/GetPrimesVie", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    primes = new ArrayList<>();
                    Log.i("ABI", "AssuranceDetResult: " + result);
                    // A code of 1 reveals the list, its header and the select button, hides the
                    // request button and builds one Abi per entry. Any other code only shows a
                    // toast. The progress dialog is closed in both cases.
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        recyclerView.setVisibility(View.VISIBLE);
                        bt_choisir_prime.setVisibility(View.VISIBLE);
                        textView2.setVisibility(View.VISIBLE);
                        textView3.setVisibility(View.VISIBLE);
                        btn_validAssur.setVisibility(View.GONE);

                        // Reads data.vie; a missing key throws JSONException, which is handled by
                        // the catch below.
                        JSONArray array = json.getJSONObject("data").getJSONArray("vie");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject prime = array.getJSONObject(i);
                            Abi produit = new Abi(prime);
                            // Each premium is tagged "VIE"; this tag is sent later as type_produit
                            // when the payment is recorded.
                            produit.type_prime = "VIE";
                            primes.add(produit);
                        }

                        textView2.setText("Primes VIE de ");
                        // The header names the insured person of the first premium.
                        textView3.setText(primes.get(0).nom_assu);

                        // A new adapter is built on each response, so earlier selections do not
                        // carry over.
                        serviceAdapter = new PrimeAbiAdapter(primes, rbvalue);
                        recyclerView.setAdapter(serviceAdapter);

                    } else {
                        Toast.makeText(getContext(), "Vous n'avez pas de primes pour le moment", Toast.LENGTH_LONG).show();
                    }
                    if (getActivity()!=null){
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }else if (getContext()!=null){
                        ((MainActivity)getContext()).progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON, or lacks expected keys, shows a connection
                    // error and closes the progress dialog.
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    if (getActivity()!=null){
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }else if (getContext()!=null){
                        ((MainActivity)getContext()).progressDialog.dismiss();
                    }
                }
            }
            // A failed request only closes the progress dialog, with no message to the user.
            @Override
            public void OnError(String error) {
                if (getActivity()!=null){
                    ((MainActivity)getActivity()).progressDialog.dismiss();
                }else if (getContext()!=null){
                    ((MainActivity)getContext()).progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Works the same way as getPrimesVie, but reads data.iard, tags each premium "IARD" and uses
     * the IARD header text.
     */
    public void getPrimesIard() {

        String mobile = indicatif+et_num_mobile.getText().toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);

        if (getActivity()!=null){
            ((MainActivity)getActivity()).progressDialog.show();
        }else if (getContext()!=null){
            ((MainActivity)getContext()).progressDialog.show();
        }
        Utils.api_call(getContext(), "http://apis.paygate.example/ussdMTN/index.php/ws/ABI/GetPrimesIard", 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    primes = new ArrayList<>();
                    Log.i("ABI", "AssuranceDetResult: " + result);
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        recyclerView.setVisibility(View.VISIBLE);
                        bt_choisir_prime.setVisibility(View.VISIBLE);
                        textView2.setVisibility(View.VISIBLE);
                        textView3.setVisibility(View.VISIBLE);
                        btn_validAssur.setVisibility(View.GONE);

                        JSONArray array = json.getJSONObject("data").getJSONArray("iard");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject prime = array.getJSONObject(i);
                            Abi produit = new Abi(prime);
                            produit.type_prime = "IARD";
                            primes.add(produit);
                        }

                        textView2.setText("Primes IARD de ");
                        textView3.setText(primes.get(0).nom_assu);

                        serviceAdapter = new PrimeAbiAdapter(primes, rbvalue);
                        recyclerView.setAdapter(serviceAdapter);

                    } else {
                        Toast.makeText(getContext(), "Vous n'avez pas de primes pour le moment", Toast.LENGTH_LONG).show();
                    }
                    if (getActivity()!=null){
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }else if (getContext()!=null){
                        ((MainActivity)getContext()).progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    if (getActivity()!=null){
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }else if (getContext()!=null){
                        ((MainActivity)getContext()).progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void OnError(String error) {
                if (getActivity()!=null){
                    ((MainActivity)getActivity()).progressDialog.dismiss();
                }else if (getContext()!=null){
                    ((MainActivity)getContext()).progressDialog.dismiss();
                }
            }
        });
    }


    /**
     * Sends the amount, sub-service id and client id to get the fees. When status is true it keeps
     * mtttc and frais in fields and opens a recap dialog whose pay button leads to openPin.
     * Otherwise it shows the server message.
     */
    public void rechargerCard(String montant, String ss_svces, String id_client) {

        Context mContext = getContext();
        HashMap<String, String> params = new HashMap<>();
        params.put("mt", montant);
        params.put("ss_svces", ss_svces);
        params.put("id_client", id_client);

        Log.i("RechargementFragment", "rechargerCard: " + params);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }

        Utils.api_call(getContext(), "https://transport.svc-api.example/ws_v2/BFree/GetFeesDev", 1, params, new Utils.ResponseCallback() {
            @SuppressLint("NewApi")
            @Override
            public void OnSuccess(String result) {
                try {
                    Log.i("RechargementFragment", "result rechargerCard: " + result);
                    JSONObject json = new JSONObject(result);

                    if (json.getBoolean("status")) {

                        // These fields keep the server strings; the transfer later sends this
                        // mtTotal, not the local sum computed below.
                        mtTotal = json.getJSONObject("data").getString("mtttc");
                        frais = json.getJSONObject("data").getString("frais");

                        View viewModale = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recap_assur, null);
                        TextView tv_recapNumP = viewModale.findViewById(R.id.tv_recapNumP);
                        TextView tv_nomRecapPrdt = viewModale.findViewById(R.id.tv_nomRecapPrdt);
                        TextView tv_text3 = viewModale.findViewById(R.id.tv_text3);
                        TextView tv_nomRecapQtce = viewModale.findViewById(R.id.tv_nomRecapQtce);
                        TextView tv_recapMt = viewModale.findViewById(R.id.tv_recapMt);
                        TextView tv_resultFrais = viewModale.findViewById(R.id.tv_resultFrais);
                        TextView tv_resultMtTotal = viewModale.findViewById(R.id.tv_resultMtTotal);
                        Button btn_Recap_payer = viewModale.findViewById(R.id.btn_Recap_payer);
                        Button btn_refuser = viewModale.findViewById(R.id.btn_refuser);
                        LinearLayout ln_code = viewModale.findViewById(R.id.ln_code);

                        AlertDialog.Builder messageBoxForm = new AlertDialog.Builder(mContext);
                        messageBoxForm.setView(viewModale);
                        // The code section of the shared recap layout is hidden for this flow.
                        ln_code.setVisibility(View.GONE);
                        btn_Recap_payer.setText("PAYER");

                        tv_recapNumP.setText(primeSelected.numepoli);
                        tv_nomRecapPrdt.setText(primeSelected.libecate);
                        tv_text3.setText("Assuré :");
                        tv_nomRecapQtce.setText(primeSelected.codeassu+" - "+primeSelected.nom_assu);
                        tv_recapMt.setText(primeSelected.montant_total+" F CFA");
                        tv_resultFrais.setText(frais);
                        // The local Double shadows the field within this callback. For example, a
                        // montant_total of "5000" and a frais of "100" give 5100.0, shown as
                        // "5100.0".
                        Double mtTotal = Double.parseDouble(primeSelected.montant_total)+Double.parseDouble(frais);
                        tv_resultMtTotal.setText(mtTotal+"");

                        // Storing the recap in alertDialog replaces the reference to the country
                        // dialog, so openPin's alertDialog.dismiss() closes this recap.
                        alertDialog = messageBoxForm.create();
                        alertDialog.setCancelable(true);
                        alertDialog.show();


                        btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<EditText> fields = new ArrayList<>();

                                // The list is empty, so this check covers no input field.
                                if (Utils.isformValid(fields)) {
                                    /**
                                     * lancer la modale de pin et faire un rechargement
                                     */
                                    openPin(getContext(), primeSelected.montant_total, primeSelected.numepoli, AssuranceAbiFragment.this.mtTotal, frais);
                                }
                            }
                        });

                        btn_refuser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                    } else {
                        // When status is false, the server's message is shown and no dialog opens.
                        Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                    }

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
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
            public void OnError(String error) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
            }

        });
    }



    /**
     * Opens a picker listing two countries, each a ProduitAssurance whose id is the dialling code
     * and whose nom is the label. Picking one writes the label into et_pays, stores the code in
     * indicatif and closes the dialog. The list and its RecyclerView are built anew each time, so
     * touch listeners do not pile up.
     */
    private void openDialogPays(View v){
        Context mContext = getContext();
        View viewModale = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_liste_ville, null);
        SearchView sv_ville = viewModale.findViewById(R.id.sv_ville);
        rv_ville = viewModale.findViewById(R.id.rv_ville);
        ImageView btn_cnl = viewModale.findViewById(R.id.btn_cnl);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rv_ville.setLayoutManager(mLayoutManager);
        rv_ville.setItemAnimator(new DefaultItemAnimator());
        // The search box is hidden because the list has only two fixed entries.
        sv_ville.setVisibility(View.GONE);


        ProduitAssurance p1 = new ProduitAssurance("225", "Côte d'Ivoire (+225)");
        ProduitAssurance p2 = new ProduitAssurance("228", "Togo (+228)");

        produitAssurances = new ArrayList<>();
        produitAssurances.add(p1);
        produitAssurances.add(p2);

        PrdtAdapter srPays = new PrdtAdapter(produitAssurances);
        rv_ville.setAdapter(srPays);

        rv_ville.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_ville, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                ProduitAssurance p = produitAssurances.get(position);
                et_pays.setText(p.nom);
                indicatif = p.id;
                alertDialog.dismiss();
            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        // The dialog must be stored in alertDialog before any row can be tapped, since the row
        // handler dismisses it through that field.
        AlertDialog.Builder messageBoxForm = new AlertDialog.Builder(mContext);
        messageBoxForm.setView(viewModale);

        alertDialog = messageBoxForm.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        btn_cnl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows a six-digit PIN pad. A complete PIN equal to Utils.getUser_mdp() sends the transfer.
     * If the transfer reports success 1, its data string becomes the reference for
     * geDemandIardtVie. A wrong PIN shows a toast and leaves the pad open.
     */
    private void openPin(Context context, String ttc, String num_police, String mtTotal, String frais) {
        LayoutInflater li = LayoutInflater.from(getActivity());

        View viewModale = li.inflate(R.layout.dialog_pin, null);

        IndicatorDots indicatorDots = viewModale.findViewById(R.id.indicator_dotsD);
        final PinLockView pinLockView = viewModale.findViewById(R.id.pin_lock_viewD);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(viewModale);
        alertDialogPaie = alertDialogBuilder.create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();

        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLength(6);

        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                Log.d("Utils", "lock code entered");
                // The pad is cleared before the check, so a failed attempt starts again from
                // empty.
                pinLockView.resetPinLockView();
                try {
                    if (pin.equals(Utils.getUser_mdp())) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.show();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.show();
                        }

                        // transaction_montant is the server total from the fee call, not the
                        // premium amount, and trans_details carries the policy number. The
                        // receiver contact comes from the current sub-service.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("transaction_montant", mtTotal);
                        params.put("transaction_frais", frais);
                        params.put("sous_service_id", Utils.sous_service.Id_sous_service); //sous_service
                        params.put("trans_type", "C");
                        params.put("id_client", Utils.user_data.client_id);
                        params.put("trans_type_recepteur", "F");
                        params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                        params.put("trans_dss_id", "");
                        params.put("trans_details", num_police);
                        params.put("client_contact", Utils.user_data.client_contact);


                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.show();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.show();
                        }

                        Utils.api_call(getContext(), "https://internal.svc-api.example/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {
                            @SuppressLint({"NewApi", "SetTextI18n"})
                            @Override
                            public void OnSuccess(String result) {
                                // The PIN dialog closes on any response, before parsing; on a
                                // failed request it stays open.
                                try {
                                    //Fermeture de la modale de paiement
                                    alertDialogPaie.dismiss();
                                    Log.e("ALLianz", "resultAllianz: " + result);
                                    JSONObject json = new JSONObject(result);
                                    if (json.getInt("success") == 1) {
                                        final String data = json.getString("data");
                                        // ttc, the premium's own amount, becomes montant_total for
                                        // the payment record, and the transfer's data string
                                        // becomes its reference.
                                        geDemandIardtVie(primeSelected.numepoli, primeSelected.teleassu, primeSelected.type_prime, Utils.user_data.client_contact, primeSelected.nb_periode_a_payer, ttc, frais, data, primeSelected);

                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                    } else {
                                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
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
                            public void OnError(String error) {
                                if (getActivity()!=null){
                                    ((MainActivity)getActivity()).progressDialog.dismiss();
                                }else if (getContext()!=null){
                                    ((MainActivity)getContext()).progressDialog.dismiss();
                                }
                            }
                        });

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
            public void onPinChange() {

            }
        });
        // Closes the recap dialog once the PIN pad is up, so only the PIN pad stays on screen.
        alertDialog.dismiss();
    }

    /**
     * Records the paid premium by sending policy, beneficiary phone, product type, payer contact,
     * amount, months, fees, transfer reference and the premium's codeinte, numequit and numeaven
     * as query values with an empty body map. Success needs both status true and code 1 and leads
     * to SuccessActivityFragment. Any other reply leads to CancelFragment with the server's msg.
     */
    private void geDemandIardtVie(String nompolice, String tel_beneficiaire, String type_produit, String mobile_transaction, String nb_mois, String montant_total, String frais, String ref, Abi prime) {
        HashMap<String, String> params = new HashMap<>();

        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }


        String link = "http://apis.paygate.example/ussdMTN/index.php/ws/ABI/Ipn?numero_police=" + nompolice + "&mobile_bene=" + tel_beneficiaire + "&type_produit=" + type_produit + "&mobile_trans=" + mobile_transaction
                + "&montant_total=" + montant_total + "&nb_mois=" + nb_mois + "&frais=" + frais + "&reference=" + ref + "&pays=ci&codeinte=" + prime.codeinte +"&numequit="+prime.numequit+"&numeaven="+prime.numeaven;

        Utils.api_call(getContext(), link, 1, params, new Utils.ResponseCallback() {
            @SuppressLint("NewApi")
            @Override
            public void OnSuccess(String result) {
                try {
                    Log.i("AssuranceDet", "AssuranceDetIardResult: " + result);
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status") && json.getInt("code") == 1) {
                        Fragment succes = new SuccessActivityFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isService", true);
                        // montant is the premium amount, while mtTotal below is the fee-inclusive
                        // total from rechargerCard, so the success screen gets both.
                        bundle.putString("service", Utils.sous_service.Lib_sous_service);
                        bundle.putString("montant", montant_total);
                        bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                        bundle.putString("devise", "XOF");
                        bundle.putString("type_operation", "Paiement de police");
                        bundle.putString("valeur_operation", "Numéro de police"+nompolice);

                        bundle.putString("mtTotal", mtTotal);
                        bundle.putString("frais", frais);

                        alertDialog.dismiss();
                        succes.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, succes, ((MainActivity) getContext()), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                        // Resets the type to VIE and so to rbvalue "VIE" for the next request.
                        rb_vie.setChecked(true);

                        Log.i("AssuranceDet", "json: " + json);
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

                        // The cancel screen shows the server's msg; a missing msg key throws
                        // JSONException and lands in the catch.
                        Fragment cancel = new CancelFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", json.getString("msg"));
                        alertDialog.dismiss();
                        cancel.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, cancel, ((MainActivity) getContext()), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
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

            // This call runs only after the transfer reported success, so a failure here means
            // money moved without a payment record; the message says so. getContext is checked
            // because the fragment may already be detached.
            @Override
            public void OnError(String error) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
                }
            }
        });
    }



}
