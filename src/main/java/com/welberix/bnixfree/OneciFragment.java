/*
 * Collects an applicant's identity details and an amount, then charges the user for a stamp called
 * "timbre ONECI" and registers the applicant's details against that payment. Tapping the pay
 * button validates the form and opens a recap dialog. Confirming there checks the balances and
 * opens a six-digit PIN dialog. A correct PIN posts a transfer to the server, and the reference it
 * returns is passed to setOneciDetails. That second request then moves the screen to a success or
 * a cancel fragment. The progress dialog, the user data and the selected sub-service all come from
 * the host MainActivity and static Utils fields, which must be set before this screen runs.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are bound in onCreateView, and the click listeners read them later. Every
 * listener therefore assumes the view has been created and the host is a MainActivity, because
 * they cast it to get progressDialog and to switch fragments.
 */
public class OneciFragment extends Fragment {

    /**
     * Host activity, kept from onAttach so the back button can reach its support fragment manager.
     */
    public FragmentActivity myContext;
    public Button bt_payer;
    public RadioGroup radioGroup;
    public AutoCompleteTextView et_nom, et_prenoms, et_date_naiss, et_lieu_naiss, et_phone, et_nom_mere, et_prenoms_mere;
    public EditText et_montant;
    public CheckBox chk_fav;
    public ImageButton ibBack;
    /**
     * alertDialog holds the recap dialog and alertDialogPaie holds the PIN dialog. Callbacks that
     * run after the network call dismiss them through these fields.
     */
    public AlertDialog alertDialog,alertDialogPaie;

    @Override
    public void onAttach(Context context) {
        // This cast throws ClassCastException if the fragment is attached to anything other than a
        // FragmentActivity.
        myContext = (FragmentActivity)context;
        super.onAttach(context);
    }

