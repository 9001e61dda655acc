/*
 * Shows the details of one item and asks a server for a QR code for it. newInstance packs eight
 * values into the argument bundle, and onCreateView reads them back into fields, fills the text
 * views and turns the purchase date into a day-first form. The generate button posts those same
 * fields, and when the JSON reply has success 1 it opens QrGenerateTicketFragment with the
 * returned data. Where the back button leads depends on whether arguments exist and on whether
 * Utils.user_data holds a client id.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxDetailsActivityFragment extends Fragment {

    /**
     * The keys written here must match the keys read in onCreateView. cout_details gets " XOF"
     * appended at this point, so "1500" becomes "1500 XOF", and that suffixed text is both
     * displayed and later posted with the QR request.
     */
    public static InboxDetailsActivityFragment newInstance(int frs_id, String frs_name, String service, String ss_service, String lib_details, String cout_details, String date_achat, String date_validite) {
        Bundle args = new Bundle();
        args.putInt("frs_id", frs_id);
        args.putString("frs_name", frs_name);
        args.putString("service", service);
        args.putString("ss_service", ss_service);
        args.putString("lib_details", lib_details);
        args.putString("cout_details", cout_details + " XOF");
        args.putString("date_achat", date_achat);
        args.putString("date_validite", date_validite);

        InboxDetailsActivityFragment fragment = new InboxDetailsActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These fields are filled from the arguments in onCreateView and read again by the generate
     * listener. They stay null, or 0 for frs_id, when the fragment has no arguments.
     */
    public String service;
    public String ss_service;
    public String lib_details;
    public String cout_details;
    public String date_achat;
    public String date_validite;
    public int frs_id;
    public String frs_name;
    /**
     * Set in onAttach and used later to reach the activity's support fragment manager for popping
     * the back stack.
     */
    public FragmentActivity myContext;

    public TextView tv_service;
    public TextView tv_sous_service;
    public TextView tv_lib_details;
    public TextView tv_cout_details;
    public TextView tv_date_validite;
    public TextView tv_date_achat;
    public Button bt_generer;

    public InboxDetailsActivityFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        // The host must be a FragmentActivity, or this cast throws ClassCastException during
        // attach.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox_details, container, false);

        tv_service     = (TextView) view.findViewById(R.id.tv_service);
        tv_sous_service= (TextView) view.findViewById(R.id.tv_sous_service);
        tv_lib_details = (TextView) view.findViewById(R.id.tv_lib_details);
        tv_cout_details= (TextView) view.findViewById(R.id.tv_cout_details);
        tv_date_validite = (TextView) view.findViewById(R.id.tv_date_validite);
        tv_date_achat  = (TextView) view.findViewById(R.id.tv_date_achat);
        bt_generer = (Button) view.findViewById(R.id.bt_generer);

        // getArguments returns null when the fragment was built with the empty constructor instead
        // of newInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            frs_id = bundle.getInt("frs_id");
            frs_name = bundle.getString("frs_name");
            service = bundle.getString("service");
            ss_service = bundle.getString("ss_service");
            lib_details = bundle.getString("lib_details");
            cout_details = bundle.getString("cout_details");
            date_achat = bundle.getString("date_achat");
            date_validite = bundle.getString("date_validite");
        }

        // With arguments, back leads to the dashboard or the login screen. Without them, back pops
        // to whatever fragment came before.
        if(bundle != null){

            tv_service.setText(service);
            tv_sous_service.setText(ss_service);
            tv_lib_details.setText(lib_details);
            tv_cout_details.setText(cout_details);

            // The source pattern must match the server's purchase-date text exactly. Fixed locales
            // keep both parsing and output independent of the device's locale.
            SimpleDateFormat sourceFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            SimpleDateFormat date = new SimpleDateFormat(
                    "dd/MM/yyyy HH:mm:ss", Locale.FRENCH);
            try {
                Date parsed = sourceFormat.parse(date_achat);

                // create a Calendar instance for manipulating date
                Calendar c = Calendar.getInstance();

                // set the parsed date to calendar instance
                c.setTime(parsed);

                // validity ends 5 days after the purchase date
                c.add(Calendar.DATE, 5);
                // The displayed validity is always the purchase date plus five days. The
                // date_validite argument is not shown and is only sent with the QR request.
                String dateE = date.format(c.getTime());
                tv_date_validite.setText(dateE);

                // The purchase date is parsed a second time and formatted unchanged in value. Only
                // the layout changes, from year-month-day to day/month/year, and the time part is
                // kept.
                Date parsedA = sourceFormat.parse(date_achat);
                String dateA = date.format(parsedA);
                tv_date_achat.setText(dateA);


            } catch (ParseException e) {
                // On a ParseException both date views keep their layout text. The back-button
                // wiring below still runs because it sits outside the try.
                e.printStackTrace();
            }

            ImageButton back_button = (ImageButton)view.findViewById(R.id.ibBack);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-null client_id sends the user to the particulier dashboard, and
                    // otherwise to login. Both slide in from the right.
                    if (Utils.user_data.client_id != null) {
                        Utils.switchFragmentWithAnimation(R.id.target_container, new DashboardParticulierActivityFragment(), getActivity(),
                                "DashboardParticulierActivityFragment", Utils.AnimationType.SLIDE_RIGHT);
                    } else {
                        Utils.switchFragmentWithAnimation(R.id.target_container, new LoginActivityFragment(), getActivity(),
                                "LoginActivityFragment", Utils.AnimationType.SLIDE_RIGHT);
                    }
                }
            });

        } else {
            ImageButton back_button = (ImageButton)view.findViewById(R.id.ibBack);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // popBackStackImmediate performs the pop synchronously instead of scheduling
                    // it.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                }
            });
        }

        // One listener object serves both button ids and branches on the view id. Only bt_generer
        // is attached to it in this method.
        bt_generer.setOnClickListener(mEventListener);
        return view;
    }

    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.fab_add_demande) {
                Utils.switchFragmentWithAnimation(R.id.target_container, new DemandeDetailsActivityFragment(), getActivity(),
                        "DemandeActivityFragment", Utils.AnimationType.SLIDE_DOWN);
            }

            if(v.getId() == R.id.bt_generer) {
                // These form fields are the values held by the fragment: frs_id is converted to
                // text, and cout_details still carries its " XOF" suffix.
                HashMap<String, String> postParam = new HashMap<>();
                postParam.put("frs_id",      String.valueOf(frs_id));
                postParam.put("frs_name",    frs_name);
                postParam.put("service",    service);
                postParam.put("ss_service",      ss_service);
                postParam.put("lib_details",    lib_details);
                postParam.put("cout_details",      cout_details);
                postParam.put("date_achat",    date_achat);
                postParam.put("date_validite",      date_validite);

                Utils.api_call(getContext(), "https://api.service.example/v4-003/getTicketQr.php",
                        1,
                        postParam, new Utils.ResponseCallback() {
                            @Override
                            public void OnSuccess(String response) {
                                try {
                                    JSONObject jObject = new JSONObject(response);
                                    // getInt throws JSONException when "success" is missing or not
                                    // numeric, and the catch below handles it. Any value other
                                    // than 1 leaves the screen unchanged.
                                    int success = jObject.getInt("success");

                                    if (success == 1) {

                                        // The "data" string is passed unchanged to
                                        // QrGenerateTicketFragment under the key "Qr".
                                        String qr =jObject.getString("data");
                                        Log.e("Qr generer : ", qr);

                                            Bundle args = new Bundle();
                                            args.putString("Qr", qr);
                                            Fragment fragment = new QrGenerateTicketFragment();
                                            fragment.setArguments(args);

                                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(),
                                                    "GeneratedQr", Utils.AnimationType.SLIDE_DOWN);

                                    }
                                } catch (JSONException e) {
                                    // A malformed reply only prints the stack trace, and the user
                                    // stays on this screen.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void OnError(String response) {
                            }
                        });
            }

        }
    };
}
