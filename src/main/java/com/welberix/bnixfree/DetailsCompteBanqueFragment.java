/*
 * Shows the operations of one bank account in a vertical list and offers a date-range search
 * dialog. The host passes the account number as the "num_compte" argument. onCreateView reads it,
 * sets up the list and calls transacBNK, which posts the number to the bank service. On a true
 * status, transacBNK turns each entry of data.operations into a TransactionBnk and binds the list
 * to a new TransactionsBNKAdapter. The host activity must be a MainActivity, whose progressDialog
 * is shown before the request and dismissed on every response path, while the search dialog keeps
 * its chosen bounds in dteDebEn and dteFinEn.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.TransactionsBNKAdapter;
import com.welberix.bnixfree.models.TransactionBnk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsCompteBanqueFragment extends Fragment {
    /**
     * Host activity captured in onAttach; the back button pops its fragment back stack.
     */
    FragmentActivity myContext;
    private RecyclerView recyclerView2;
    private ImageButton ibBack,ib_search;
    /**
     * Holds the search dialog while it is open, so the cancel icon's listener, created in the same
     * click, can dismiss it.
     */
    AlertDialog alertDialog;
    private TextView tv_dateDebut,tv_dateFin,tv_au,tv_periode;
/**
 * dateFormatter gives a two-digit day, an English three-letter month and a four-digit year, and is
 * used for the values in dteDebEn and dteFinEn. dateFormatter2 gives day, month and year in digits
 * and is what the dialog's date fields display.
 */
SimpleDateFormat dateFormatter,dateFormatter2;
private EditText ed_date_deb,ed_date_fin;
Button btn_search_svce;
private EditText ed_svce;
    /**
     * Replaced by a new list on each successful response, so the adapter built afterwards gets
     * exactly the operations parsed from that response.
     */
    public ArrayList<TransactionBnk> transactionBnks = new ArrayList<>();
    public ArrayList<TransactionBnk> transactionBnks_search = new ArrayList<>();
    /**
     * dteDebEn and dteFinEn hold the search bounds in dateFormatter's pattern; num_compte is the
     * account taken from the fragment arguments.
     */
    private String dteDebEn,dteFinEn,num_compte;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException unless the fragment is attached to a
        // FragmentActivity.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_comptebanque,container,false);

        // The arguments must be set and carry "num_compte"; a null bundle makes the next line
        // throw.
        Bundle args = getArguments();
        num_compte = args.getString("num_compte");
        ibBack = view.findViewById(R.id.ibBack);
        ib_search = view.findViewById(R.id.ib_search);
        recyclerView2 = view.findViewById(R.id.recyclerView2);
        ib_search = view.findViewById(R.id.ib_search);
        tv_dateDebut =  view.findViewById(R.id.tv_dateDebut);
        tv_dateFin = view. findViewById(R.id.tv_dateFin);
        tv_periode =  view.findViewById(R.id.tv_periode);
        tv_au = view. findViewById(R.id.tv_au);
// The period labels start empty, and tv_au is cleared along with them.
tv_periode.setText("");

tv_dateDebut.setText("");
        tv_dateFin.setText("");
        if (tv_dateDebut.getText().toString().equals("")){
            tv_au.setText("");
        }




        // Both buttons share mEventListener, which tells them apart by view id.
        ibBack.setOnClickListener(mEventListener);
        ib_search.setOnClickListener(mEventListener);
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        dateFormatter2 = new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE);
        // Vertical, non-reversed list for the operations; no adapter is attached until the
        // response arrives.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