    /**
     * One listener serves both the back button and the pay button, and it branches on the view id.
     * Any other id falls through and does nothing.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener()
    {
        public void onClick(View arg0) {

            switch (arg0.getId()) {
                case R.id.ibBack:
                    // Pops this fragment off the back stack right away instead of scheduling the
                    // pop. The form and any text typed into it are lost.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                case R.id.bt_payer:
                    // Lists every field that must pass Utils.isformValid. The recap dialog only
                    // opens when that call returns true; otherwise the click does nothing more
                    // here.
                    ArrayList<EditText> field = new ArrayList<>();
                    field.add(et_nom);
                    field.add(et_prenoms);
                    field.add(et_phone);
                    field.add(et_date_naiss);
                    field.add(et_lieu_naiss);
                    field.add(et_nom_mere);
                    field.add(et_prenoms_mere);
                    field.add(et_montant);

                    if (Utils.isformValid(field)){

                        Context context = getContext();
                        // The amount is captured once as text. The recap, the balance check and
                        // the transfer payload all reuse this same string, so edits made after
                        // this point are not seen.
                        final String montant = et_montant.getText().toString();
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                       // The recap layout is shared with other screens. The three label texts
                       // below relabel its rows for this form, and the code section is hidden.
                       final View view = inflater .inflate(R.layout.dialog_recap_oneci, null);
                        TextView tv_recapNumP  = view.findViewById(R.id.tv_recapNumP);
                        TextView tv_nomRecapPrdt = view.findViewById(R.id.tv_nomRecapPrdt);
                        TextView tv_nomRecapQtce = view.findViewById(R.id.tv_nomRecapQtce);
                        TextView tv_recapMt = view.findViewById(R.id.tv_recapMt);
                        TextView tv_nomRec = view.findViewById(R.id.tv_nomRec);
                        TextView tv_numRec = view.findViewById(R.id.tv_numRec);
                        TextView tv_text1 = view.findViewById(R.id.tv_text1);
                        TextView tv_text2 = view.findViewById(R.id.tv_text2);
                        TextView tv_text3 = view.findViewById(R.id.tv_text3);
                        TextView tv_resultFrais = view.findViewById(R.id.tv_resultFrais);
                        TextView tv_resultMtTotal = view.findViewById(R.id.tv_resultMtTotal);
                        Button btn_Recap_payer = view.findViewById(R.id.btn_Recap_payer);
                        Button btn_refuser = view.findViewById(R.id.btn_refuser);
                        LinearLayout  ln_code = view.findViewById(R.id.ln_code);


                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(view);
                        tv_text1.setText("Nom & prénoms:");
                        tv_text2.setText("Date & Lieu naissance:");
                        tv_text3.setText("Nom & prénoms mère:");
                        btn_Recap_payer.setText("PAYER");
                        ln_code.setVisibility(View.GONE);
                        // Each recap row joins two fields with one space, for example a last name
                        // and first names, or a birth date and a birthplace.
                        tv_recapNumP.setText(String.format("%s %s", et_nom.getText().toString(), et_prenoms.getText().toString()));
                        tv_nomRecapPrdt.setText(String.format("%s %s", et_date_naiss.getText().toString(),et_lieu_naiss.getText().toString()));
                        tv_nomRecapQtce.setText(String.format("%s %s", et_nom_mere.getText().toString(), et_prenoms_mere.getText().toString()));
                        tv_recapMt.setText(String.valueOf(montant));
                        // The recipient rows show the logged-in user's own name and contact, taken
                        // from Utils.user_data.
                        tv_nomRec.setText(String.format("%s %s", Utils.user_data.client_name,Utils.user_data.client_prenom));
                        tv_numRec.setText(Utils.user_data.client_contact);
                        // No fee is charged, so the total is the amount itself. Passing "5000"
                        // through parseDouble makes the total read "5000.0".
                        tv_resultFrais.setText("0");
                        Double mtTotal = Double.parseDouble(montant);
                        tv_resultMtTotal.setText(String.valueOf(mtTotal));

                        alertDialog = builder.create();
                        alertDialog.setCancelable(true);
                        alertDialog.show();

                        // The pay button checks the balances, opens the PIN dialog if the balance
                        // allows, and then always closes the recap dialog.
                        btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The payment may go ahead when either the main balance or the
                                // bonus balance alone covers the amount. For example, a main
                                // balance of "3000" and a bonus of "6000" against "5000" pass
                                // through the bonus test. Integer.parseInt is used here, so an
                                // amount with decimals, such as "5000.5", throws
                                // NumberFormatException.
                                if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(montant) || Integer.parseInt(Utils.actu_solde_bonus) >= Integer.parseInt(montant)){

                                    Context context = getContext();

                                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                                    View view = inflater .inflate(R.layout.dialog_pin, null);
                                    IndicatorDots indicatorDots = view.findViewById(R.id.indicator_dotsD);
                                    PinLockView pinLockView = view.findViewById(R.id.pin_lock_viewD);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setView(view);
                                    alertDialogPaie = builder.create();
                                    alertDialogPaie.setCancelable(true);
                                    alertDialogPaie.show();

                                    pinLockView.attachIndicatorDots(indicatorDots);
                                    // With a length of six, onComplete fires once the sixth digit
                                    // is entered.
                                    pinLockView.setPinLength(6);

                                    pinLockView.setPinLockListener(new PinLockListener() {
                                        @Override
                                        public void onComplete(String pin) {
                                            Log.d("Utils", "lock code entered");
                                            // The PIN view is cleared before the comparison, so
                                            // every attempt, right or wrong, starts from an empty
                                            // entry.
                                            pinLockView.resetPinLockView();

                                            try {

                                                // The whole six-digit entry is compared with the
                                                // value returned by Utils.getUser_mdp(). A mismatch
                                                // only shows a toast and leaves the PIN dialog open
                                                // for another try.
                                                if(pin.equals(Utils.getUser_mdp())){

                                                    // A MainActivity host is expected. The activity is
                                                    // tried first and the context is the fallback, and
                                                    // the same pattern is used for every show and
                                                    // dismiss below.
                                                    if (getActivity() != null) {
                                                        ((MainActivity) getActivity()).progressDialog.show();
                                                    } else if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.show();
                                                    }

                                                    final HashMap<String, String> map = new HashMap<>();
                                                    // The amount is sent as the text of a double, so
                                                    // "5000" goes out as "5000.0". The fee field is
                                                    // fixed at "0".
                                                    String mtTotal = String.valueOf(Double.parseDouble(montant));
                                                    map.put("transaction_montant", mtTotal);
                                                    map.put("transaction_frais","0");
                                                    // The sub-service id and the receiver contact come
                                                    // from Utils.sous_service, which must already hold
                                                    // the selected service. The type codes "C" and "F"
                                                    // are fixed values expected by the server.
                                                    map.put("sous_service_id", Utils.sous_service.Id_sous_service);
                                                    map.put("trans_type", "C");
                                                    map.put("id_client", Utils.user_data.client_id);
                                                    map.put("trans_type_recepteur","F");
                                                    map.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                                                    map.put("trans_dss_id", "");
                                                    // The transfer details carry the applicant's last
                                                    // name and first names joined by one space, as in
                                                    // the recap.
                                                    map.put("trans_details", String.format("%s %s", OneciFragment.this.et_nom.getText().toString(), OneciFragment.this.et_prenoms.getText().toString()));
                                                    map.put("client_contact", Utils.user_data.client_contact);
                                                    if (getActivity() != null) {
                                                        ((MainActivity) getActivity()).progressDialog.show();
                                                    } else if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.show();
                                                    }

                                                    // The transfer request is sent. Its reply decides
                                                    // whether the applicant details are registered
                                                    // afterwards.
                                                    Utils.api_call(getContext(), "https://api.gateway.example/v4-003/transfert.php", 1, map, new Utils.ResponseCallback() {
                                                        @Override
                                                        public void OnSuccess(String resultPaiement) {
                                                            try {
                                                                // The PIN dialog is closed on every reply that
                                                                // arrives, before the JSON is parsed.
                                                                alertDialogPaie.dismiss();
                                                                Log.e("TranspRech", "resultPaiement: " + resultPaiement);
                                                                JSONObject jsonObject1 = new JSONObject(resultPaiement);
                                                                // This endpoint reports success as the integer 1 in
                                                                // "success", not as a boolean.
                                                                if (jsonObject1.getInt("success") == 1) {
                                                                    if (getActivity() != null) {
                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                    } else if (getContext() != null) {
                                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                                    }
                                                                    // The "data" value returned by the transfer is the
                                                                    // reference that setOneciDetails sends as
                                                                    // trans_reference. The form fields are read again at
                                                                    // this moment, not taken from the recap.
                                                                    String contact_oneci = jsonObject1.getString("data");
                                                                    setOneciDetails(contact_oneci, et_nom.getText().toString(), et_prenoms.getText().toString(), et_date_naiss.getText().toString(),
                                                                            et_lieu_naiss.getText().toString(), et_phone.getText().toString(), et_nom_mere.getText().toString(), et_prenoms_mere.getText().toString(), mtTotal);

                                                                } else {
                                                                    // When the server refuses, its "msg" is shown and
                                                                    // the progress dialog is closed. No details are
                                                                    // registered.
                                                                    Toast.makeText(getContext(), jsonObject1.getString("msg"), Toast.LENGTH_LONG).show();
                                                                    if (getActivity() != null) {
                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                    } else if (getContext() != null) {
                                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                                    }
                                                                }
                                                            } catch (JSONException e) {
                                                                // A reply that is not valid JSON, or lacks
                                                                // "success", "data" or "msg", ends up here with a
                                                                // generic connection message.
                                                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                e.printStackTrace();
                                                                if (getActivity() != null) {
                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                } else if (getContext() != null) {
                                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                                }
                                                            }
                                                        }

                                                        // On a transport error the progress dialog closes
                                                        // and the PIN dialog stays open, with no message to
                                                        // the user.
                                                        @Override
                                                        public void OnError(String message) {
                                                            if (getActivity() != null) {
                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                            } else if (getContext() != null) {
                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                            }
                                                        }
                                                    });
                                                }else{
                                                    Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                                }
                                            }catch(Exception e){
                                                // Any exception thrown while handling the PIN,
                                                // including a cast failure or a parse failure, is
                                                // printed and then dropped.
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



                                }else {
                                    Toast.makeText(getContext(),"Votre solde est insuffisant",Toast.LENGTH_LONG).show();
                                }

                                // The recap dialog is closed whatever the balance outcome, so
                                // after a failed check the user is back on the form.
                                alertDialog.dismiss();

                            }
                        });

                        // Refusing only closes the recap dialog. Nothing is sent and the form
                        // keeps its values.
                        btn_refuser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                    break;
            }
        }

    };

    /**
     * Fragments are recreated by the framework through this no-argument constructor, so any setup
     * has to happen in the lifecycle methods.
     */
    public OneciFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container. The fragment manager adds it
        // itself.
        View view = inflater.inflate(R.layout.fragment_oneci, container, false);

