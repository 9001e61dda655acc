/*
 * Fetches the customer's card transactions and lists them, first for the month ending today and
 * then for any date range picked in a search dialog. onCreateView wires the views and sends the
 * default request through Utils.api_call with the customer id from Utils.custumerId. It then fills
 * recyclerView2 with a TransactionsGTPAdapter built from the parsed TransactionActivityList. The
 * search button opens a dialog whose date fields show dd-MM-yyyy text, while dteDebEn and dteFinEn
 * keep the same days in dd-MMM-yyyy form, which is what the request sends. Each request shows the
 * host MainActivity's progress dialog, and the success, failure, parse-error and error callbacks
 * each dismiss it.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.TransactionsGTPAdapter;
import com.welberix.bnixfree.models.TransactionGtp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a FragmentActivity for onAttach, and a MainActivity for the progress dialog
 * calls, since both are cast without a check.
 */
public class DetailsBNIFICFragment extends Fragment {

    public RecyclerView recyclerView2;
    /**
     * Replaced by a new list on every true-status response before a new adapter is made from it,
     * so each response's entries are built from scratch.
     */
    public ArrayList<TransactionGtp> transactionGtps = new ArrayList<>();

    public ImageButton ibBack,ib_search;
    /**
     * Set in onAttach and used only by the back button to pop the fragment back stack.
     */
    public FragmentActivity myContext;
    /**
     * Kept in a field so the search button's response callback can reach the dialog that was open
     * when the search started.
     */
    public AlertDialog alertDialog;
    /**
     * Re-bound each time the search dialog opens, so the listeners and the header update read the
     * fields of the latest dialog.
     */
    public EditText ed_svce,ed_date_deb,ed_date_fin;
    /**
     * Start and end of the search range in dd-MMM-yyyy form; both are reset to today when the
     * dialog opens, updated by the date pickers and uppercased just before sending.
     */
    public String dteDebEn,dteFinEn;
    public Button btn_search_svce;

    /**
     * dateFormatter (US, dd-MMM-yyyy) builds request dates: the 5th of March gives 05-Mar-yyyy,
     * which is sent as 05-MAR-yyyy. dateFormatter2 (France, dd-MM-yyyy) builds the text shown to
     * the user, here 05-03-yyyy.
     */
    public SimpleDateFormat dateFormatter, dateFormatter2;
    public TextView tv_dateDebut, tv_dateFin,tv_periode,tv_au;
    @Override
    public void onAttach(@NonNull Context context) {
        // The cast throws ClassCastException when the host is not a FragmentActivity; the stored
        // reference is what the back button relies on.
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_details_bnific, container, false);

        ibBack=(ImageButton)rootView.findViewById(R.id.ibBack);
        ib_search=(ImageButton)rootView.findViewById(R.id.ib_search);
        recyclerView2=(RecyclerView)rootView.findViewById(R.id.recyclerView2);

        ib_search=(ImageButton)rootView.findViewById(R.id.ib_search);
        tv_dateDebut=(TextView)rootView.findViewById(R.id.tv_dateDebut);
        tv_dateFin=(TextView)rootView.findViewById(R.id.tv_dateFin);
        tv_periode=(TextView)rootView.findViewById(R.id.tv_periode);
        tv_au=(TextView)rootView.findViewById(R.id.tv_au);

        // Period labels start blank; only a successful search from the dialog fills tv_periode,
        // tv_dateDebut and tv_dateFin, and tv_au stays blank.
        tv_periode.setText("");
        tv_dateDebut.setText("");
        tv_dateFin.setText("");
        if(tv_dateDebut.getText().toString().equals("")){
            tv_au.setText("");
        }

        ibBack.setOnClickListener(mEventListener);
        ib_search.setOnClickListener(mEventListener);