recyclerView2.setLayoutManager(mLayoutManager);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());




        // dteFinEn is first set to the same day one month back from now, in dateFormatter's
        // pattern; opening the search dialog later resets it to today.
        Calendar calendar2 = Calendar.getInstance();
         dateFormatter.format(calendar2.getTime());
        calendar2.add(Calendar.MONTH,-1);
           dteFinEn = dateFormatter.format(calendar2.getTime());


        // Exceptions thrown while starting the request are caught here, so the inflated layout is
        // still returned.
        try {

          transacBNK(num_compte);
        } catch (Exception ex)
        {

        }



        return view;
    }


    /**
     * Sends the account number under the key "account" through Utils.api_call and fills the list
     * from the callback. The progress dialog is shown first, and each branch of both callbacks
     * dismisses it, trying getActivity() and then getContext().
     */
    private void transacBNK(String num_compte) {
        HashMap<String, String> post_data = new HashMap<String, String>();
        post_data.put("account",num_compte);

        Log.i("soldeFragment","param getTransactionBnk: " +post_data );
        // The host is cast to MainActivity to reach its shared progressDialog; both lookups return
        // null once the fragment is detached, and then nothing is shown.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }
        Utils.api_call(getContext(), "https://bank.api.example/index.php/ws_v2/Bank/getList",
                1, post_data, new Utils.ResponseCallback() {
                    @Override
                    public void OnSuccess(String result) {
                        try {
                            JSONObject res = new JSONObject(result);
                            Log.i("soldeFragment", "result getTransaction: "+result);
                            // A false status shows the server's "message" text in a toast after
                            // dismissing the progress dialog.
                            if(res.getBoolean("status"))
                            {
                                // Each operation needs amount, datoper, libelle, nooper and
                                // reference as strings, passed to TransactionBnk in that order. If
                                // any one is absent, getString throws and the JSONException branch
                                // runs, so no adapter is set and nothing from that response is
                                // shown.
                                transactionBnks = new ArrayList<>();
                                JSONObject data = res.getJSONObject("data");
                                JSONArray operations = data.getJSONArray("operations");

                                // An empty operations array gives a toast saying there are no
                                // transactions and leaves any earlier adapter in place.
                                if(operations.length()>0)
                                {
                                    for (int i = 0; i < operations.length(); i++) {
                                        JSONObject one = operations.getJSONObject(i);
                                        TransactionBnk b = new TransactionBnk(
                                                one.getString("amount"),
                                                one.getString("datoper"),
                                                one.getString("libelle"),
                                                one.getString("nooper"),
                                                one.getString("reference"));

                                        transactionBnks.add(b);

                                    }
                                    // A new adapter is built for each response rather than
                                    // updating an existing one.
                                    TransactionsBNKAdapter ta = new TransactionsBNKAdapter(getActivity(), transactionBnks);
                                    recyclerView2.setAdapter(ta);
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }

                                }else
                                {

                                    if (getContext() != null) {
                                        Toast.makeText(getContext(), "Vous n'avez aucune transaction", Toast.LENGTH_LONG).show();
                                    }
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }


                                }

                            }
                            else
                            {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), res.getString("message"), Toast.LENGTH_LONG).show();
                                }

                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key only dismisses the progress dialog
                            // and prints the trace; the user gets no message.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void OnError(String result) {

                        // A failed call dismisses the progress dialog without any toast.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                });
    }
    /**
     * Handles both header buttons: back pops the back stack, and search builds and shows the
     * date-range dialog.
     */
    private View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.ibBack:
                    // popBackStackImmediate runs the pop synchronously, returning to the previous
                    // fragment within this call.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                case R.id.ib_search:
                    Context dialogContext = getContext();
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Inflated without a parent because the AlertDialog supplies its own
                    // container.
                    View layout = inflater.inflate(R.layout.dialog_search_operation,null);
                    ImageView btn_cnl = (ImageView) layout.findViewById(R.id.btn_cnl1);
                     ed_date_deb =  layout.findViewById(R.id.ed_date_deb);
                   ed_date_fin = layout. findViewById(R.id.ed_date_fin);
                    ed_svce = layout. findViewById(R.id.ed_svce);
                    btn_search_svce = layout. findViewById(R.id.btn_search_svce);
                    // The service field of the dialog layout is hidden, so only the date range is
                    // shown.
                    ed_svce.setVisibility(View.GONE);
                    // TYPE_NULL keeps the soft keyboard from opening, so the dates can be changed
                    // only through the pickers set up below.
                    ed_date_deb.setInputType(InputType.TYPE_NULL);
                    ed_date_fin.setInputType(InputType.TYPE_NULL);
                    //Calcul de l'heure
                    Date date1 = new Date();
                    // Both fields start at today, shown in dateFormatter2's pattern and stored in
                    // dteDebEn and dteFinEn in dateFormatter's pattern. This overwrites the
                    // one-month-back value set in onCreateView.
                    ed_date_deb.setText(dateFormatter2.format(date1));
                    ed_date_fin.setText(dateFormatter2.format(date1));
                    dteDebEn = dateFormatter.format(date1);
                    dteFinEn = dateFormatter.format(date1);

                    // Built from the fragment's context; since it is cancelable, the back button
                    // or a tap outside closes it as well as the cancel icon.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(dialogContext);
                    dialog.setView(layout);
                    alertDialog = dialog.create();
                    alertDialog.setCancelable(true);
                    alertDialog.show();

                    ed_date_deb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar c1= Calendar.getInstance();
                            // The picker opens on today's date; the month it reports is
                            // zero-based, the same as Calendar.set expects.
                            DatePickerDialog  datePickerDialog1 = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    // Starting from getInstance keeps the current time of day;
                                    // only the year, month and day come from the picker.
                                    Calendar myCalendar = Calendar.getInstance();
                                    myCalendar.set(year,month,dayOfMonth);
                                    ed_date_deb.setText(dateFormatter2.format(myCalendar.getTime()));
                                    dteDebEn = dateFormatter.format(myCalendar.getTime());

                                }

                            }, c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),c1. get(Calendar.DAY_OF_MONTH));
                            datePickerDialog1.show();
                            // show() returns before a date is picked, so this logs, in upper case,
                            // the start bound held when the picker opened.
                            Log.i("DetailBNIFIC","OnSuccess: " + dteDebEn.toUpperCase());
                        }
                    });
                    ed_date_fin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar c1= Calendar.getInstance();
                            // Same picker logic as the start field, writing to ed_date_fin and
                            // dteFinEn instead.
                            DatePickerDialog  datePickerDialog1 = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    Calendar myCalendar = Calendar.getInstance();
                                    myCalendar.set(year,month,dayOfMonth);
                                    ed_date_fin.setText(dateFormatter2.format(myCalendar.getTime()));
                                    dteFinEn = dateFormatter.format(myCalendar.getTime());

                                }

                            }, c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),c1. get(Calendar.DAY_OF_MONTH));
                            datePickerDialog1.show();
                        }
                    });


                    btn_search_svce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    btn_cnl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the alertDialog field set when this dialog was created; opening
                            // the dialog again replaces that reference.
                            alertDialog.dismiss();
                        }
                    });






                    break;


            }
        }
    };

}