        bt_payer = view.findViewById(R.id.bt_payer);
        radioGroup = view.findViewById(R.id.radioGroup);
        et_nom = view.findViewById(R.id.et_nom);
        et_prenoms = view.findViewById(R.id.et_prenoms);
        et_date_naiss = view.findViewById(R.id.et_date_naiss);
        et_lieu_naiss = view.findViewById(R.id.et_lieu_naiss);
        et_phone = view.findViewById(R.id.et_phone);
        et_nom_mere = view.findViewById(R.id.et_nom_mere);
        et_prenoms_mere = view.findViewById(R.id.et_prenoms_mere);
        et_montant = view.findViewById(R.id.et_montant);
        chk_fav = view.findViewById(R.id.chk_fav);
        ibBack = view.findViewById(R.id.ibBack);

        bt_payer.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);
        // Switching to rb_moi fills the five identity fields from Utils.user_data. Switching to
        // rb_autre clears the same five fields. The mother's names and the amount are never
        // touched by this switch.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(RadioGroup radioGroup, int i) {
                 // The null check skips the case where the group reports an id it does not
                 // contain, such as -1 when the selection is cleared.
                 RadioButton rb_checked = radioGroup.findViewById(i);
                 if (rb_checked != null ){
                     if(i== R.id.rb_moi){
                         OneciFragment.this.et_nom.setText(String.format("%s", Utils.user_data.client_name));
                         OneciFragment.this.et_prenoms.setText(String.format("%s", Utils.user_data.client_prenom));
                         OneciFragment.this.et_phone.setText(Utils.user_data.client_contact);
                         OneciFragment.this.et_date_naiss.setText(Utils.user_data.client_birthday);
                         OneciFragment.this.et_lieu_naiss.setText(Utils.user_data.client_lieu_naiss);
                     }
                     if(i== R.id.rb_autre){
                         OneciFragment.this.et_nom.setText("");
                         OneciFragment.this.et_prenoms.setText("");
                         OneciFragment.this.et_phone.setText("");
                         OneciFragment.this.et_date_naiss.setText("");
                         OneciFragment.this.et_lieu_naiss.setText("");
                     }
                 }
             }
         });

        // The form starts prefilled with the user's own details, the same values rb_moi writes.
        et_nom.setText(String.format("%s", Utils.user_data.client_name));
        et_prenoms.setText(String.format("%s", Utils.user_data.client_prenom));
        et_phone.setText(Utils.user_data.client_contact);
        et_date_naiss.setText(Utils.user_data.client_birthday);
        et_lieu_naiss.setText(Utils.user_data.client_lieu_naiss);

        // The favourite checkbox is hidden and its click listener does nothing.
        chk_fav.setVisibility(View.GONE);
        chk_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // myCalendar must exist before the date listener and the picker read it. It starts at the
        // current moment.
        myCalendar = Calendar.getInstance();

        // date picker dialog
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // DatePicker gives a zero-based month, the same convention as Calendar.MONTH, so
                // the value is stored as given.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String formatDate = "dd/MM/yyyy";
                // The date is formatted as dd/MM/yyyy, so 5 March 1990 becomes "05/03/1990". This
                // text is what gets sent as the birth date.
                SimpleDateFormat sdf = new SimpleDateFormat(formatDate, Locale.FRANCE);
                et_date_naiss.setText(sdf.format(myCalendar.getTime()));
            }
        };

        et_date_naiss.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The picker opens on myCalendar, which is today the first time and the last
                // picked date afterwards.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_MinWidth, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Date de naissance");

                Calendar c = Calendar.getInstance();
                // The latest date that can be picked is sixteen years before today, and the
                // earliest is two hundred years before. If today is 10 June of year Y, the latest
                // choice is 10 June of Y minus 16.
                c.add(Calendar.YEAR, -16);
                Calendar minDate = Calendar.getInstance();
                minDate.add(Calendar.YEAR, -200);
                datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                // The dialog window background is made transparent.
                datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                datePickerDialog.show();

            }
        });

        return view;
    }

    /**
     * This field is assigned in onCreateView and read by the date listener and the picker.
     */
    public Calendar myCalendar;

    /**
     * Registers the applicant against a transfer that has already succeeded, keyed by its
     * reference. The amount is not sent in the request; it is only passed on to the success
     * screen. The progress dialog shown here is closed on every reply path.
     */
    public void setOneciDetails(String ref,final String nom_demandeur, final String prenom_demandeur, final String date_naiss_demandeur, final String lieu_naiss_demandeur, String telephone,
                                final String nom_mere, final String prenoms_mere, final String montant){
        try {
            HashMap<String, String> map = new HashMap<>();

            map.put("trans_reference", ref);
            map.put("nom_demandeur", nom_demandeur);
            map.put("prenom_demandeur", prenom_demandeur);
            map.put("date_naiss_demandeur", date_naiss_demandeur);
            map.put("lieu_naiss_demandeur", lieu_naiss_demandeur);
            map.put("telephone_demandeur", telephone);
            map.put("nom_mere", nom_mere);
            map.put("prenoms_mere", prenoms_mere);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            // Unlike the transfer, this endpoint reports its outcome as a boolean in "status".
            Utils.api_call(getContext(), "https://api.gateway.example/v4-003/set_oneci.php", 1, map, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {

                        Log.i("ImpotsFragment", "result SetEnrolled : " + response);
                        JSONObject jsonObject1 = new JSONObject(response);

                        if(jsonObject1.getBoolean("status")){

                            // The returned "data" is shown on the success screen as the operation
                            // value.
                            String ref_ticket = jsonObject1.getString("data");

                            Fragment fragment = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            // Both montant and mtTotal receive the same string, because no fee is
                            // added. The currency is fixed to XOF.
                            bundle.putString("montant", montant);
                            bundle.putString("mtTotal", montant);
                            bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_operation", "Paiement de timbre ONECI");
                            bundle.putString("valeur_operation", ref_ticket);
                            bundle.putString("demandeur_oneci", nom_demandeur + " " +prenom_demandeur);
                            bundle.putString("date_naiss_oneci", date_naiss_demandeur);
                            bundle.putString("lieu_naiss_oneci", lieu_naiss_demandeur);
                            bundle.putString("mere_demandeur_oneci", nom_mere + " " + prenoms_mere);

                            // The recap dialog is dismissed again here, even though the pay button
                            // closed it earlier.
                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            // The host is cast to MainActivity and its target_container is
                            // replaced with a left-slide animation, using a tag that names the
                            // fragment.
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment,
                                    (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }else{
                            // On failure the server's message is shown as a toast and also handed
                            // to CancelFragment, which replaces this screen.
                            Toast.makeText(getContext(), jsonObject1.getString("msg"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            Fragment fragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", jsonObject1.getString("msg"));
                            alertDialog.dismiss();
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment,
                                    (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);


                        }

                    } catch (JSONException e) {
                        // When the reply cannot be parsed, the user stays on the form and only the
                        // progress dialog closes.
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
                public void OnError(String message) {
                    // This message tells the user that the payment could not be recorded and to
                    // contact customer service, since the transfer itself was already made before
                    // this call.
                    Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            });
        }catch(Exception e){
        }

    }



}