        // Both formatters must exist before the default request below and before the dialog opens,
        // since both read them.
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        dateFormatter2 = new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView2.setLayoutManager(mLayoutManager);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());

        // Default range: the last month up to today
        Calendar calendar = Calendar.getInstance();
        String toDay = dateFormatter.format(calendar.getTime());

        // Calendar.add keeps the day of month where it can and clamps it otherwise: stepping back
        // from the 31st into a 30-day month gives the 30th. Uppercasing then turns the US month
        // abbreviation, such as Mar, into MAR.
        calendar . add ( Calendar. MONTH , -1 ) ;
        String startDte = dateFormatter.format(calendar.getTime());

        // The customer id is read from a static in Utils each time the view is created, not kept
        // by this fragment.
        String customerId=Utils.custumerId;
        String dteDeb=startDte.toUpperCase();
        String dteFin=toDay.toUpperCase();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("customerid", customerId);
            params.put("startDate", dteDeb);
            params.put("endDate", dteFin);

            Log.i("DetailBNIFIC", "param getTransaction: "  + params);
            // The progress dialog belongs to the host, so getActivity is tried first and
            // getContext is the fallback; both paths cast the host to MainActivity.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            }else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            // The request runs through Utils.api_call and answers through the callback, so the
            // list is filled later; every callback branch below must close the progress dialog
            // opened above.
            Utils.api_call(getContext(), "https://api.cardservice.example/ws_v2/SecureCard/getTransaction", 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(result);
                        // Only a status of true leads to parsing the content; any other status
                        // shows the server's message instead.
                        if (jo.getBoolean("status") == true) {
                            transactionGtps = new ArrayList<>();
                            JSONObject content = jo.getJSONObject("content");
                            // On this first load a null or missing list only shows a toast and
                            // sets no adapter, so recyclerView2 stays empty; the search path
                            // instead sets an adapter on an empty list.
                            if(content.isNull("TransactionActivityList")){

                                Toast.makeText(getContext(), "Vous n'avez aucune transaction", Toast.LENGTH_LONG).show();
                            }
                            else{
                                JSONArray transaction = content.getJSONArray("TransactionActivityList");
                                for (int i = 0; i < transaction.length(); i++) {

                                    // getString throws JSONException when any listed field is
                                    // absent, which ends the loop; the adapter is then never set
                                    // and the catch below only closes the progress dialog.
                                    JSONObject tr = transaction.getJSONObject(i);
                                    String TransactionID = tr.getString("TransactionID");
                                    String TransactionDate = tr.getString("TransactionDate");
                                    String TransactionTime = tr.getString("TransactionTime");
                                    String BaseAmount = tr.getString("BaseAmount");
                                    String Fee = tr.getString("Fee");
                                    String TransactionAmount = tr.getString("TransactionAmount");
                                    String RunningBalance = tr.getString("RunningBalance");
                                    String TransactionDesc = tr.getString("TransactionDesc");
                                    String ReferenceInformation = tr.getString("ReferenceInformation");


                                    TransactionGtp trans = new TransactionGtp(TransactionID, TransactionDate, TransactionTime,BaseAmount,Fee,TransactionAmount,RunningBalance,TransactionDesc, ReferenceInformation);

                                    transactionGtps.add(trans);

                                }

                                // The adapter is built after the loop, so entries appear only when
                                // every element of the array parsed.
                                TransactionsGTPAdapter adapter_ = new TransactionsGTPAdapter(transactionGtps);
                                recyclerView2.setAdapter(adapter_);



                            }

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                        else{
                            // The progress dialog is closed before reading message, so even when
                            // that field is missing and getString throws, the dialog is already
                            // dismissed.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            Toast.makeText(getContext(), jo.getString("message"), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        // Parse errors are only printed; the user sees no message and the list
                        // keeps whatever it showed before.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        }else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnError(String erreur) {
                    // Network or server errors show nothing to the user and only close the
                    // progress dialog; once the fragment is detached both getActivity and
                    // getContext return null, so nothing is closed.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    }else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            });

        } catch (Exception err) {

        }


        return rootView;
    }

    /**
     * Handles the two header buttons by view id: back pops the fragment back stack at once, and
     * search builds and shows the date-range dialog.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {


        public void onClick(View v) {

            int id = v.getId();

            switch (id) {

                case R.id.ibBack:
                    // popBackStackImmediate performs the pop synchronously instead of scheduling
                    // it for later.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                case R.id.ib_search:
                    Context context = getContext();


                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Inflated with a null parent because the AlertDialog supplies the container
                    // once setView is called.
                    View dialogView = inflater.inflate(R.layout.dialog_search_operation, null);
                    ImageView imageView = (ImageView) dialogView.findViewById(R.id.btn_cnl1);

                    ed_date_deb = (EditText) dialogView.findViewById(R.id.ed_date_deb);
                    ed_date_fin = (EditText) dialogView.findViewById(R.id.ed_date_fin);
                    ed_svce = (EditText) dialogView.findViewById(R.id.ed_svce);
                    btn_search_svce = (Button) dialogView.findViewById(R.id.btn_search_svce);

                    // The service field is hidden, leaving only the date range. TYPE_NULL keeps
                    // the soft keyboard away, so dates enter only through the pickers.
                    ed_svce.setVisibility(View.GONE);
                    ed_date_deb.setInputType(InputType.TYPE_NULL);
                    ed_date_fin.setInputType(InputType.TYPE_NULL);
                    // Both ends start at today, so searching without picking sends a one-day
                    // range; display text and request strings come from the same Date, so they
                    // name the same day.
                    Date now=new Date();
                    ed_date_deb.setText(dateFormatter2.format(now));
                    ed_date_fin.setText(dateFormatter2.format(now));
                    dteDebEn=dateFormatter.format(now);
                        dteFinEn=dateFormatter.format(now);



                    builder.setView(dialogView);
                    // A new dialog is created on every click and stored in alertDialog, replacing
                    // any earlier one.
                    alertDialog = builder.create();
                    alertDialog.setCancelable(true);
                    alertDialog.show();

                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                    // The picker always opens on today, not on the date currently in the field.
                    ed_date_deb.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View view) {
                            final EditText edit = ed_date_deb;
                            final Calendar mcurrentDate = Calendar.getInstance();
                            int mYear = mcurrentDate.get(Calendar.YEAR);
                            int myMonth = mcurrentDate.get(Calendar.MONTH);
                            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog mDatePicker = new DatePickerDialog(
                                    getContext(),  new DatePickerDialog.OnDateSetListener( ) {

                                // DatePicker months are zero-based like Calendar's, so
                                // selectedmonth passes straight into cal.set; month 2 is March.
                                // The current time of day is kept in cal, but only the date is
                                // formatted.
                                public void onDateSet(DatePicker datePicker, int selectedyear, int selectedmonth, int selectedday) {

                                    final Calendar cal = Calendar.getInstance();
                                    cal.set(selectedyear, selectedmonth, selectedday);

                                        // Shown text and dteDebEn are set from the same Calendar,
                                        // so what the user sees and what is sent stay the same
                                        // day.
                                        edit.setText(dateFormatter2.format(cal.getTime()));
                                        dteDebEn=dateFormatter.format(cal.getTime());

                                }
                            }, mYear, myMonth, mDay);
                            mDatePicker.show();
                            // This runs as soon as the picker opens, before any choice is made, so
                            // it logs the start date held before this pick.
                            Log.i("DetailBNIFIC", "OnSuccess: " + dteDebEn.toUpperCase());

                        }
                    });

                    // Same flow as the start field, but the result goes to ed_date_fin and
                    // dteFinEn.
                    ed_date_fin.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View view) {
                            final EditText edit = ed_date_fin;
                            final Calendar mcurrentDate = Calendar.getInstance();
                            int mYear = mcurrentDate.get(Calendar.YEAR);
                            int myMonth = mcurrentDate.get(Calendar.MONTH);
                            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog mDatePicker = new DatePickerDialog(
                                    getContext(),  new DatePickerDialog.OnDateSetListener( ) {


                                public void onDateSet(DatePicker datePicker, int selectedyear, int selectedmonth, int selectedday) {

                                    final Calendar cal = Calendar.getInstance();
                                    cal.set(selectedyear, selectedmonth, selectedday);

                                        edit.setText(dateFormatter2.format(cal.getTime()));
                                        dteFinEn=dateFormatter.format(cal.getTime());

                                }
                            }, mYear, myMonth, mDay);
                            mDatePicker.show();

                        }
                    });

                    // Sends the chosen range; dteDebEn and dteFinEn are read at click time, so the
                    // most recently picked days are used.
                    btn_search_svce.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            String customerId=Utils.custumerId;
                            String dteDeb=dteDebEn.toUpperCase();
                            String dteFin=dteFinEn.toUpperCase();
                            // Captures the current dialog in a local so the callback closes the
                            // dialog this search came from, even if alertDialog is reassigned
                            // before the response arrives.
                            final AlertDialog alert = alertDialog;

                            try {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("customerid", customerId);
                                params.put("startDate", dteDeb);
                                params.put("endDate", dteFin);






                                Log.i("DetailBNIFIC", "param getTransactionParams: "  + params);
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.show();
                                }else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.show();
                                }
                                Utils.api_call(getContext(), "https://api.cardservice.example/ws_v2/SecureCard/getTransaction", 1, params, new Utils.ResponseCallback() {
                                    @Override
                                    public void OnSuccess(String result) {
                                        JSONObject jo = null;
                                        try {
                                            Log.i("DetailBNIFIC", "result getTransactionParams: " + result);
                                            jo = new JSONObject(result);
                                            if (jo.getBoolean("status") == true) {
                                                transactionGtps = new ArrayList<>();
                                                JSONObject content = jo.getJSONObject("content");
                                                // A null or missing list is treated as empty: a
                                                // message is shown and the displayed list is cleared.
                                                if(content.isNull("TransactionActivityList")){
                                                    Toast.makeText(getContext(), "Vous n'avez aucune transaction", Toast.LENGTH_LONG).show();
                                                }
                                                // Because the null case becomes an empty array, a
                                                // true status here always replaces the adapter,
                                                // which clears the list when nothing matches.
                                                JSONArray transaction = content.isNull("TransactionActivityList") ? new JSONArray() : content.getJSONArray("TransactionActivityList");
                                                for (int i = 0; i < transaction.length(); i++) {

                                                    JSONObject tr = transaction.getJSONObject(i);
                                                    String TransactionID = tr.getString("TransactionID");
                                                    String TransactionDate = tr.getString("TransactionDate");
                                                    String TransactionTime = tr.getString("TransactionTime");
                                                    String BaseAmount = tr.getString("BaseAmount");
                                                    String Fee = tr.getString("Fee");
                                                    String TransactionAmount = tr.getString("TransactionAmount");
                                                    String RunningBalance = tr.getString("RunningBalance");
                                                    String TransactionDesc = tr.getString("TransactionDesc");
                                                    String ReferenceInformation = tr.getString("ReferenceInformation");


                                                    TransactionGtp trans  = new TransactionGtp(TransactionID,TransactionDate,TransactionTime,BaseAmount,Fee,TransactionAmount,RunningBalance,TransactionDesc,ReferenceInformation);

                                                    transactionGtps.add(trans);

                                                }

                                                TransactionsGTPAdapter adapter_ = new TransactionsGTPAdapter(transactionGtps);
                                                recyclerView2.setAdapter(adapter_);

                                                // The search dialog closes only on a true status;
                                                // after a false status, a parse error or an error it
                                                // stays open for another try.
                                                alert.dismiss();
                                                // The header uses the dialog's dd-MM-yyyy text:
                                                // "Période du", then "05-03-yyyy au" for a start on
                                                // the 5th of March, then the end date.
                                                String deb = ed_date_deb.getText().toString();
                                                String fin = ed_date_fin.getText().toString();

                                                tv_periode.setText("Période du");
                                                tv_dateDebut.setText(deb+" au");
                                                tv_dateFin.setText(fin);


                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                }else if (getContext() != null) {
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                }
                                            }
                                            else{
                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                }else if (getContext() != null) {
                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                }
                                                // As on the first load, the progress dialog is
                                                // dismissed before message is read, so a missing
                                                // field still leaves it closed.
                                                Toast.makeText(getContext(), jo.getString("message"), Toast.LENGTH_LONG).show();
                                            }


                                        } catch (JSONException e) {
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            }else if (getContext() != null) {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                            e.printStackTrace();
                                        }
                                    }

                                    // Errors leave the search dialog open and show no message;
                                    // only the progress dialog is closed, when the fragment is
                                    // still attached.
                                    @Override
                                    public void OnError(String erreur) {
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        }else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                    }
                                });
                            }
                            catch (Exception err){


                            }

                        }



                    });
                    break;

                // Clicks from any other view id are ignored.
                default:
                    break;
            }
        }

    };

}
