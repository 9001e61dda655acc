/*
 * Shows the departure times for one bus route and date, then books and pays for seats on the
 * departure the user taps. onCreateView reads the ParamsUTB search, shows the date and seat count,
 * and loads departures into the list. A tap stores chosenDeparture and calls rechargerCard, which
 * asks for a fee quote. showCity shows a summary dialog whose pay button opens a 6-digit PIN
 * dialog. A correct PIN sends the money transfer, and BookingAndPaiementUTB then records the
 * booking and opens a success or cancel fragment. Every network step shows or dismisses
 * MainActivity's shared progressDialog.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.welberix.bnixfree.adapter.DteDptAdapter;
import com.welberix.bnixfree.models.DteTimeDprt;
import com.welberix.bnixfree.models.ParamsUTB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are filled in order: paramsUTB in onCreateView, dteTimeDprts when the departure call
 * answers, chosenDeparture on a tap, and the two dialogs when showCity and the pay button run.
 */
public class TranspRechFragment extends Fragment {
    public RecyclerView recyclerViewLigne;
    public DteDptAdapter dteDptAdapter;
    public ImageButton ibBack;
    /**
     * alertDialog holds the booking summary and alertDialogPaie holds the PIN entry; the payment
     * callbacks close both, so they must already exist when those callbacks run.
     */
    public AlertDialog alertDialog,alertDialogPaie;
    public TextView tv_date,tv_nbrePlace;
    /**
     * Replaced by a new list each time the departure call succeeds; the adapter and the tap
     * handler both read this same list, so a tapped position matches the row shown.
     */
    public ArrayList<DteTimeDprt> dteTimeDprts=new ArrayList<DteTimeDprt>();
    public FragmentActivity myContext;
    public ParamsUTB paramsUTB;
    /**
     * Set only by the list tap handler; BookingAndPaiementUTB reads its bus_type_id, so booking
     * relies on a tap having happened first.
     */
    public DteTimeDprt chosenDeparture;

    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity; the back button uses this reference
        // to reach the support fragment manager.
        myContext=(FragmentActivity)context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_transp_rech, container, false);

        // The arguments must hold a Serializable ParamsUTB under the key "page"; route, date,
        // cities, price and seat count all come from it.
        paramsUTB =(ParamsUTB) getArguments().getSerializable("page");
        tv_date=  view.findViewById(R.id.tv_date);
        tv_nbrePlace = view.findViewById(R.id.tv_nbrePlace);
        recyclerViewLigne = view.findViewById(R.id.recyclerViewLigne);
        ibBack = view.findViewById(R.id.ibBack);



        // nbrePlace is a String, so this call shows the text itself rather than looking it up as a
        // resource id.
        tv_nbrePlace.setText(paramsUTB.nbrePlace);
        String inputDateString = paramsUTB.dateD;
        // dateD must use the yyyy-MM-dd pattern, because the parsed Date is reformatted below with
        // no fallback.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(inputDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reformats the date as short weekday, day, short month and year, using the device's
        // default locale for the names.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy");
        String strDate = sdf.format(date);

        tv_date.setText(strDate);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        recyclerViewLigne.setLayoutManager(layoutManager1);
        recyclerViewLigne.setItemAnimator(new DefaultItemAnimator());

        // The departure request sends only the route id and the departure date, both taken from
        // the search parameters.
        HashMap<String, String> paramBus = new HashMap<>();
        paramBus.put("route_id", paramsUTB.route_id);
        paramBus.put("dte_depart", paramsUTB.dateD);
        Log.i("param", "param: "+paramBus);
        // The callback runs later, after onCreateView has returned the view, so the list stays
        // empty until the response arrives.
        Utils.api_call_utb(getContext(), "https://booking.example/ahtutb/index.php/api/service/dtetime_depart/", 1, paramBus, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    dteTimeDprts =new ArrayList<>();
                    Log.i("TranspR", "result: " +result);
                    JSONObject objectt = new JSONObject(result);

                    // The server marks success with an integer success field set to 1; any other
                    // value shows the server's msg text instead.
                    if (objectt.getInt("success") == 1) {
                        JSONArray data = objectt.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {

                            // Each element of data is parsed by the DteTimeDprt constructor; a
                            // JSONException there jumps to the catch below, and no adapter is set.
                            JSONObject objectData = data.getJSONObject(i);

                            DteTimeDprt dteTimeDprt = new DteTimeDprt(objectData);
                            dteTimeDprts.add(dteTimeDprt);

                        }

                        Log.i("OnSuccess", "dteTimeDprts: "+dteTimeDprts);
                        // The adapter also gets the city names and the unit price, so every row
                        // can show them next to its own times.
                        dteDptAdapter = new DteDptAdapter(dteTimeDprts,paramsUTB.villeD,paramsUTB.villeA,paramsUTB.price);
                        recyclerViewLigne.setAdapter(dteDptAdapter);


                        // The hosting activity must be a MainActivity that has a progressDialog.
                        // getActivity is tried first and getContext second, because the callback
                        // can run after the fragment is detached. If both are null, the dialog is
                        // left open. The same check is repeated in every callback below.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }else {
                        Toast.makeText(getContext(), objectt.getString("msg"), Toast.LENGTH_LONG).show();

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    // Both invalid JSON and a missing key end up here, and both show the same
                    // connection-error toast.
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
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
            }
        });

        recyclerViewLigne.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerViewLigne, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The amount is seat count times unit price. For example, price "5000.00" loses
                // ".00" to give 5000, and 3 seats give 15000. The price must be a whole number,
                // with or without ".00", or parseInt throws.
                int priceInt= Integer.parseInt(paramsUTB.price.replace(".00",""));
                int mt = Integer.parseInt(paramsUTB.nbrePlace) * priceInt;
                DteTimeDprt dts =dteTimeDprts.get(position);
                // Stored before the fee request starts, because the later booking step reads the
                // bus type from this departure.
                chosenDeparture = dts;

                // Sends the amount without fees and the current sous-service id. The departure and
                // arrival times go with it so the summary dialog can show them.
                rechargerCard(String.valueOf(mt), Utils.sous_service.Id_sous_service,dts.departure_time,dts.arrival_time);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment right away, returning to the screen that pushed it.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        return view;
    }

    /**
     * Asks the fee service for the totals for amount mt under sous-service ss_svces for the
     * logged-in client. On success it opens showCity; on failure it only closes the progress
     * dialog and may show a toast. h1 and h2 are not sent and are only handed on to the summary.
     */
    private void rechargerCard(String mt, String ss_svces,String h1,String h2) {
        try {

            HashMap<String, String> paramsRech = new HashMap<>();
            paramsRech.put("mt", mt);
            paramsRech.put("ss_svces", ss_svces);
            paramsRech.put("id_client", Utils.user_data.client_id);

            Log.i("RechargementFragment", "rechargerCard: "+paramsRech);

            // The progress dialog is shown before the request and closed in every callback branch
            // below.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), "https://fees.example/ws_v2/BFree/GetFeesDev", 1, paramsRech, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("RechargementFragment", "result rechargerCard: "+result);
                        JSONObject object = new JSONObject(result);

                        // This service reports success with a boolean status field, unlike the
                        // departure service's integer success field.
                        if(object.getBoolean("status")) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // From the response data, mtht is passed as the base amount, mtttc as
                            // the total with fees, and frais as the fee. showCity uses these
                            // strings as they are for display and payment.
                            showCity(getContext(),h1,h2,object.getJSONObject("data").getString("mtht"),object.getJSONObject("data").getString("mtttc"),object.getJSONObject("data").getString("frais"));

                        }else {

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // On a false status, the service's message field is shown; its error
                            // key is message, not msg.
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
                public void OnError(String error) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }

                }
            });

        }catch (Exception ex){

        }
    }

    /**
     * Builds and shows the booking summary dialog. Its pay button opens the PIN dialog, and a
     * correct PIN sends the transfer that leads to BookingAndPaiementUTB. mt and mtTotal are the
     * strings from the fee service, and frais is that service's fee.
     */
    public void showCity(Context context,String h1,String h2,String mt, String mtTotal, String frais) {
        // The view is inflated without a parent because the AlertDialog hosts it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recap_booking, null);

        TextView tv_heure_depart = view.findViewById(R.id.tv_heure_depart);
        TextView tv_adresse_depart = view.findViewById(R.id.tv_adresse_depart);
        TextView tv_adresse_destination = view.findViewById(R.id.tv_adresse_destination);
        TextView tv_heure_destination = view.findViewById(R.id.tv_heure_destination);
        TextView tv_prix = view.findViewById(R.id.tv_prix);
        TextView tv_frais_t = view.findViewById(R.id.tv_frais_t);
        TextView tv_nb_place = view.findViewById(R.id.tv_nb_place);
        TextView tv_total = view.findViewById(R.id.tv_total);

        TextView tv_nom = view.findViewById(R.id.tv_nom);
        TextView tv_num = view.findViewById(R.id.tv_num);

        Button btn_payer = view.findViewById(R.id.btn_payer);
        Button btn_refuser = view.findViewById(R.id.btn_refuser);

        tv_heure_depart.setText(h1);
        tv_adresse_depart.setText(paramsUTB.villeD);
        tv_adresse_destination.setText(paramsUTB.villeA);
        tv_heure_destination.setText(h2);
        // The unit price is shown as received, followed by the currency label, and is not
        // multiplied by the seat count here.
        tv_prix.setText(paramsUTB.price+" F CFA");
        tv_nb_place.setText(paramsUTB.nbrePlace);
        tv_frais_t.setText(frais);
        // The passenger name and phone come from the shared Utils.user_data, not from the search
        // parameters.
        tv_nom.setText(Utils.user_data.client_name+" "+Utils.user_data.client_prenom);
        tv_num.setText(Utils.user_data.client_contact);

        // Repeats the seat-count-times-price calculation from the tap handler, with the same rule
        // that the price must be whole.
        int priceInt= Integer.parseInt(paramsUTB.price.replace(".00",""));
        int montant = Integer.parseInt(paramsUTB.nbrePlace) * priceInt;
        Log.i("TranspRechFragment", "priceInt: "+priceInt);
        Double mTotal=0.0D;
        mTotal = Double.parseDouble(String.valueOf(montant)) + Double.parseDouble(Utils.sous_service.Taux_sous_service);
        // The total shown is the fee service's mtTotal string, not a figure calculated on the
        // device.
        tv_total.setText(mtTotal+" F CFA");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        alertDialog = builder.create();
        // The summary can be dismissed with back or an outside tap, which drops the booking
        // without any request.
        alertDialog.setCancelable(true);
        alertDialog.show();

        btn_payer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new PIN dialog is built on each press, and alertDialogPaie points at the
                // latest one; the summary dialog stays open underneath.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
                IndicatorDots mIndicatorDots = (IndicatorDots) view.findViewById(R.id.indicator_dotsD);
                PinLockView pinLockView = (PinLockView) view.findViewById(R.id.pin_lock_viewD);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(view);
                alertDialogPaie = builder.create();
                alertDialogPaie.setCancelable(true);
                alertDialogPaie.show();

                // The dots indicator is set directly on the PinLockView field so the dots follow
                // the digits entered.
                pinLockView.mIndicatorDots = mIndicatorDots;

                // onComplete fires only after 6 digits have been entered.
                pinLockView.setPinLength(6);
                pinLockView.setPinLockListener(new PinLockListener() {
                    @Override
                    public void onComplete(String pin) {
                        // Clears the entered digits first, so a wrong PIN can be retyped without
                        // deleting digits one by one.
                        pinLockView.resetPinLockView();

                        try {
                            // The typed PIN is compared with the stored value from
                            // Utils.getUser_mdp(). A mismatch shows a toast and sends nothing.
                            if (pin.equals(Utils.getUser_mdp())) {

                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.show();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.show();
                                }

                                HashMap<String, String> params = new HashMap<>();
                                // The transfer amount is the fee service's total with fees, and
                                // the fee is sent separately as transaction_frais.
                                params.put("transaction_montant", mtTotal);
                                params.put("transaction_frais", frais);
                                params.put("sous_service_id", Utils.sous_service.Id_sous_service);
                                params.put("trans_type", "C");
                                params.put("id_client", Utils.user_data.client_id);
                                params.put("trans_type_recepteur", "F");
                                // The receiver is the sous-service's Frs_contact with receiver
                                // type F, and the sender is the logged-in client with type C.
                                params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                                params.put("trans_dss_id", "");
                                String uuid="";
                                params.put("trans_details", "Waiting.." + uuid);
                                // The comment reads departure city, arrival city, date and
                                // departure time, so the transfer can be matched to the trip.
                                params.put("trans_commentaire", paramsUTB.villeD+" - "+paramsUTB.villeA+" ( " + paramsUTB.dateD + " à " + h1 + " )");

                                params.put("client_contact", Utils.user_data.client_contact);

                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.show();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.show();
                                }

                                Utils.api_call(getContext(), "https://core.example/v4-003/transfert.php", 1, params, new Utils.ResponseCallback() {
                                    @Override
                                    public void OnSuccess(String result) {
                                        try {
                                            // The PIN dialog closes as soon as any response
                                            // arrives, before the body is parsed.
                                            alertDialogPaie.dismiss();
                                            JSONObject objectt = new JSONObject(result);

                                            if (objectt.getInt("success") == 1) {

                                                 // The transfer service's data string becomes the
                                                 // payment reference, which is later stored in the
                                                 // booking notes and linked to the ticket.
                                                 String data = objectt.getString("data");

                                                 // The departure time is passed both as h1 and as h,
                                                 // since the booking uses it for the time range and
                                                 // for the start datetime. mt is the fee service's
                                                 // base amount and mtTotal its total.
                                                 BookingAndPaiementUTB(paramsUTB.dateD,h1,h2,paramsUTB.villeD,paramsUTB.villeA,h1,mt,mtTotal,frais,data);

                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                } else if (getContext() != null) {
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                }

                                            } else {
                                                Toast.makeText(getContext(), objectt.getString("msg"), Toast.LENGTH_LONG).show();

                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                } else if (getContext() != null) {
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                }

                                                // When the transfer fails, the summary dialog is
                                                // closed and CancelFragment opens with the server's
                                                // msg.
                                                Fragment fragment = new CancelFragment();
                                                Bundle bundlE = new Bundle();
                                                bundlE.putString("msg",objectt.getString("msg"));
                                                alertDialog.dismiss();
                                                fragment.setArguments(bundlE);

                                                // Replaces the content of target_container with a
                                                // slide-left animation. The context must be a
                                                // MainActivity.
                                                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, ((MainActivity) getContext()), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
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



                            }else {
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
     * Records the booking with the bus operator after payment has succeeded. ref is the payment
     * reference from the transfer. On success it links that reference to the returned ticket
     * number and opens SuccessActivityFragment; on failure it opens CancelFragment. It needs
     * chosenDeparture and paramsUTB to be set.
     */
    public void BookingAndPaiementUTB(String dateD,String h1,String h2,String villeD,String villeA,String h,String mt,String mtTotal, String frais,String ref) {

        try {

            HashMap<String, String> paramBooking = new HashMap<>();
            paramBooking.put("ticket_id", paramsUTB.ticket_id);
            paramBooking.put("qte", paramsUTB.nbrePlace);
            // Reads the departure tapped in the list; if no tap has stored chosenDeparture, this
            // line throws and the empty catch below stops the booking.
            paramBooking.put("bus_type_id", chosenDeparture.bus_type_id);
            paramBooking.put("bus_id", paramsUTB.bus_id);
            // The departure and arrival city ids from the search are sent as pickup and return
            // points.
            paramBooking.put("pickup_id", paramsUTB.idVilleD);
            paramBooking.put("return_id", paramsUTB.idVilleA);
            paramBooking.put("booking_date", dateD);
            // The time range is departure then arrival, for example "08:00 - 12:00" for h1 "08:00"
            // and h2 "12:00".
            paramBooking.put("booking_time", h1 + " - " + h2);
            paramBooking.put("booking_route", villeD + " - " + villeA + "," + h1 + " - " + h2 + "<br/>de" + villeD + " à " + villeA);
            // The start and stop datetimes are both the date plus the departure time h.
            paramBooking.put("booking_datetime", dateD + " " + h);
            paramBooking.put("stop_datetime", dateD + " " + h);
            paramBooking.put("code", "");
            // Both the subtotal and the total are the base amount mt, and the fee goes only into
            // tax.
            paramBooking.put("sub_total", mt);
            paramBooking.put("tax", frais);
            paramBooking.put("total", mt);
            paramBooking.put("deposit", "0");
            paramBooking.put("payment_method", "bank");
            paramBooking.put("status", "pending");
            paramBooking.put("txn_id", "NULL");
            paramBooking.put("processed_on", "NULL");
            paramBooking.put("created", "");
            paramBooking.put("is_sent", "F");
            // The device IP from Utils.getMobileIP is sent with the booking.
            paramBooking.put("ip", Utils.getMobileIP(getContext()));
            paramBooking.put("c_title", "NULL");
            paramBooking.put("c_fname", Utils.user_data.client_name);
            paramBooking.put("c_lname", Utils.user_data.client_prenom);
            paramBooking.put("c_phone", Utils.user_data.client_contact);
            paramBooking.put("c_email", Utils.user_data.client_contact);
            paramBooking.put("c_company", "B.Free By BNI");
            paramBooking.put("c_notes", ref);
            paramBooking.put("c_address", "Android Apps");
            paramBooking.put("c_city", "NULL");
            paramBooking.put("c_state", "CÖTE D'IVOIRE");
            paramBooking.put("c_zip", "225");
            paramBooking.put("c_country", "NULL");
            paramBooking.put("cc_type", "NULL");
            paramBooking.put("cc_num", "NULL");
            paramBooking.put("cc_exp", "NULL");
            paramBooking.put("cc_code", "NULL");
            paramBooking.put("id_user", "98");


            Log.i("param", "paramBooking: " + paramBooking);

            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            // This request goes through api_call_utb, the same helper as the departure list, while
            // the fee and transfer calls use api_call.
            Utils.api_call_utb(getContext(), "https://booking.example/ahtutb/index.php/api/service/add_booking/", 1, paramBooking, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);

                        // getString returns the success value as text, so both a numeric 1 and the
                        // string "1" pass this check.
                        if (object.getString("success").equals("1")) {
                            // The data string is the ticket number. It is sent to update_refs and
                            // also shown on the success screen.
                            String data = object.getString("data");

                            HashMap<String, String> params = new HashMap<>();
                            // Links the payment reference to the ticket. transactionID carries the
                            // ticket_id from the search, and requestID carries the ticket number
                            // with its prefix.
                            params.put("reference", ref);
                            params.put("transactionID", paramsUTB.ticket_id);
                            params.put("requestID", "N.Ticket UTB: " +data);

                            // Its outcome only shows a toast. The success screen below opens
                            // without waiting for it, and errors are ignored.
                            Utils.api_call(getContext(), "https://core.example/v4-003/update_refs.php", 1, params, new Utils.ResponseCallback() {
                                @Override
                                public void OnSuccess(String result) {
                                    try {

                                        Log.e("TranspRech", "resultPaiement: " + result);

                                        JSONObject object = new JSONObject(result);
                                        // A code of 1 means the reference was attached. Any other
                                        // code still shows a friendly message, so the user never
                                        // sees a failure from this step.
                                        if (object.getInt("code") == 1) {
                                            Toast.makeText(getContext(), "Référence du ticket rajoutée", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getContext(), "Excellent voyage ", Toast.LENGTH_LONG).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void OnError(String error) {

                                }
                            });

                            // Builds the receipt screen from the sous-service label, base amount,
                            // client phone, ticket number, total and fee, with the currency set to
                            // XOF.
                            Fragment fragment = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            bundle.putString("montant", mt);
                            bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_operation", "Paiement de tickets UTB");
                            bundle.putString("valeur_operation", "N.Ticket UTB: " + data);
                            bundle.putString("operation_ref", data);
                            bundle.putString("mtTotal", mtTotal);
                            bundle.putString("frais", frais);

                            // The summary dialog is closed before the fragment switch, so it does
                            // not stay above the receipt.
                            alertDialog.dismiss();

                            fragment.setArguments(bundle);

                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, ((MainActivity) getContext()), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            alertDialog.dismiss();

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                        } else {
                            // When the booking is rejected, the server's msg is shown both as a
                            // toast and in CancelFragment, even though the transfer has already
                            // gone through.
                            Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            Fragment fragment = new CancelFragment();
                            Bundle bundlE = new Bundle();
                            bundlE.putString("msg",object.getString("msg"));
                            alertDialog.dismiss();
                            fragment.setArguments(bundlE);

                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, ((MainActivity) getContext()), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }

                    } catch (JSONException e1) {
                        // A response that is not valid JSON, or that lacks a key, only shows a
                        // toast. The summary dialog stays open and no fragment switch happens.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e1.printStackTrace();

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }

                }

                @Override
                public void OnError(String error) {
                    // A network error only closes the progress dialog, with no message, and the
                    // summary dialog stays open.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }

                }
            });

        } catch (Exception ex) {

        }

    }


}
