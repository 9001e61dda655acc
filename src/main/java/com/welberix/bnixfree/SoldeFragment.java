/*
 * Shows the balance and recent operations of either a payment card or a bank account, chosen by
 * the "val" argument, and lets the user top that balance up from the wallet or see it converted
 * into another currency. onCreateView reads the arguments and fires a balance request and an
 * operation-list request for the chosen kind, filling tv_solde, tv_solde2 and recyclerView2. Taps
 * go through mEventListener: the top-up path runs a sub-service lookup, then rechargerCard for the
 * fees, a recap dialog, a six-digit PIN check and a wallet transfer, and finally rave_rechar for a
 * card or doTransferBnk for an account. The alertDialog field is shared by every dialog built here
 * except the PIN dialog (kept in alertDialogPaie) and holds the most recently created one.
 * Requests show MainActivity's progressDialog and their handlers dismiss it.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welberix.bnixfree.adapter.SearchDevisesAdapter;
import com.welberix.bnixfree.adapter.TransactionsBNKAdapter;
import com.welberix.bnixfree.adapter.TransactionsGTPAdapter;
import com.welberix.bnixfree.models.Devises;
import com.welberix.bnixfree.models.Sous_service;
import com.welberix.bnixfree.models.TransactionBnk;
import com.welberix.bnixfree.models.TransactionGtp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoldeFragment extends Fragment {

    /**
     * Holds 1 and is passed as the third argument of api_call for the fee, card-funding and
     * bank-transfer requests, the same value the other POST-style calls here pass as a literal 1.
     */
    private static final int req_pin = 1;
    /**
     * The three tappable blocks (top-up, convert, details) all share mEventListener. ll_detais has
     * no case in its switch, so a tap on it does nothing.
     */
    public LinearLayout ll_ajout,ll_convert,ll_detais;
    public TextView tv_solde,tv_devise, tv_info, tv_solde2, tv_devise2;
    public ImageButton ibBack;
    public FragmentActivity myContext;
    /**
     * All seven are read from the fragment arguments in onCreateView. val picks the card path
     * ("carteBni") or the bank path ("cptebq") and must be present, because onCreateView calls
     * val.equals on it. rib and num_compte become the transfer details, lastdigits goes to the
     * card funding call, versbni and client_id go to the bank transfer, and libCard is only shown
     * in the recap.
     */
    public String rib, libCard, lastdigits, num_compte, val, client_id, versbni;
    /**
     * alertDialogPaie holds the PIN dialog and is closed when the wallet transfer answers, and
     * again in doTransferBnk. alertDialog is reassigned by the top-up, convert and recap dialogs,
     * so any dismiss on it closes whichever of those was created last.
     */
    public AlertDialog alertDialogPaie, alertDialog;

    ArrayList<String> listByMonth = new ArrayList<>();
    /**
     * Each list is replaced by a fresh one on every successful list response before it is handed
     * to a new adapter, so a reload never appends to older rows.
     */
    public ArrayList<TransactionGtp> transactionGtps = new ArrayList<>();
    public ArrayList<TransactionBnk> transactionBnks = new ArrayList<>();

    /**
     * rv_devise is looked up again from a freshly inflated view every time the convert dialog
     * opens, so it always points at the list of the open dialog.
     */
    public RecyclerView recyclerView2, rv_devise;
    /**
     * Set only by getAllDevises once the currency list arrives. The search box filters through it
     * and checks it for null, because the user can type before the first list is loaded.
     */
    public SearchDevisesAdapter searchDevisesAdapter;
    /**
     * US locale makes the MMM part an English month abbreviation regardless of the device
     * language. The result is uppercased before it is sent, so the server receives forms such as
     * "MAR" rather than "Mar".
     */
    public SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    SimpleDateFormat with = new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE);

    /**
     * Replaced wholesale by getAllDevises on each successful load. Item taps in the convert dialog
     * index into it by adapter position.
     */
    public ArrayList<Devises> devises = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        // Requires the host to be a FragmentActivity, or this cast throws ClassCastException.
        // myContext is then used only to pop the back stack when the back button is tapped.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container (false), as onCreateView must
        // return an unattached root for the fragment manager to add.
        View rootView = inflater.inflate(R.layout.fragment_solde, container, false);

        ll_ajout = rootView.findViewById(R.id.ll_ajout);
        ll_convert = rootView.findViewById(R.id.ll_convert);
        ll_detais = rootView.findViewById(R.id.ll_detais);
        tv_solde = rootView.findViewById(R.id.tv_solde);
        ibBack = rootView.findViewById(R.id.ibBack);
        tv_devise = rootView.findViewById(R.id.tv_devise);
        tv_info = rootView.findViewById(R.id.tv_info);
        tv_solde2 = rootView.findViewById(R.id.tv_solde2);
        tv_devise2 = rootView.findViewById(R.id.tv_devise2);
        recyclerView2 = rootView.findViewById(R.id.recyclerView2);

        // The layout manager has to be set before an adapter is attached in the list handlers, or
        // the RecyclerView lays out no rows.
        recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView2.setItemAnimator(new DefaultItemAnimator());

        // récuperer les données envoyées dans le bundle
        if(getArguments()!=null){
            // Every key is read with getString, so a missing key leaves its field null. rib,
            // lastdigits, versbni and the rest are used later without null checks, so callers
            // should supply all of them for the path that val selects.
            rib = getArguments().getString("rib");
            libCard = getArguments().getString("libCard");
            lastdigits = getArguments().getString("lastdigits");
            num_compte = getArguments().getString("num_compte");
            val = getArguments().getString("val");
            client_id = getArguments().getString("client_id");
            versbni = getArguments().getString("versbni");
        }

        // A single listener serves all four views and tells them apart by view id inside its
        // switch.
        ibBack.setOnClickListener(mEventListener);
        ll_ajout.setOnClickListener(mEventListener);
        ll_convert.setOnClickListener(mEventListener);
        ll_detais.setOnClickListener(mEventListener);

        // Any val other than "carteBni" or "cptebq" skips both branches, so no request is sent and
        // the layout is returned with whatever static text it holds.
        if (val.equals("carteBni")){
            // The card balance is looked up with the shared Utils.custumerId, not with any of this
            // fragment's arguments. The operation-list request below uses the same id.
            String gtpSolde = Utils.custumerId;
            try{
                HashMap<String, String> myData=new HashMap<String, String>();

                myData.put("customerid",gtpSolde);

                // Show/dismiss pattern repeated throughout: getActivity() is tried first and
                // getContext() second, and both are cast to MainActivity, so the host must be that
                // activity. If both are null the dialog is simply not touched.
                Log.i("soldeFragment", "param getSolde: "+myData);

                if (getActivity() !=null){
                    ((MainActivity) getActivity()).progressDialog.show();
                }else if (getContext() !=null) {
                    ((MainActivity) getContext()).progressDialog.show();
                }
                // The response handler below parses the returned string as JSON. A body that is
                // not JSON, or lacks "status", lands in the JSONException branch, which dismisses
                // the spinner and shows a connection error.
                Utils.api_call(getContext(), "https://cards.wallet-api.example/ws_v2/SecureCard/getSolde",1,myData, new Utils.ResponseCallback() {
                    @Override
                    public void OnSuccess(String result) {
                        try
                        {
                            Log.i("soldeFragment", "resultsetSolde: "+result);
                            JSONObject object=new JSONObject(result);
                            // The server's boolean "status" decides success. On false, its
                            // "message" string is shown as a toast.
                            boolean reponse=object.getBoolean("status");
                            if (reponse==true){
                                //On récupère les informations du client ici
                                String solde = object.getJSONObject("content").getString("Balance");
                                // Drops the fractional part before display and conversion. For
                                // example, "15000.50" is split on the regex "\\." (the dot has to
                                // be escaped because split takes a regex) giving "15000". A value
                                // with no dot passes through unchanged.
                                if (solde.contains(".")){
                                    solde = solde.split("\\.")[0];
                                }

                                // Utils.seperateur formats the truncated balance for display. The
                                // convert dialog later strips spaces from this text to recover a
                                // plain number, so the two steps must stay in agreement.
                                tv_solde.setText(Utils.seperateur(solde));
                                tv_devise.setText(object.getJSONObject("content").getString("CurrencyCode"));

                                // Fills tv_solde2 with the truncated balance converted to currency
                                // code "978". tv_devise2 is not touched here, only when the user
                                // picks a currency in the convert dialog.
                                convertDevise("978", solde, tv_solde2);
                                Log.i("soldeFragment", "solde: "+ object.getJSONObject("content").getString("Balance"));
                                if(getActivity() != null){
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext()!=null){
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            } else {
                                // Failure path: the spinner is dismissed and the server's
                                // "message" is toasted through whichever of activity or context is
                                // still available.
                                if (getActivity() != null){
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                    Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_LONG).show();
                                } else if (getContext() != null){
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                    Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        }catch (JSONException e)
                        {
                            // Reached when the body is not valid JSON or lacks "status",
                            // "content", "Balance" or "CurrencyCode".
                            e.printStackTrace();
                            if (getActivity() != null){
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                Toast.makeText(getActivity(),"Erreur de connexion", Toast.LENGTH_LONG).show();
                            } else if (getContext() != null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                                Toast.makeText(getContext(),"Erreur de connexion", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void OnError(String error) {
                        // A transport error only dismisses the spinner. No message is shown and
                        // the balance views keep their layout text.
                        if (getActivity() !=null){
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        }else if (getContext() !=null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                });
            }catch (Exception e){
            }

            // get transaction gtp
            String transactionCustumerId = Utils.custumerId;
            // Builds a one-month window ending now: endDate is formatted first, then the calendar
            // moves back one month for startDate. Calendar clamps the day, so from the 31st of a
            // month that follows a 30-day month the start becomes the 30th.
            Calendar calendar = Calendar.getInstance();
            String endDate = dateFormatter.format(calendar.getTime());
            calendar.add(Calendar.MONTH, -1);
            String startDate = dateFormatter.format(calendar.getTime());

            // Uppercasing only changes the month abbreviation, for example "Mar" becomes "MAR".
            // Digits and dashes are unaffected.
            startDate = startDate.toUpperCase();
            endDate = endDate.toUpperCase();

            try {
                HashMap<String, String> myData=new HashMap<String, String>();

                // The server receives three keys: customerid plus the two formatted dates.
                myData.put("customerid",transactionCustumerId);
                myData.put("startDate", startDate);
                myData.put("endDate", endDate);

                Log.i("soldeFragment", "param getTransaction: "+myData);

                // This request and the balance request above share MainActivity's single
                // progressDialog, so each one shows and dismisses the same instance.
                if (getActivity() !=null){
                    ((MainActivity) getActivity()).progressDialog.show();
                }else if (getContext() !=null) {
                    ((MainActivity) getContext()).progressDialog.show();
                }

                Utils.api_call(getContext(), "https://cards.wallet-api.example/ws_v2/SecureCard/getTransaction",1,myData, new Utils.ResponseCallback() {
                    @Override
                    public void OnSuccess(String result) {
                        try
                        {
                            JSONObject object=new JSONObject(result);
                            Log.i("soldeFragment", "result getTransaction: "+result);
                            boolean reponse=object.getBoolean("status");
                            // Only a true "status" fills the list. Otherwise the server's
                            // "message" is toasted.
                            if (reponse==true){
                                //On récupère les informations du client ici
                                transactionGtps = new ArrayList<>();
                                // A missing or JSON-null TransactionActivityList is treated as "no
                                // operations": tv_info gets the empty message and the RecyclerView
                                // keeps its previous adapter, if any.
                                JSONObject content = object.getJSONObject("content");
                                // si TransactionActivityList != null, ajout list transactions sinon afficher un message
                                if (!content.isNull("TransactionActivityList")){
                                    // Every entry must carry all nine string fields read below, or
                                    // getString throws and the whole list is dropped through the
                                    // JSONException branch.
                                    JSONArray TransactionActivityList = content.getJSONArray("TransactionActivityList");
                                    for (int i = 0; i < TransactionActivityList.length(); i++){
                                        JSONObject jsonObject = TransactionActivityList.getJSONObject(i);

                                        String TransactionID = jsonObject.getString("TransactionID");
                                        String TransactionDate = jsonObject.getString("TransactionDate");
                                        String TransactionTime = jsonObject.getString("TransactionTime");
                                        String BaseAmount = jsonObject.getString("BaseAmount");
                                        String Fee = jsonObject.getString("Fee");
                                        // The server's TransactionAmount is kept in the local
                                        // named fee and passed sixth to TransactionGtp, right
                                        // after the "Fee" value.
                                        String fee = jsonObject.getString("TransactionAmount");
                                        String RunningBalance = jsonObject.getString("RunningBalance");
                                        String TransactionDesc = jsonObject.getString("TransactionDesc");
                                        String ReferenceInformation = jsonObject.getString("ReferenceInformation");

                                        // Arguments follow the TransactionGtp constructor order,
                                        // with the JSON fields copied as strings and no parsing of
                                        // amounts or dates.
                                        TransactionGtp transactionGtp = new TransactionGtp(TransactionID, TransactionDate, TransactionTime,
                                                BaseAmount,Fee, fee, RunningBalance, TransactionDesc, ReferenceInformation);
                                        transactionGtps.add(transactionGtp);

                                    }
                                    // A new adapter is built on each successful response rather
                                    // than updating an old one, which is why transactionGtps is
                                    // replaced above.
                                    TransactionsGTPAdapter transactionsGTPAdapter = new TransactionsGTPAdapter(transactionGtps);
                                    recyclerView2.setAdapter(transactionsGTPAdapter);
                                    if(getActivity() != null){
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext()!=null){
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                } else {
                                    // Shown when the key is absent or null. An empty but present
                                    // array still goes through the branch above and sets an
                                    // adapter with no rows.
                                    tv_info.setText("Vous n'avez aucune transaction");
                                    if(getActivity() != null){
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext()!=null){
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                }

                            } else {
                                // A false status only dismisses the spinner and toasts the server
                                // message. The list and tv_info are left unchanged.
                                if(getActivity() != null){
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext()!=null){
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                                Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }catch (JSONException e)
                        {
                            // Parsing failures dismiss the spinner and only log the stack trace,
                            // with no toast.
                            if(getActivity() != null){
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext()!=null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnError(String error) {
                        // A transport error dismisses the spinner silently, as in the balance
                        // request.
                        if(getActivity() != null){
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext()!=null){
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                });
            }catch (Exception e){
            }
        } else if (val.equals("cptebq")){
            // Captured once as a final local so the anonymous handler below can reach it. The bank
            // balance handler uses this value rather than asking the fragment again.
            final Context context = getContext();
            try{
                HashMap<String, String> myData=new HashMap<String, String>();

                // The bank balance is keyed by the account number from the arguments under
                // "compte", while the operation list below uses the key "account".
                myData.put("compte", num_compte);

                Log.i("soldeFragment", "param: "+myData);

                // Only a non-null context shows the spinner. It is cast to MainActivity just like
                // getActivity() elsewhere.
                if (context!=null) {
                    ((MainActivity) context).progressDialog.show();
                }
                // On success the bank response carries "availableBalance" at the top level, with
                // no "content" wrapper as in the card response.
                Utils.api_call(getContext(),"https://bank.wallet-api.example/index.php/ws_v2/Bank/getSolde",1,myData, new Utils.ResponseCallback() {
                    @Override
                    public void OnSuccess(String result) {
                        try
                        {
                            Log.i("soldeFragment", "result getSolde: "+result);
                            JSONObject object=new JSONObject(result);
                            boolean reponse=object.getBoolean("status");
                            if (reponse==true){
                                //On récupère les informations du client ici
                                if (context!=null) {
                                    ((MainActivity) context).progressDialog.dismiss();
                                }

                                // Unlike the card path, the bank balance is not cut at the decimal
                                // point: the raw string is formatted for tv_solde and sent as-is
                                // to convertDevise. tv_devise is not set on this path.
                                tv_solde.setText(Utils.seperateur(object.getString("availableBalance")));
                                convertDevise("978", object.getString("availableBalance"), tv_solde2);

                            } else {
                                if (context!=null) {
                                    ((MainActivity) context).progressDialog.dismiss();
                                }
                                // A false status toasts the server's "message" after dismissing
                                // the spinner.
                                Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_LONG).show();

                            }
                        }catch (JSONException e)
                        {
                            // A body without valid JSON, "status" or "availableBalance" ends here
                            // with a connection error toast.
                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            if (context!=null) {
                                ((MainActivity) context).progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void OnError(String error) {
                        // A transport error just dismisses the spinner.
                        if (context!=null) {
                            ((MainActivity) context).progressDialog.dismiss();
                        }
                    }
                });
            }catch (Exception e){

            }

            // The operation list uses the same account number as the balance request above.
            String fromBnkTransaction = num_compte;
            try{
                HashMap<String, String> myData=new HashMap<String, String>();

                // The list endpoint expects the account under "account".
                myData.put("account", fromBnkTransaction);

                Log.i("soldeFragment", "param getTransactionBnk: "+myData);

                if (getActivity() !=null){
                    ((MainActivity) getActivity()).progressDialog.show();
                }else if (getContext() !=null) {
                    ((MainActivity) getContext()).progressDialog.show();
                }
                // The handler expects the operations under data.operations, each with amount,
                // datoper, libelle, nooper and reference.
                Utils.api_call(getContext(), "https://bank.wallet-api.example/index.php/ws_v2/Bank/getList",1,myData, new Utils.ResponseCallback() {
                    @Override
                    public void OnSuccess(String result) {
                        try
                        {
                            JSONObject object=new JSONObject(result);
                            Log.i("soldeFragment", "result getTransaction: "+result);
                            boolean reponse=object.getBoolean("status");
                            if (reponse==true){
                                //On récupère les informations du client ici
                                transactionBnks = new ArrayList<>();
                                // A missing "data" object or "operations" array throws
                                // JSONException, which dismisses the spinner and logs without a
                                // toast.
                                JSONObject data = object.getJSONObject("data");
                                JSONArray operations = data.getJSONArray("operations");
                                // An empty array shows the no-operation message in tv_info. Only a
                                // non-empty array replaces the adapter.
                                if (operations.length()>0){
                                    for (int i = 0; i < operations.length(); i++){
                                        JSONObject jsonObject = operations.getJSONObject(i);

                                        String amount = jsonObject.getString("amount");
                                        String datoper = jsonObject.getString("datoper");
                                        String libelle = jsonObject.getString("libelle");
                                        String nooper = jsonObject.getString("nooper");
                                        String reference = jsonObject.getString("reference");

                                        // The JSON strings go unchanged into TransactionBnk in
                                        // constructor order.
                                        TransactionBnk transactionBnk = new TransactionBnk(amount, datoper, libelle, nooper, reference);
                                        transactionBnks.add(transactionBnk);

                                    }
                                    // Unlike the card adapter, the bank adapter also receives the
                                    // activity.
                                    TransactionsBNKAdapter transactionsBNKAdapter = new TransactionsBNKAdapter(getActivity(),transactionBnks);
                                    recyclerView2.setAdapter(transactionsBNKAdapter);
                                    if(getActivity() != null){
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext()!=null){
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                } else {
                                    // Same empty-list message as the card path.
                                    tv_info.setText("Vous n'avez aucune transaction");
                                    if(getActivity() != null){
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext()!=null){
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                }

                            } else {
                                // The outer test already requires a non-null activity with a
                                // progressDialog, so only the getActivity() branch inside can run.
                                // The toast that follows is shown either way.
                                if (getActivity() != null && ((MainActivity) getActivity()).progressDialog != null){
                                    if(getActivity() != null){
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext()!=null){
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                }
                                // The server's "message" is toasted for a false status.
                                Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        }catch (JSONException e)
                        {
                            // Parsing failures dismiss the spinner and log only.
                            if(getActivity() != null){
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext()!=null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnError(String error) {
                        if(getActivity() != null){
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext()!=null){
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                });
            }catch (Exception e){
            }
        }
        return rootView;
    }

    /**
     * Created when the fragment instance is built, so it exists before onCreateView registers it.
     * The switch dispatches on the tapped view's id.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        // NonConstantResourceId is suppressed because switching on R.id values is flagged by lint
        // when resource ids are not compile-time constants.
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            // Only three ids are handled. Any other view registered here, such as ll_detais, falls
            // through the switch and does nothing.
            switch (v.getId()) {
                case R.id.ibBack:
                    // Pops the back stack at once rather than scheduling it, so this fragment is
                    // removed before the click returns.
                    myContext.getSupportFragmentManager().popBackStackImmediate();

                    break;
                case R.id.ll_ajout:
                    // Top-up path: builds the amount dialog, starts the sub-service lookup, and
                    // shows the dialog without waiting for the lookup's answer.
                    Context context = getContext();
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // The view is inflated with a null parent because the dialog builder attaches
                    // it through setView.
                    View dialog_pin = inflater.inflate(R.layout.dialog_recharge, null);
                    TextView tv_titre_dlg = (TextView) dialog_pin.findViewById(R.id.tv_titre_dlg);
                    EditText et_mtRecharge = (EditText) dialog_pin.findViewById(R.id.et_mtRecharge);
                    Button btn_valider_recharge = (Button) dialog_pin.findViewById(R.id.btn_valider_recharge);

                    // The builder uses the fragment's context, so a detached fragment would pass
                    // null here.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(dialog_pin);
                    tv_titre_dlg.setText("Recharger votre carte");
                    // The lookup runs while the amount dialog is open. Its result must land in
                    // Utils.sous_service before the PIN step, because the wallet transfer reads
                    // Id_sous_service and Frs_contact from it.
                    try{
                        HashMap<String, String> myData=new HashMap<String, String>();
                        if (getActivity() !=null){
                            ((MainActivity) getActivity()).progressDialog.show();
                        }else if (getContext() !=null) {
                            ((MainActivity) getContext()).progressDialog.show();
                        }
                        // Sub-services for service 1 are filtered by the user's country id
                        // appended to the query. myData stays empty, and 0 is passed as the third
                        // argument.
                        Utils.api_call(getContext(), "https://core.wallet-api.example/v4-003/sous_services.php?service_id=1"+"&pays="+Utils.user_data.id_pays,0,myData, new Utils.ResponseCallback() {
                            @Override
                            public void OnSuccess(String result) {
                                try
                                {
                                    ArrayList<String> sous_ser = new ArrayList<String>();
                                    JSONObject object=new JSONObject(result);
                                    Log.i("Assurance", "result assurance: "+result);

                                    // This endpoint reports success as the integer "success" equal
                                    // to 1, not the boolean "status" the other endpoints use, and
                                    // its error text is under "msg".
                                    if (object.getInt("success") ==1){
                                        //On récupère les informations du sous service ici
                                        JSONArray data = object.getJSONArray("data");
                                        // Each entry is scanned. If several share the wanted id,
                                        // the last one wins, and if none matches
                                        // Utils.sous_service keeps whatever an earlier screen left
                                        // in it.
                                        for (int i=0; i<data.length(); i++){
                                            JSONObject jsonObject = data.getJSONObject(i);
                                            // The card path keeps sub-service "68" and the bank
                                            // path keeps "67". The same pair is chosen again for
                                            // ss_svces when the amount is validated, so both
                                            // places must be changed together.
                                            if (val.equals("carteBni")){
                                                String id_sous_service = jsonObject.getString("id_sous_service");
                                                if (id_sous_service.equals("68")){
                                                    Utils.sous_service = new Sous_service(jsonObject);
                                                    Log.i("carteDetailsFragment", "sous_service: "+ Utils.sous_service.Id_sous_service);
                                                }
                                            } else if (val.equals("cptebq")){
                                                String id_sous_service = jsonObject.getString("id_sous_service");
                                                if(id_sous_service.equals("67")){
                                                    Utils.sous_service = new Sous_service(jsonObject);
                                                    Log.i("carteDetailsFragment", "sous_service: "+ Utils.sous_service.Id_sous_service);
                                                }
                                            }
                                        }
                                        // The spinner is dismissed only after the whole array has
                                        // been scanned.
                                        if(getActivity() != null){
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext()!=null){
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                    } else {
                                        if(getActivity() != null){
                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                        } else if (getContext()!=null){
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                        // A non-1 "success" toasts the "msg" field.
                                        Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                }catch (JSONException e)
                                {
                                    // Malformed JSON shows a connection error, but the amount
                                    // dialog stays open.
                                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                    if(getActivity() != null){
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext()!=null){
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void OnError(String error) {
                                if(getActivity() != null){
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext()!=null){
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                                // A transport error also closes the amount dialog through
                                // alertDialog, since the lookup result the later steps need will
                                // not arrive.
                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                // The null check covers an error that arrives before
                                // builder.create below has assigned the field.
                                if (alertDialog != null){
                                    alertDialog.dismiss();
                                }
                            }
                        });
                    }catch (Exception e) {

                    }

                    // alertDialog now points at the amount dialog. It keeps doing so until the
                    // recap or convert dialog replaces it.
                    alertDialog = builder.create();
                    alertDialog.setCancelable(true);
                    alertDialog.show();

                    // The amount button only validates that text was typed and then starts the fee
                    // request.
                    btn_valider_recharge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // on vérifie d'abord si le montant n'est pas null avant d'aalant au recap
                            if (et_mtRecharge.getText().toString().isEmpty()){
                                // An empty field shows an inline error and sends nothing. Any
                                // non-empty text, including non-numeric input, is passed on
                                // unchanged.
                                et_mtRecharge.setError("Entrez le montant svp !");
                            } else {
                                // ss_svces stays null for a val other than "carteBni" or "cptebq",
                                // and is sent that way.
                                String ss_svces = null;
                                if (val.equals("carteBni")){
                                    ss_svces = "68";
                                } else if (val.equals("cptebq")) {
                                    ss_svces = "67";
                                }
                                // The typed amount goes to rechargerCard as a string. The amount
                                // dialog remains open behind the recap that rechargerCard builds.
                                rechargerCard(et_mtRecharge.getText().toString(), ss_svces);
                            }
                        }
                    });
                    break;
                // Convert path: shows a searchable currency list, and a tap converts the displayed
                // balance into the chosen currency.
                case R.id.ll_convert:
                    // Reuses the context local declared in the previous case, because switch cases
                    // share one scope.
                    context = getContext();
                    LayoutInflater inflater1 = LayoutInflater.from(getActivity());
                    // The currency picker reuses the city-list layout, with its search view and
                    // list.
                    View dialog_pin1 = inflater1.inflate(R.layout.dialog_liste_ville, null);
                    SearchView sv_ville = (SearchView) dialog_pin1.findViewById(R.id.sv_ville);
                    // The field is set from the new dialog view so getAllDevises and the touch
                    // listener act on this dialog's list.
                    rv_devise = (RecyclerView) dialog_pin1.findViewById(R.id.rv_ville);
                    ImageView btn_cnl = (ImageView) dialog_pin1.findViewById(R.id.btn_cnl);

                    // The layout manager must be in place before getAllDevises sets the adapter.
                    rv_devise.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv_devise.setItemAnimator(new DefaultItemAnimator());

                    // Starts the currency download. The list stays empty until the response builds
                    // searchDevisesAdapter.
                    getAllDevises(rv_devise);

                    // RecyclerTouchListener reports the tapped row position, which is used to
                    // index devises directly.
                    rv_devise.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_devise, new ClickListener() {
                        @Override
                        public void onClick(View view, final int position) {
                            // The currency is read from the full devises list at that position.
                            final Devises devise = devises.get(position);
                            // Shows the alphabetic code while the numeric code_devise is what is
                            // sent to the converter.
                            tv_devise2.setText(devise.code_alpha_devise);
                            Log.i("soldeFragment", "code devise: "+devise.code_devise);
                            // Removes the spaces from the displayed balance before converting, for
                            // example "12 345" becomes "12345", so the amount is sent without the
                            // display formatting.
                            convertDevise(devise.code_devise, tv_solde.getText().toString().replace(" ",""), tv_solde2);
                            // alertDialog here is the currency dialog created below, since the tap
                            // can only happen after it is shown.
                            alertDialog.dismiss();
                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                    }));

                    // Filtering happens on every keystroke. Submit returns false so the search
                    // view keeps its default behaviour.
                    sv_ville.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // Before the currency list has arrived, the adapter is null and typing
                            // is ignored. On a reopened dialog it may still be the previous list's
                            // adapter until the new one replaces it.
                            if (searchDevisesAdapter != null){
                                searchDevisesAdapter.filter(newText);
                            }
                            return false;
                        }
                    });

                    // The dialog wraps the inflated picker view and replaces whatever alertDialog
                    // held before.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    builder1.setView(dialog_pin1);

                    // From here alertDialog is the currency dialog, closed by a row tap or the
                    // cancel image.
                    alertDialog = builder1.create();
                    alertDialog.setCancelable(true);
                    alertDialog.show();

                    // The cancel image closes the picker without changing tv_devise2 or tv_solde2.
                    btn_cnl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Sends sourceamount from currency code "952" to destinationcurrencycode with a fixed markup
     * of "0.0", and writes the returned destinationAmount into tv. A false status leaves tv
     * unchanged without a message.
     */
    public void convertDevise(String destinationcurrencycode, String sourceamount, TextView tv){

        // The spinner is shown before the request. The handlers and the final block of this method
        // dismiss it.
        if (getActivity() !=null){
            ((MainActivity) getActivity()).progressDialog.show();
        }else if (getContext() !=null) {
            ((MainActivity) getContext()).progressDialog.show();
        }

        // All four values are strings. sourceamount is passed through exactly as the caller gives
        // it, with or without decimals.
        HashMap<String, String> myData=new HashMap<>();

        myData.put("destinationcurrencycode", destinationcurrencycode);
        myData.put("markuprate", "0.0");
        myData.put("sourceamount", sourceamount);
        myData.put("sourcecurrencycode", "952");

        Log.i("CarteDetails", "param convertDevise: "+myData);

        // The response is read from data.destinationAmount.
        Utils.api_call(getContext(), "https://core.wallet-api.example/v4-003/conversion.php",1,myData, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try
                {
                    Log.i("CarteDetails", "result convertDevise: "+result);
                    JSONObject object=new JSONObject(result);
                    boolean reponse=object.getBoolean("status");
                    // Only a true status updates tv. A false status is neither shown nor logged
                    // beyond the raw result above.
                    if (reponse==true){
                        // The outer check requires a non-null activity with a progressDialog, so
                        // only the getActivity() branch inside can run.
                        if (getActivity() != null && ((MainActivity)getActivity()).progressDialog != null ){
                            if(getActivity() != null){
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext()!=null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }

                        // The converted amount is shown as the server sent it, without the
                        // separator formatting used for tv_solde.
                        tv.setText(object.getJSONObject("data").getString("destinationAmount"));

                    }

                }catch (JSONException e)
                {
                    // Malformed JSON or a missing data.destinationAmount ends here with a
                    // connection error toast.
                    e.printStackTrace();
                    if(getActivity() != null){
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext()!=null){
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void OnError(String error) {
                // A transport error dismisses the spinner and shows a connection error.
                if(getActivity() != null){
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext()!=null){
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            }
        });
        // The spinner is dismissed here as soon as api_call returns, in addition to the dismissals
        // in the handlers.
        if(getActivity() != null){
            ((MainActivity) getActivity()).progressDialog.dismiss();
        } else if (getContext()!=null){
            ((MainActivity) getContext()).progressDialog.dismiss();
        }
    }

    /**
     * Asks the fee service what a top-up of montantRecharge costs, then shows a recap dialog. Its
     * pay button checks the wallet balance, asks for the PIN, performs the wallet transfer and
     * then funds the card or account.
     */
    private void rechargerCard(String montantRecharge, String ss_svces){
        try{
            HashMap<String, String> myData=new HashMap<String, String>();
            // The amount and sub-service id go under "mt" and "ss_svces".
            myData.put("mt", montantRecharge);
            myData.put("ss_svces", ss_svces);
            // The client id comes from the logged-in user data, not from the client_id argument,
            // which is only used for the bank transfer.
            myData.put("id_client", Utils.user_data.client_id);

            Log.i("soldeFragment", "rechargerCard: "+myData);

            if (getActivity() !=null){
                ((MainActivity) getActivity()).progressDialog.show();
            }else if (getContext() !=null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            // The response is expected to carry data.mtht, data.mtttc and data.frais.
            Utils.api_call(getContext(), "https://fees.wallet-api.example/ws_v2/BFree/GetFeesDev",req_pin,myData, new Utils.ResponseCallback() {

                @Override
                public void OnError(String error) {
                    // A transport error only dismisses the spinner, and the amount dialog stays
                    // open.
                    if (getActivity() !=null){
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    }else if (getContext() !=null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String result) {
                    try
                    {
                        Log.i("soldeFragment", "result rechargerCard: "+result);
                        JSONObject object=new JSONObject(result);
                        boolean reponse=object.getBoolean("status");
                        // A true status opens the recap, a false one toasts "message".
                        if (reponse==true){
                            if(getActivity() != null){
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }else if (getContext()!=null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // The recap dialog is built from the fragment's current context.
                            Context context = getContext();
                            // mtht is shown as the amount, mtttc as the total, and frais as the
                            // fee. mtht and mtTotal are captured by the listeners below, so their
                            // values stay fixed for this recap.
                            String mtht = object.getJSONObject("data").getString("mtht");
                            String mtTotal = object.getJSONObject("data").getString("mtttc");
                            String frais = object.getJSONObject("data").getString("frais");
                            // dialogue de saisie du montant, fermé après la validation du récapitulatif
                            Dialog dlg2 = alertDialog;

                            // The recap reuses the insurance recap layout and hides the parts that
                            // do not apply.
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View dl = inflater.inflate(R.layout.dialog_recap_assur, null);

                            TextView textView = (TextView) dl.findViewById(R.id.textView);
                            TextView tv_recapNumP = (TextView) dl.findViewById(R.id.tv_recapNumP);
                            TextView tv_nomRecapPrdt = (TextView) dl.findViewById(R.id.tv_nomRecapPrdt);
                            TextView tv_nomRecapQtce = (TextView) dl.findViewById(R.id.tv_nomRecapQtce);
                            TextView tv_recapMt = (TextView) dl.findViewById(R.id.tv_recapMt);
                            TextView tv_nomRec = (TextView) dl.findViewById(R.id.tv_nomRec);
                            TextView tv_numRec = (TextView) dl.findViewById(R.id.tv_numRec);
                            TextView tv_text1 = (TextView) dl.findViewById(R.id.tv_text1);
                            TextView tv_text2 = (TextView) dl.findViewById(R.id.tv_text2);
                            TextView tv_text3 = (TextView) dl.findViewById(R.id.tv_text3);
                            TextView tv_user = (TextView) dl.findViewById(R.id.tv_user);
                            TextView tv_resultFrais = (TextView) dl.findViewById(R.id.tv_resultFrais);
                            TextView tv_resultMtTotal = (TextView) dl.findViewById(R.id.tv_resultMtTotal);
                            Button btn_Recap_payer = (Button) dl.findViewById(R.id.btn_Recap_payer);
                            Button btn_refuser = (Button) dl.findViewById(R.id.btn_refuser);
                            LinearLayout ln_code = (LinearLayout) dl.findViewById(R.id.ln_code);

                            // The recap is created below and assigned to alertDialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setView(dl);

                            // "carte" is accepted here as well as "carteBni", though only those
                            // last two values reach this point from the top-up flow.
                            if (val.equals("carte") || val.equals("carteBni")){
                                tv_text1.setText("Nom de la carte:");
                                tv_text2.setText("Numéro de la carte:");
                            } else if (val.equals("cptebq")){
                                tv_text1.setText("B.Free:");
                                tv_text2.setText("Compte BNI");
                            }
                            // The first line shows libCard and the second shows num_compte, for
                            // both card and bank.
                            tv_recapNumP.setText(libCard);
                            tv_nomRecapPrdt.setText(num_compte);

                            // The code row, the third label and the quantity value are hidden
                            // because a top-up has none of them.
                            ln_code.setVisibility(View.GONE);
                            textView.setText("Confirmation du rechargement:");
                            tv_user.setText("Rechargé par:");
                            tv_text3.setVisibility(View.GONE);
                            tv_nomRecapQtce.setVisibility(View.GONE);
                            // The pre-fee amount, the fee and the total are shown exactly as the
                            // fee service returned them.
                            tv_recapMt.setText(mtht);
                            // The user's name and contact identify who performs the top-up.
                            tv_nomRec.setText(Utils.user_data.client_name+" "+Utils.user_data.client_prenom);
                            tv_numRec.setText(Utils.user_data.client_contact);
                            tv_resultFrais.setText(frais);
                            tv_resultMtTotal.setText(String.valueOf(mtTotal));

                            // Reassigning alertDialog here is why the amount dialog was saved in
                            // dlg2 first. From now on alertDialog refers to this recap, which the
                            // refuse button, the PIN step and the final funding handlers dismiss.
                            alertDialog = builder.create();
                            alertDialog.setCancelable(true);
                            alertDialog.show();

                            // The pay button runs the balance check and the PIN step. Whatever the
                            // outcome, it then closes both the amount dialog and the recap.
                            btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Compares the wallet balance with the fee-inclusive total as
                                    // whole numbers. For example, a balance of "20000" against a
                                    // total of "15500" proceeds, while "15000" shows the
                                    // insufficient-balance toast. Both strings must be plain
                                    // integers for parseInt.
                                    if (Integer.parseInt(Utils.actu_solde)>=Integer.parseInt(mtTotal)){

                                        // Only "carteBni" and "cptebq" open the PIN dialog. Any
                                        // other val goes straight to closing the dialogs at the end
                                        // of this handler.
                                        if (val.equals("carteBni")){

                                            // Card branch: the PIN dialog is built here, and a
                                            // correct PIN leads to the wallet transfer and then
                                            // rave_rechar.
                                            Context context = getContext();

                                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                                            // Both branches inflate the same PIN layout and look
                                            // up its dots and keypad.
                                            View dialog_pinD = inflater.inflate(R.layout.dialog_pin, null);
                                            IndicatorDots indicatorDots1 = (IndicatorDots) dialog_pinD.findViewById(R.id.indicator_dotsD);
                                            PinLockView pinLockView1 = (PinLockView) dialog_pinD.findViewById(R.id.pin_lock_viewD);

                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setView(dialog_pinD);
                                            // The PIN dialog goes into alertDialogPaie so it
                                            // survives the later reassignments of alertDialog, and
                                            // the transfer handler closes it.
                                            alertDialogPaie = builder.create();
                                            alertDialogPaie.setCancelable(true);
                                            alertDialogPaie.show();

                                            // onComplete is the only callback used. onEmpty and
                                            // onPinChange are left empty.
                                            PinLockListener pinLockListenerD = new PinLockListener() {
                                                @Override
                                                public void onComplete(String pin) {
                                                    Log.d("Utils", "lock code entered");
                                                    // The keypad is cleared before the comparison, so
                                                    // after a wrong PIN the user can type again in the
                                                    // same dialog.
                                                    pinLockView1.resetPinLockView();

                                                    try{
                                                        // The PIN is compared with the stored user password
                                                        // from Utils. A mismatch only toasts, and no request
                                                        // is sent.
                                                        String codePin = Utils.getUser_mdp();

                                                        if(pin.equals(codePin)){

                                                            // The spinner is shown here and again before the
                                                            // request, so the single dialog is shown twice
                                                            // before the handlers dismiss it.
                                                            if(getActivity() != null){
                                                                ((MainActivity) getActivity()).progressDialog.show();
                                                            }else if (getContext()!=null){
                                                                ((MainActivity) getContext()).progressDialog.show();
                                                            }
                                                            // The transfer debits the fee-inclusive total
                                                            // mtTotal and states the fee separately. The
                                                            // sub-service id and the receiver contact come from
                                                            // Utils.sous_service set during the lookup.
                                                            HashMap<String, String> myData=new HashMap<String, String>();

                                                            myData.put("transaction_montant", mtTotal);
                                                            myData.put("transaction_frais", frais);
                                                            myData.put("sous_service_id", Utils.sous_service.Id_sous_service);
                                                            // Fixed type codes "C" and "F" are sent for sender
                                                            // and receiver, and trans_dss_id is empty.
                                                            myData.put("trans_type", "C");
                                                            myData.put("id_client", Utils.user_data.client_id);
                                                            myData.put("trans_type_recepteur", "F");
                                                            myData.put("client_contact_recepteur",Utils.sous_service.Frs_contact);
                                                            myData.put("trans_dss_id", "");
                                                            // The card path sends rib as the transfer details,
                                                            // where the bank path sends num_compte.
                                                            myData.put("trans_details", rib);
                                                            myData.put("client_contact", Utils.user_data.client_contact);

                                                            if(getActivity() != null){
                                                                ((MainActivity) getActivity()).progressDialog.show();
                                                            }else if (getContext()!=null){
                                                                ((MainActivity) getContext()).progressDialog.show();
                                                            }

                                                            // Success is the integer "success" equal to 1, with
                                                            // the transfer number as the string "data".
                                                            Utils.api_call(getContext(), "https://core.wallet-api.example/v4-003/transfert.php",1,myData, new Utils.ResponseCallback() {
                                                                @Override
                                                                public void OnSuccess(String result) {
                                                                    try
                                                                    {
                                                                        // The PIN dialog is closed first, before the outcome
                                                                        // is known, so any parse error still leaves it
                                                                        // closed.
                                                                        alertDialogPaie.dismiss();
                                                                        Log.e("TranspRech", "resultPaiement: "+result);
                                                                        JSONObject object=new JSONObject(result);
                                                                        boolean reponse=object.getInt("success") ==1;
                                                                        if (reponse){

                                                                            if(getActivity() != null){
                                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                            }else if (getContext()!=null){
                                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                                            }

                                                                            // The wallet transfer number becomes the reference
                                                                            // of the card funding request.
                                                                            String numtransaction = object.getString("data");
                                                                            // The card is funded with mtht, the amount before
                                                                            // fees, while mtTotal and frais are carried only for
                                                                            // the success screen.
                                                                            rave_rechar(mtht, numtransaction, lastdigits, mtTotal, frais);

                                                                        } else {
                                                                            // A refused transfer toasts the server's "msg" and
                                                                            // does not fund the card.
                                                                            Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_LONG).show();
                                                                            if(getActivity() != null){
                                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                            }else if (getContext()!=null){
                                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                                            }
                                                                        }
                                                                    }catch (JSONException e)
                                                                    {
                                                                        e.printStackTrace();
                                                                        if(getActivity() != null){
                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                        }else if (getContext()!=null){
                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void OnError(String error) {
                                                                    if(getActivity() != null){
                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                    }else if (getContext()!=null){
                                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            // Only a non-matching PIN reaches here. The PIN
                                                            // dialog stays open for another try.
                                                            Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                                        }
                                                    }catch (Exception e){
                                                        // Any other exception while preparing the transfer,
                                                        // for example a null Utils.sous_service, is only
                                                        // logged.
                                                        e.printStackTrace();
                                                    }

                                                }

                                                @Override
                                                public void onEmpty() {
                                                }

                                                @Override
                                                public void onPinChange() {
                                                }
                                            };

                                            // The dots follow the keypad, which calls onComplete
                                            // after six digits.
                                            pinLockView1.attachIndicatorDots(indicatorDots1);
                                            pinLockView1.setPinLength(6);
                                            pinLockView1.setPinLockListener(pinLockListenerD);
                                            // This closes the recap, leaving only the PIN dialog
                                            // on screen.
                                            alertDialog.dismiss();
                                        } else if (val.equals("cptebq")){
                                            // Bank branch: same PIN and wallet-transfer steps,
                                            // followed by doTransferBnk instead of rave_rechar.
                                            Context context = getContext();

                                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                                            View dialog_pinD = inflater.inflate(R.layout.dialog_pin, null);
                                            IndicatorDots indicatorDots1 = (IndicatorDots) dialog_pinD.findViewById(R.id.indicator_dotsD);
                                            PinLockView pinLockView1 = (PinLockView) dialog_pinD.findViewById(R.id.pin_lock_viewD);

                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setView(dialog_pinD);
                                            // As in the card branch, the PIN dialog lives in
                                            // alertDialogPaie so the transfer and bank handlers
                                            // can close it.
                                            alertDialogPaie = builder.create();
                                            alertDialogPaie.setCancelable(true);
                                            alertDialogPaie.show();

                                            // Identical PIN handling to the card branch, apart
                                            // from the log tag and the transfer details.
                                            PinLockListener pinLockListenerD = new PinLockListener() {
                                                @Override
                                                public void onComplete(String pin) {
                                                    Log.d("soldeFragment", "lock code entered");
                                                    pinLockView1.resetPinLockView();

                                                    try{
                                                        String codePin = Utils.getUser_mdp();

                                                        // A wrong PIN toasts and sends nothing.
                                                        if(pin.equals(codePin)){

                                                            if(getActivity() != null){
                                                                ((MainActivity) getActivity()).progressDialog.show();
                                                            }else if (getContext()!=null){
                                                                ((MainActivity) getContext()).progressDialog.show();
                                                            }
                                                            HashMap<String, String> myData=new HashMap<String, String>();

                                                            myData.put("transaction_montant", mtTotal);
                                                            myData.put("transaction_frais", frais);
                                                            myData.put("sous_service_id", Utils.sous_service.Id_sous_service);
                                                            myData.put("trans_type", "C");
                                                            myData.put("id_client", Utils.user_data.client_id);
                                                            myData.put("trans_type_recepteur", "F");
                                                            myData.put("client_contact_recepteur",Utils.sous_service.Frs_contact);
                                                            myData.put("trans_dss_id", "");
                                                            // The bank path sends the target account number as
                                                            // the transfer details.
                                                            myData.put("trans_details", num_compte);
                                                            myData.put("client_contact", Utils.user_data.client_contact);

                                                            if(getActivity() != null){
                                                                ((MainActivity) getActivity()).progressDialog.show();
                                                            }else if (getContext()!=null){
                                                                ((MainActivity) getContext()).progressDialog.show();
                                                            }

                                                            // Same wallet transfer request as the card branch.
                                                            // Success is "success" equal to 1 and the transfer
                                                            // number is in "data".
                                                            Utils.api_call(getContext(), "https://core.wallet-api.example/v4-003/transfert.php",1,myData, new Utils.ResponseCallback() {
                                                                @Override
                                                                public void OnSuccess(String result) {
                                                                    try
                                                                    {
                                                                        // The PIN dialog is closed as soon as any answer
                                                                        // arrives. doTransferBnk calls dismiss on it again,
                                                                        // which does nothing on an already dismissed dialog.
                                                                        alertDialogPaie.dismiss();
                                                                        Log.i("soldeFragment", "resultPaiement: "+result);
                                                                        JSONObject object=new JSONObject(result);
                                                                        boolean reponse=object.getInt("success") ==1;
                                                                        if (reponse){
                                                                            // The transfer number is forwarded to the bank so
                                                                            // both records share a reference.
                                                                            String numtransaction = object.getString("data");

                                                                            if(getActivity() != null){
                                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                            }else if (getContext()!=null){
                                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                                            }

                                                                            // versbni is the debit account, num_compte the
                                                                            // credit account, client_id the bank client, and
                                                                            // mtht the amount, which excludes the fee.
                                                                            String compted = versbni;
                                                                            String comptec = num_compte;
                                                                            String client = client_id;
                                                                            String montantd = mtht;

                                                                            // mtTotal and frais are passed only for the success
                                                                            // screen arguments.
                                                                            doTransferBnk(compted, comptec, montantd, client, numtransaction, mtTotal, frais);

                                                                        } else {
                                                                            Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_LONG).show();
                                                                            if(getActivity() != null){
                                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                            }else if (getContext()!=null){
                                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                                            }
                                                                        }
                                                                    }catch (JSONException e)
                                                                    {
                                                                        e.printStackTrace();
                                                                        if(getActivity() != null){
                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                        }else if (getContext()!=null){
                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void OnError(String error) {
                                                                    if(getActivity() != null){
                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                    }else if (getContext()!=null){
                                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            // A wrong PIN toasts and leaves the PIN dialog open.
                                                            Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                                        }
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }

                                                }

                                                @Override
                                                public void onEmpty() {
                                                }

                                                @Override
                                                public void onPinChange() {
                                                }
                                            };

                                            pinLockView1.attachIndicatorDots(indicatorDots1);
                                            pinLockView1.setPinLength(6);
                                            pinLockView1.setPinLockListener(pinLockListenerD);
                                            // Closes the recap so that only the PIN dialog
                                            // remains.
                                            alertDialog.dismiss();
                                            Log.i("RechargementFragment", "On rentre dans wallet To Compte Bank");
                                        }

                                    } else {
                                        // With an insufficient balance no PIN dialog opens. The
                                        // dismissals below still close the amount and recap
                                        // dialogs.
                                        Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                                    }
                                    // dlg2 is the amount dialog saved before the recap replaced
                                    // alertDialog. Both are dismissed on every path through this
                                    // handler.
                                    dlg2.dismiss();
                                    alertDialog.dismiss();
                                }
                            });
                            // Refusing closes only the recap, leaving the amount dialog open so
                            // the amount can be changed.
                            btn_refuser.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                        } else {
                            // A false fee status dismisses the spinner and toasts "message". The
                            // amount dialog stays open.
                            if(getActivity() != null){
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }else if (getContext()!=null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // The fee service's error text is read from "message".
                            Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }catch (JSONException e)
                    {
                        // Malformed fee JSON or missing data fields end here with a connection
                        // error.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if(getActivity() != null){
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        }else if (getContext()!=null){
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }

                    }
                }
            });
        }catch (Exception e)
        {

        }
    }

    /**
     * Funds the card: sends mtht with the wallet transfer number as reference, then opens
     * SuccessActivityFragment if a TransactionID comes back, or CancelFragment with the
     * ErrorMessage if it is empty.
     */
    private void  rave_rechar(String montatnrech, String numtransaction, String last4digits, String mtTotal, String frais){
        try{

            final HashMap<String, String> myData=new HashMap<String, String>();
            // The card is addressed by the shared Utils.custumerId plus its last four digits.
            myData.put("customerid", Utils.custumerId);
            myData.put("last4digits", last4digits);
            myData.put("amount", montatnrech);
            // The currency is fixed to "XOF", the type to "WalletToCard", and the memo text is
            // constant.
            myData.put("currency","XOF");
            myData.put("type","WalletToCard");
            myData.put("memo","Rechargement depuis B.Free");
            // trans_reference links this card credit to the wallet transfer number.
            myData.put("trans_reference", numtransaction);

            Log.i("CarteDetailFragment", "setTransfert: "+myData);

            if(getActivity() != null){
                ((MainActivity) getActivity()).progressDialog.show();
            }else if (getContext()!=null){
                ((MainActivity) getContext()).progressDialog.show();
            }

            // Success needs a true "status" and a content object with TransactionID.
            Utils.api_call(getContext(), "https://cards.wallet-api.example/ws_v2/SecureCard/fundTransfer",req_pin,myData, new Utils.ResponseCallback() {

                @Override
                public void OnError(String error) {
                    // A transport error only dismisses the spinner. The wallet transfer has
                    // already been made at this point.
                    if(getActivity() != null){
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    }else if (getContext()!=null){
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String result) {
                    try
                    {
                        Log.i("CarteDetailFragment", "result setTransfert: "+result);
                        JSONObject object=new JSONObject(result);
                        // A false status toasts "message" without navigating.
                        boolean reponse=object.getBoolean("status");
                        if (reponse==true){

                            if(getActivity() != null){
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }else if (getContext()!=null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            // The reference shown to the user is the card provider's
                            // TransactionID, not the wallet transfer number.
                            String TransactionID = object.getJSONObject("content").getString("TransactionID");

                            // An empty TransactionID counts as a refusal even though status was
                            // true, and the user is taken to CancelFragment.
                            if (!TransactionID.equals("")){
                                // The success screen receives the amount before fees plus mtTotal
                                // and frais, so it can show both figures.
                                Fragment fragment = new SuccessActivityFragment();
                                Bundle args = new Bundle();
                                args.putBoolean("isService", true);
                                // The service label comes from the sub-service chosen during the
                                // top-up lookup.
                                args.putString("service", Utils.sous_service.Lib_sous_service);
                                args.putString("montant", montatnrech);
                                args.putString("moyen_paiement", Utils.user_data.client_contact);
                                args.putString("devise", "XOF");
                                args.putString("type_operation", "Rechargement de carte");
                                // The reference is taken from content.TransactionID a second time
                                // and prefixed with "Reference: ".
                                args.putString("valeur_operation","Reference: "+object.getJSONObject("content").getString("TransactionID"));
                                args.putString("mtTotal", mtTotal);
                                args.putString("frais", frais);

                                // alertDialog is the recap, which was already dismissed, so this
                                // call does nothing visible.
                                alertDialog.dismiss();
                                fragment.setArguments(args);
                                // The host must be MainActivity, because getContext() is cast to
                                // it. The new screen replaces target_container with a slide-left
                                // animation.
                                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                if(getActivity() != null){
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                }else if (getContext()!=null){
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            } else {
                                if(getActivity() != null){
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                }else if (getContext()!=null){
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                                // The card provider's ErrorMessage is both toasted and passed to
                                // CancelFragment as "msg".
                                Toast.makeText(getContext(),object.getJSONObject("content").getString("ErrorMessage"), Toast.LENGTH_LONG).show();
                                // The cancel screen receives only the message.
                                Fragment fragment = new CancelFragment();
                                Bundle args = new Bundle();
                                args.putString("msg", object.getJSONObject("content").getString("ErrorMessage"));
                                alertDialog.dismiss();
                                fragment.setArguments(args);
                                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                            }

                        } else {
                            // A false status toasts "message" and stays on this screen.
                            if(getActivity() != null){
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }else if (getContext()!=null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // The card provider's error text is under "message" when status is
                            // false.
                            Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }catch (JSONException e)
                    {
                        // Malformed JSON or a missing content field gives a connection error
                        // toast.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if(getActivity() != null){
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        }else if (getContext()!=null){
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        }catch (Exception e){

        }

    }

    /**
     * Credits the bank account: sends the debit and credit accounts, the amount and the wallet
     * transfer number, then opens SuccessActivityFragment when the response code is "000", or
     * CancelFragment with the description otherwise.
     */
    private void  doTransferBnk(String compted, String comptec, String montantd, String client, String numtransaction, String mtTotal, String frais){
        try{

            final HashMap<String, String> myData=new HashMap<String, String>();
            // compted is the debit account and comptec the credit account, as chosen by the PIN
            // handler.
            myData.put("compted", compted);
            myData.put("comptec", comptec);
            myData.put("montantd", montantd);
            // The label is a fixed string without spaces, and the success screen reuses it as the
            // operation type.
            myData.put("libelle","Rechargementducomptebanquaire");
            myData.put("client", client);
            myData.put("numtransaction", numtransaction);

            Log.i("soldeFragment", "param doTransfer: "+myData);

            if(getActivity() != null){
                ((MainActivity) getActivity()).progressDialog.show();
            }else if (getContext()!=null){
                ((MainActivity) getContext()).progressDialog.show();
            }

            // The response is expected to carry "status", "code", and either "nooper" or
            // "description".
            Utils.api_call(getContext(), "https://bank.wallet-api.example/index.php/ws_v2/Bank/doTransfer",req_pin,myData, new Utils.ResponseCallback() {

                @Override
                public void OnError(String error) {
                    if(getActivity() != null){
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    }else if (getContext()!=null){
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String result) {
                    try
                    {
                        // The PIN dialog is closed again here. If it was already closed, the call
                        // has no effect.
                        alertDialogPaie.dismiss();
                        Log.i("soldeFragment", "result doTransfer: "+result);
                        JSONObject object=new JSONObject(result);
                        // A false status toasts "description" and stays on this screen.
                        boolean reponse=object.getBoolean("status");
                        if (reponse==true){

                            if(getActivity() != null){
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }else if (getContext()!=null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            // Within a true status, only the code "000" counts as success. Any
                            // other code goes to CancelFragment.
                            String code = object.getString("code");

                            // The code is compared as a string, so "0" or "00" are not treated as
                            // success.
                            if (code.equals("000")){
                                Fragment fragment = new SuccessActivityFragment();
                                Bundle args = new Bundle();
                                args.putBoolean("isService", true);
                                args.putString("service", Utils.sous_service.Lib_sous_service);
                                args.putString("montant", montantd);
                                args.putString("moyen_paiement", Utils.user_data.client_contact);
                                args.putString("devise", "XOF");
                                args.putString("type_operation", "Rechargementducomptebanquaire");
                                // The reference shown is the bank's operation number nooper.
                                args.putString("valeur_operation","Reference: "+object.getString("nooper"));
                                args.putString("mtTotal", mtTotal);
                                args.putString("frais", frais);

                                // alertDialog is the already dismissed recap, so this call has no
                                // visible effect.
                                alertDialog.dismiss();
                                fragment.setArguments(args);
                                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                if(getActivity() != null){
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                }else if (getContext()!=null){
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            } else {
                                if(getActivity() != null){
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                }else if (getContext()!=null){
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                                // The bank's description is toasted and passed to CancelFragment.
                                Toast.makeText(getContext(),object.getString("description"), Toast.LENGTH_LONG).show();
                                // The cancel screen gets only the description as "msg".
                                Fragment fragment = new CancelFragment();
                                Bundle args = new Bundle();
                                args.putString("msg", object.getString("description"));
                                alertDialog.dismiss();
                                fragment.setArguments(args);
                                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                            }

                        } else {
                            if(getActivity() != null){
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }else if (getContext()!=null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // With a false status the description is toasted and no navigation
                            // happens.
                            Toast.makeText(getContext(), object.getString("description"), Toast.LENGTH_LONG).show();
                        }
                    }catch (JSONException e)
                    {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if(getActivity() != null){
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        }else if (getContext()!=null){
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            });
        }catch (Exception e){

        }

    }

    /**
     * Downloads the currency list, drops entries whose alphabetic code is "USN", and sets a new
     * SearchDevisesAdapter on the given list, replacing devises and searchDevisesAdapter.
     */
    private void getAllDevises(final RecyclerView rv_ville) {

        // The spinner is shown until the currency list answers.
        if (getActivity() !=null){
            ((MainActivity) getActivity()).progressDialog.show();
        }else if (getContext() !=null) {
            ((MainActivity) getContext()).progressDialog.show();
        }

        // The request sends no parameters.
        HashMap<String, String> myData=new HashMap<>();


        // This request goes through api_call_utb rather than api_call, with 0 as the third
        // argument.
        Utils.api_call_utb(getContext(), "https://core.wallet-api.example/v4-003/devises.php",0,myData, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try
                {
                    // The list is replaced before parsing, so a failed parse leaves devises empty
                    // rather than holding the previous entries.
                    devises = new ArrayList<>();
                    Log.i("soldeFragment", "result: "+result);
                    JSONObject object=new JSONObject(result);
                    // Success is the boolean "status" and the entries are under "data". Errors use
                    // "msg".
                    boolean reponse=object.getBoolean("status");
                    if (reponse==true){
                        JSONArray data = object.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {

                            JSONObject jsonObject = data.getJSONObject(i);

                            String code_alpha_devise = jsonObject.getString("code_alpha_devise");

                            // Entries with the alphabetic code "USN" are skipped and never appear
                            // in the picker.
                            if (code_alpha_devise.equals("USN")){
                                Log.i("OnSuccess", "Ignorer USN");
                            } else {
                                // Each kept entry needs all five fields, or getString throws and
                                // the whole list is abandoned through the JSONException branch.
                                String code_devise = jsonObject.getString("code_devise");
                                String entite_devise = jsonObject.getString("entite_devise");
                                String libelle_devise = jsonObject.getString("libelle_devise");
                                String date_derniere_maj = jsonObject.getString("date_derniere_maj");

                                // Constructor order: numeric code, entity, label, alphabetic code,
                                // last update.
                                Devises d = new Devises(code_devise, entite_devise,libelle_devise,code_alpha_devise,date_derniere_maj);

                                devises.add(d);
                            }
                        }
                        Log.i("soldeFragment", "devises: "+devises);
                        // A fresh adapter over the new list becomes the search target, which is
                        // why the search listener reads the field rather than a captured adapter.
                        searchDevisesAdapter = new SearchDevisesAdapter(devises);
                        rv_ville.setAdapter(searchDevisesAdapter);
                        // Called right after setAdapter on a new adapter, so the list redraws with
                        // the full set.
                        searchDevisesAdapter.notifyDataSetChanged();
                        if(getActivity() != null){
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext()!=null){
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }else {
                        // A false status toasts "msg" and leaves the picker empty.
                        Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_LONG).show();
                        if(getActivity() != null){
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext()!=null){
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }catch (JSONException e)
                {
                    // Malformed JSON or a missing field gives a connection error, and the picker
                    // stays empty.
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    if(getActivity() != null){
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext()!=null){
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void OnError(String error) {
                // A transport error only dismisses the spinner, leaving the picker empty with no
                // message.
                if(getActivity() != null){
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext()!=null){
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
            }
        });
    }
}
