/*
 * Runs the first step of account registration: a personal-details form that fills the shared
 * static `Utils.infosInsriptions` and then moves on to `Inscription2Fragment`. The country, mobile
 * number and dialling code arrive as fragment arguments rather than as form input. When the view
 * is created, a birth-date picker is wired up, limited to people at least 21 years old. At the
 * same time a support phone number is fetched and shown, with the host `MainActivity`'s progress
 * dialog covering the request. The next step also requires the camera permission, which is
 * requested on demand. When the permission is refused for good, a dialog offers to open the app's
 * system settings.
 */
package com.welberix.bnixfree;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rilixtech.Country;
import com.rilixtech.CountryCodePicker;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Inscription1Fragment extends Fragment {

    public FragmentActivity myContext;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * both places must use the same value.
     */
    public int CAMREA_CODE=1;
    public String pays;
    public String mobile;
    public String indicatif;
    /**
     * Read from the arguments with a default of false when the key is absent.
     */
    public boolean isEdit;

    @Override
    public void onAttach(Context activity) {
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);

    }

    public CountryCodePicker ccp;
    public Button bt_suivant;
    public TextView tvsupport;
    public EditText etPrenom1,etNom,et_birthday,et_lieu_naiss, et_ville, et_prof, et_mail,etNumInviter,etNumPromo;
    public ImageButton ibBack;
    public Calendar myCalendar;
    public RadioGroup rg_sexe;

    /**
     * One listener serves both the next button and the back button, telling them apart by view id.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_suivant:
                    if (view.getId() == R.id.bt_suivant) {
                        boolean hasCameraPermission = (ContextCompat.checkSelfPermission(getContext(),Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED);
                       // The form is only checked and saved once the camera permission is already
                       // granted; otherwise the permission is requested and the user must tap
                       // again.
                       if (hasCameraPermission){

                           // Birth date, last name, first name, birthplace, city and e-mail are
                           // required; profession, invitation code and promo code may stay empty.
                           if (!et_birthday.getText().toString().isEmpty() && !etNom.getText().toString().isEmpty() && !etPrenom1.getText().toString().isEmpty() && !et_lieu_naiss.getText().toString().isEmpty() && !et_ville.getText().toString().isEmpty() && !et_mail.getText().toString().isEmpty()) {
                            // Both branches write the field, because infosInsriptions is shared
                            // static state and would otherwise keep a value from an earlier pass
                            // through the form.
                            if (etNumInviter.getText().toString().equals("")) {
                                Utils.infosInsriptions.invitation="";
                            }
                            else {
                                Utils.infosInsriptions.invitation=etNumInviter.getText().toString();
                            }
                            if (etNumPromo.getText().toString().equals("")) {
                                Utils.infosInsriptions.promo="";
                            }
                            else {
                                Utils.infosInsriptions.promo=etNumPromo.getText().toString();
                            }
                            Utils.infosInsriptions.dateNaiss = et_birthday.getText().toString();
                            // Last name, birthplace and city are stored in upper case; first name,
                            // profession and e-mail are kept as typed.
                            Utils.infosInsriptions.nom = etNom.getText().toString().toUpperCase();
                            Utils.infosInsriptions.prenoms = etPrenom1.getText().toString();
                            // Mobile, country and dialling code come from the fragment arguments
                            // read in onCreateView, not from this form.
                            Utils.infosInsriptions.mobile = mobile;
                            Utils.infosInsriptions.lieuNaiss = et_lieu_naiss.getText().toString().toUpperCase();
                            Utils.infosInsriptions.pays = pays;
                            Utils.infosInsriptions.ville = et_ville.getText().toString().toUpperCase();
                            // Nationality is the country picker's selection at the moment of the
                            // tap.
                            Utils.infosInsriptions.nat = ccp.getSelectedCountryName();
                            Utils.infosInsriptions.prof = et_prof.getText().toString();
                            Utils.infosInsriptions.mail = et_mail.getText().toString();
                            Utils.infosInsriptions.indicatif = indicatif;

                            int checkedRadioButtonId = rg_sexe.getCheckedRadioButtonId();

                            // Any state other than rb_homme checked, including no selection at
                            // all, is recorded as "F".
                            if (checkedRadioButtonId == R.id.rb_homme) {
                                Utils.infosInsriptions.sexe = "M";
                            } else {
                                Utils.infosInsriptions.sexe = "F";
                            }
                            Log.i("Inscription1", "insertInfosInscription: " + Utils.infosInsriptions.toString());

                            // All shared fields are filled before the switch, so the next step can
                            // read them.
                            Utils.switchFragmentWithAnimation(R.id.target_container, new Inscription2Fragment(), getActivity(), "Inscription2Fragment", Utils.AnimationType.SLIDE_LEFT);
                        } else {
                            // Flags the fields with the same message at once, without checking
                            // which of them are actually empty.
                            etPrenom1.setError("Veuillez remplir ce champs");
                            et_birthday.setError("Veuillez remplir ce champs");
                            etNom.setError("Veuillez remplir ce champs");
                            et_ville.setError("Veuillez remplir ce champs");
                            et_mail.setError("Veuillez remplir ce champs");
                        }

                       }else {
                           boolean hasCameraPermission2 = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                   Manifest.permission.CAMERA);
                           // Called on the Fragment, so the answer is routed to this fragment's
                           // onRequestPermissionsResult. The toast below shows before the user
                           // answers the prompt.
                           requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMREA_CODE);
                           Toast.makeText(getContext(), "Vous pouvez activer cette permission dans vos parametres", Toast.LENGTH_SHORT).show();
                       }

                    }
                    break;
                case R.id.ibBack:
                    // Pops synchronously back to the previous screen.
                    myContext.getSupportFragmentManager().popBackStackImmediate();

                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inscription1, container, false);

        ccp = view.findViewById(R.id.ccp);
        bt_suivant = view.findViewById(R.id.bt_suivant);
        tvsupport = view.findViewById(R.id.tvsupport);
        etPrenom1 = view.findViewById(R.id.etPrenom1);
        etNom = view.findViewById(R.id.etNom);
        et_birthday = view.findViewById(R.id.et_birthday);
        et_lieu_naiss = view.findViewById(R.id.et_lieu_naiss);
        et_ville = view.findViewById(R.id.et_ville);
        et_prof = view.findViewById(R.id.et_prof);
        et_mail = view.findViewById(R.id.et_mail);
        rg_sexe = view.findViewById(R.id.rg_sexe);
        etNumInviter = view.findViewById(R.id.etNumInviter);
        etNumPromo = view.findViewById(R.id.etNumPromo);
        ibBack = view.findViewById(R.id.ibBack);

        // Both buttons share mEventListener, which tells them apart by view id.
        bt_suivant.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);

        ccp.getSelectedCountryName();
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
            }
        });

        Bundle arguments = getArguments();
        // getArguments() must be non-null; creating this fragment without an arguments Bundle
        // throws NullPointerException here.
        pays = arguments.getString("pays");
        mobile = arguments.getString("mobile");
        indicatif = arguments.getString("indicatif");
        isEdit = arguments.getBoolean("isEdit",false);
        Log.i("Inscription1", "pays: " + pays);
        Log.i("Inscription1", "mobile: " + mobile);
        Log.i("Inscription1", "isEdit: " + isEdit);
        Log.i("Inscription1", "indicatif: " + indicatif);

        //Getting the instance of Calendar
        myCalendar = Calendar.getInstance();

        // Writes the chosen date into the birthday field
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //Updating the calendar
                myCalendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based, as Calendar.MONTH is, so it is stored unchanged;
                // month 0 formats as "01" in the pattern below.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "dd/MM/yyyy";
                // A fixed locale keeps the day/month/year text the same whatever the device
                // language is.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
                et_birthday.setText(sdf.format(myCalendar.getTime()));

            }
        };

        //When edit text clicked calling the DatePickerDialog
        et_birthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on myCalendar, which is today at first and the last chosen date
                // afterwards.
                DatePickerDialog test =  new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateSetListener,  myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                test.setTitle("Date de naissance");
                Calendar cal_max = Calendar.getInstance();
                // The latest selectable date is exactly 21 years before now, so the picker cannot
                // yield someone younger than 21; the earliest is 200 years back.
                cal_max.add(Calendar.YEAR, -21);
                Calendar cal_min = Calendar.getInstance();
                cal_min.add(Calendar.YEAR, -200);

                test.getDatePicker().setMinDate(cal_min.getTimeInMillis());
                test.getDatePicker().setMaxDate(cal_max.getTimeInMillis());
                // The transparent window background lets only the Holo dialog content show.
                test.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                test.show();
            }
        });

        // Any exception thrown while the request is being set up is caught here, so the view is
        // still returned.
        try {
            String url = "https://api.wallet.example/v4-003/getsupport.php";
            HashMap<String, String> mp = new HashMap<>();
            mp.put("","");

            // The host must be a MainActivity, because its progressDialog field is used directly;
            // the dialog stays up until one of the callbacks below dismisses it.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            Utils.api_call(getContext(), url, 0, mp, new Utils.ResponseCallback() {
                @Override
                public void OnError(String response) {
                    // Network failure only dismisses the dialog; the support text stays as laid
                    // out.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("AccountActivityFragment", "result getSupport: " + response);
                        JSONObject jsonObject  = new JSONObject(response);
                        // Unlike a numeric success code, this reply carries a boolean "status"; a
                        // missing key throws and lands in the catch below.
                        boolean status_ = jsonObject.getBoolean("status");
                        if (status_){
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                            // The support number is read from the "seuil_parametres" field of
                            // "data" and kept in a shared static before being shown.
                            Utils.numero_support = jsonObject_data.getString("seuil_parametres");
                            tvsupport.setText("*Besoin d'aide ? Contactez-nous au " + Utils.numero_support);

                        }else {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // The failure message is taken from the server's "message" field.
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A reply that does not parse as expected is reported as a connection
                        // error, and the dialog is still dismissed.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });


        } catch (Exception e) {

        }

        return view;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request issued by the next button is handled; other request codes are
        // ignored.
        if (requestCode == CAMREA_CODE) {

            // An empty grantResults array, which can happen when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "Permission granted successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Permission is denied!", Toast.LENGTH_SHORT).show();
                // After a denial this returns false when the user has chosen not to be asked
                // again, so opening the settings is the only way left to grant it.
                boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                if (!showRationale) {
                    // Go to Settings UI

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Required Permissions");
                    builder.setMessage(
                            "This app require permission to use awesome feature. Grant them in app settings.");
                    builder.setPositiveButton("Take Me To SETTINGS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Opens the system details screen for this app's own package, where
                            // permissions can be switched on by hand.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            // Started with request code 101.
                            startActivityForResult(intent, 101);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        }
    }

}
