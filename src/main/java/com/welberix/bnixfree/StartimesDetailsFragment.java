/*
 * Shows a subscriber's TV packages and takes the user through renewing one, in four chained server
 * calls. GetSuscriberPackagesInfos fills the first list from the smart-card number. Tapping a
 * package calls GetPackagesRechargeInfos, which fills a second list of amounts and swaps which
 * list is visible. Tapping an amount calls rechargerCard, which fetches fees and shows a recap
 * dialog. Paying opens a PIN dialog in paiement; a correct PIN sends the transfer, and its
 * returned data feeds Recharge, which opens a success or cancel fragment. Every step shows the
 * host MainActivity's progressDialog before its call and dismisses it in each callback branch.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.welberix.bnixfree.adapter.MontantStartimesAdapter;
import com.welberix.bnixfree.models.MontantStartimes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that must be hosted by MainActivity, because every progress-dialog call and the final
 * fragment switch cast the host to that type.
 */
public class StartimesDetailsFragment extends Fragment {
    /**
     * Packages from GetSuscriberPackagesInfos. The first list's adapter wraps this same instance,
     * so a tap position indexes it directly.
     */
    public ArrayList<MontantStartimes> startimesMontants = new ArrayList<>();
    /**
     * Amounts from GetPackagesRechargeInfos, shown in rv_mt_package. The first constructor
     * argument is the amount turned into text.
     */
    public ArrayList<MontantStartimes> startimesMontantPack = new ArrayList<>();
    /**
     * Only one of the two lists is visible at a time: rv_mt_package starts hidden, and a
     * successful amounts call hides rv_package_startime.
     */
    public RecyclerView rv_package_startime,rv_mt_package;
    /**
     * Reassigned by each list-filling call, so it always refers to the adapter that was attached
     * last.
     */
    public MontantStartimesAdapter montantStartimesAdapter;
    /**
     * Set in onAttach and used by the back button to pop the back stack.
     */
    public FragmentActivity myContext;
    /**
     * numAbonne and detenteurCard come from the arguments bundle. nomPack is set when a package is
     * tapped and becomes the title once its amounts load.
     */
    public String numAbonne,nomPack,detenteurCard;
    public TextView tv_title_det;
    /**
     * alertDialog holds the fee recap dialog and is dismissed again in Recharge. alertDialogPaie
     * holds the PIN dialog and is closed when the transfer call succeeds.
     */
    public AlertDialog alertDialog,alertDialogPaie;

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity. It runs before
        // super, so myContext is set before any other lifecycle step.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_startimes_details, container, false);
        // Without arguments, numAbonne stays null, and the package request below is still sent
        // with that null value.
        if (getArguments() != null) {
            Bundle args = getArguments();
            numAbonne = args.getString("numAbonne");
            String typeAbonm = args.getString("typeAbonm");
            detenteurCard = args.getString("detenteurCard");
        }

        rv_package_startime = view.findViewById(R.id.rv_package_startime);
        rv_mt_package = view.findViewById(R.id.rv_mt_package);

        tv_title_det = view.findViewById(R.id.tv_title_det);

        ImageButton ibBack = view.findViewById(R.id.ibBack);

        ibBack.setOnClickListener(mEventListener);

        // The request starts before the list gets its layout manager. The adapter is only attached
        // in the success callback, so the list stays empty until then.
        GetSuscriberPackagesInfos(numAbonne);

        // The amounts list stays hidden until a package is chosen and its amounts arrive.
        rv_mt_package.setVisibility(View.GONE);

        LinearLayoutManager recylayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_package_startime.setLayoutManager(recylayoutManager);
        rv_package_startime.setItemAnimator(new DefaultItemAnimator());

        rv_package_startime.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_package_startime, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The position maps straight to startimesMontants because the adapter set in
                // GetSuscriberPackagesInfos wraps this same list.
                MontantStartimes montantStartimes = startimesMontants.get(position);
                Log.i("TeleDetailFragment","montantStartimes: "+montantStartimes);
                // The name is stored before the request so that GetPackagesRechargeInfos can show
                // it as the title on success.
                nomPack = montantStartimes.display_name;
                // The tapped package's amount field, as text, is sent as the "package" parameter
                // of the amounts request.
                GetPackagesRechargeInfos(String.valueOf(montantStartimes.amount));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        LinearLayoutManager recylayoutManagerMt = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_mt_package.setLayoutManager(recylayoutManagerMt);
        rv_mt_package.setItemAnimator(new DefaultItemAnimator());

        rv_mt_package.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_package_startime, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Indexes startimesMontantPack, the list wrapped by the adapter that
                // GetPackagesRechargeInfos attached to rv_mt_package.
                MontantStartimes montantPack = startimesMontantPack.get(position);
                // Starts the fee lookup for the chosen amount, using the sub-service id held in
                // Utils.sous_service.
                rechargerCard(montantPack.amount,Utils.sous_service.Id_sous_service,montantPack.display_name);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return view;
    }

    /**
     * Only ibBack is handled here. popBackStackImmediate returns to the previous fragment at once,
     * before this method returns.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibBack:
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
            }
        }
    };

    /**
     * Loads the packages for one smart card and rebuilds the first list. Any exception thrown
     * while the request is being set up is caught and ignored below.
     */
    private void GetSuscriberPackagesInfos(String id_smartcard) {
        try {
            HashMap<String, String> param = new HashMap();
            param.put("id_smartcard", id_smartcard);
            Log.i("TeleDetailsFragment", "param: " + param);
            // getActivity is tried first and getContext is the fallback. Both casts assume
            // MainActivity, and if both are null nothing is shown.
            if (getActivity() != null) {
                ((MainActivity)getActivity()).progressDialog.show();
            }
            else if (getContext() !=null) {
                ((MainActivity)getContext()).progressDialog.show();
            }

            Utils.api_call(getContext(), "https://tv.api-host.example/ws_v2/Startimes/GetSuscriberPackagesInfos", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("StartimeDetailFragment", "resultset get GetSuscriberPackagesInfos: " + response);
                        JSONObject obj = new JSONObject(response);
                        // Any body without a true "status" goes to the else branch and shows the
                        // server's "message". A body without "status" throws JSONException.
                        if (obj.getBoolean("status") == true) {
                            JSONArray jsonArray = obj.getJSONArray("data");
                            // Clearing first means a repeat call replaces the list rather than
                            // adding to it.
                            startimesMontants.clear();

                            for (int i = 0; i < jsonArray.length(); ++i) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // getString throws JSONException if a key is missing. The catch
                                // below then shows a connection-error toast, and the list keeps
                                // only the items parsed so far.
                                String code = jsonObject.getString("code");
                                String display_name = jsonObject.getString("display_name");
                                String description = jsonObject.getString("description");

                                MontantStartimes montantStartimes = new MontantStartimes(code, display_name, description);

                                startimesMontants.add(montantStartimes);
                            }

                            // A new adapter is built on every success rather than notifying the
                            // old one.
                            montantStartimesAdapter = new MontantStartimesAdapter(startimesMontants);
                            rv_package_startime.setAdapter(montantStartimesAdapter);

                            // The progress dialog is closed in every branch of both callbacks, so
                            // a finished request never leaves it showing.
                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }
                            else if (getContext() !=null) {
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }
                            else if (getContext() !=null) {
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                        }

                    } catch (JSONException e) {
                        // Malformed JSON, or a missing key, is reported to the user as a generic
                        // connection error.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        }
                        else if (getContext() !=null) {
                            ((MainActivity)getContext()).progressDialog.dismiss();
                        }
                    }
                }

                // A transport failure only closes the progress dialog and shows no message.
                @Override
                public void OnError(String responseString) {
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }
                    else if (getContext() !=null) {
                        ((MainActivity)getContext()).progressDialog.dismiss();
                    }
                }
            });

        } catch (Exception e) {

        }

    }

    /**
     * Loads the amounts for the chosen package and switches the screen from the package list to
     * the amount list.
     */
    private void GetPackagesRechargeInfos(String packages) {
        try {
            HashMap<String, String> param = new HashMap();
            param.put("package", packages);
            Log.i("StartimeDetailFragment", "param GetPackagesRechargeInfos: " + param);
            if (getActivity() != null) {
                ((MainActivity)getActivity()).progressDialog.show();
            }
            else if (getContext() !=null) {
                ((MainActivity)getContext()).progressDialog.show();
            }

            Utils.api_call(getContext(), "https://tv.api-host.example/ws_v2/Startimes/GetPackagesRechargeInfos", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {
                    try {
                        Log.i("StartimeDetailFragment", "resultset get GetPackagesRechargeInfos: " + response);
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("status") == true) {
                            JSONArray jsonArray = obj.getJSONArray("data");
                            // Cleared before parsing, so choosing another package replaces the
                            // amounts rather than adding to them.
                            startimesMontantPack.clear();

                            for (int i = 0; i < jsonArray.length(); ++i) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // getInt throws JSONException for a non-numeric amount, which the
                                // catch below handles. For example, an amount of 5000 becomes the
                                // text "5000" in vrty.
                                Integer amount = jsonObject.getInt("amount");
                                String display_name = jsonObject.getString("display_name");
                                String description = jsonObject.getString("description");
                                String vrty = String.valueOf(amount);

                                MontantStartimes montantStartimes = new MontantStartimes(vrty, display_name, description);

                                startimesMontantPack.add(montantStartimes);
                            }

                            // This replaces the montantStartimesAdapter field. The first list
                            // keeps its own adapter attached, since only its visibility changes.
                            montantStartimesAdapter = new MontantStartimesAdapter(startimesMontantPack);
                            rv_mt_package.setAdapter(montantStartimesAdapter);
                            // The swap happens only on success, so on failure the user stays on
                            // the package list.
                            rv_package_startime.setVisibility(View.GONE);
                            rv_mt_package.setVisibility(View.VISIBLE);

                            // nomPack was set by the tap that started this call.
                            tv_title_det.setText(nomPack);

                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }
                            else if (getContext() !=null) {
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }
                            else if (getContext() !=null) {
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                        }

                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        }
                        else if (getContext() !=null) {
                            ((MainActivity)getContext()).progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void OnError(String responseString) {
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }
                    else if (getContext() !=null) {
                        ((MainActivity)getContext()).progressDialog.dismiss();
                    }
                }
            });

        } catch (Exception e) {

        }

    }

    /**
     * Asks the server for the fees on amount mt and shows a recap dialog. Its pay button leads on
     * to paiement.
     */
    private void rechargerCard(final String mt, final String ss_svces, final String display_name) {
        try {
            HashMap<String, String> param = new HashMap();
            param.put("mt", mt);
            param.put("ss_svces", ss_svces);
            // The client id comes from the global Utils.user_data, which must already be filled in
            // when this runs.
            param.put("id_client", Utils.user_data.client_id);
            Log.i("RechargementFragment", "rechargerCard: " + param);
            if (getActivity() != null) {
                ((MainActivity)getActivity()).progressDialog.show();
            }
            else if (getContext() !=null) {
                ((MainActivity)getContext()).progressDialog.show();
            }

            Utils.api_call(getContext(), "https://transport.api-host.example/ws_v2/BFree/GetFeesDev", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {

                    try {
                        Log.i("RechargementFragment", "result rechargerCard: " + response);
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("status") == true) {
                            // The progress dialog is closed before the recap dialog is built, so
                            // the two never show together.
                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }
                            else if (getContext() !=null) {
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                            Context context = getContext();
                            // mtht, mtttc and frais are read as strings from the "data" object. A
                            // missing key throws JSONException and the recap dialog is not shown.
                            String amountHt = obj.getJSONObject("data").getString("mtht");
                            String amountTtc = obj.getJSONObject("data").getString("mtttc");
                            String fees = obj.getJSONObject("data").getString("frais");

                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            // Inflated with a null parent because the view is handed to the dialog
                            // builder, not to a view group.
                            View dialogView = inflater.inflate(R.layout.dialog_recap_assur, null);

                            TextView tv_recapNumP = (TextView) dialogView.findViewById(R.id.tv_recapNumP);
                            TextView tv_nomRecapPrdt = (TextView) dialogView.findViewById(R.id.tv_nomRecapPrdt);
                            TextView tv_nomRecapQtce = (TextView) dialogView.findViewById(R.id.tv_nomRecapQtce);
                            TextView tv_recapMt = (TextView) dialogView.findViewById(R.id.tv_recapMt);
                            TextView tv_nomRec = (TextView) dialogView.findViewById(R.id.tv_nomRec);
                            TextView tv_numRec = (TextView) dialogView.findViewById(R.id.tv_numRec);
                            TextView tv_text1 = (TextView) dialogView.findViewById(R.id.tv_text1);
                            TextView tv_text2 = (TextView) dialogView.findViewById(R.id.tv_text2);
                            TextView tv_text3 = (TextView) dialogView.findViewById(R.id.tv_text3);
                            TextView tv_resultFrais = dialogView.findViewById(R.id.tv_resultFrais);
                            TextView tv_resultMtTotal = dialogView.findViewById(R.id.tv_resultMtTotal);

                            Button recapbtnPayer = (Button) dialogView.findViewById(R.id.btn_Recap_payer);
                            LinearLayout ln_code = (LinearLayout) dialogView.findViewById(R.id.ln_code);
                            Button recapbtnRefuser = (Button) dialogView.findViewById(R.id.btn_refuser);


                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setView(dialogView);

                            // The recap layout's labels are rewritten at run time to the
                            // subscriber number, card holder and subscription type.
                            tv_text1.setText("Numéro d' abonné:");
                            tv_text2.setText("Détenteur de la carte:");
                            tv_text3.setText("Type d' abonnement:");
                            recapbtnPayer.setText("PAYER");
                            // The ln_code section of the layout is hidden here.
                            ln_code.setVisibility(View.GONE);

                            tv_recapNumP.setText(numAbonne);
                            tv_nomRecapPrdt.setText(detenteurCard);
                            // The subscription-type row shows the chosen amount's display name.
                            tv_nomRecapQtce.setText(display_name);
                            // The amount before fees goes in the amount row. The total comes from
                            // mtttc in tv_resultMtTotal.
                            tv_recapMt.setText(amountHt);
                            tv_nomRec.setText(Utils.user_data.client_name+" "+Utils.user_data.client_prenom);
                            tv_numRec.setText(Utils.user_data.client_contact);
                            tv_resultFrais.setText(fees);
                            tv_resultMtTotal.setText(String.valueOf(amountTtc));


                            // Kept in a field so that the click handlers below and Recharge can
                            // dismiss it later.
                            alertDialog = builder.create();
                            alertDialog.setCancelable(true);
                            alertDialog.show();

                            recapbtnPayer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Payment is refused only when both balances are below the
                                    // total. Example: main balance "3000", bonus balance "8000",
                                    // total "5000": the first test is true and the second false,
                                    // so paiement runs.
                                    if ((Integer.parseInt(Utils.actu_solde) < Integer.parseInt(amountTtc)) && (Integer.parseInt(Utils.actu_solde_bonus) < Integer.parseInt(amountTtc))) {
                                        Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        // paiement receives the amount before fees as montant and
                                        // the total as mtTotal. Only the total is sent in the
                                        // transfer, and montant goes on to Recharge.
                                        paiement(getContext(),amountHt,amountTtc,fees,Utils.sous_service.Id_sous_service);
                                    }
                                    // The recap dialog closes either way, so after an
                                    // insufficient-balance toast the user must pick the amount
                                    // again.
                                    alertDialog.dismiss();
                                }
                            });

                            recapbtnRefuser.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                        }

                        else {
                            // On a false status the progress dialog is closed first, then the
                            // server's "message" is shown.
                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }
                            else if (getContext() !=null) {
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                            Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // Covers both malformed JSON and missing fee keys. The recap dialog is not
                        // shown.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        }
                        else if (getContext() !=null) {
                            ((MainActivity)getContext()).progressDialog.dismiss();
                        }
                    }

                }

                @Override
                public void OnError(String responseString) {
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }
                    else if (getContext() !=null) {
                        ((MainActivity)getContext()).progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e){

        }
    }

    /**
     * Shows a PIN dialog. A correct PIN sends the transfer for mtTotal, and the transfer's result
     * then drives Recharge.
     */
    void paiement(final Context context,final String montant,final String mtTotal,final String frais,final String idFrns) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_pin, null);

        IndicatorDots indicatorDots = (IndicatorDots) dialogView.findViewById(R.id.indicator_dotsD);
        PinLockView pinLockView = (PinLockView) dialogView.findViewById(R.id.pin_lock_viewD);


        // The dialog is created and shown before the PIN view is set up.
        alertDialogPaie = new AlertDialog.Builder(context).setView(dialogView).create();
        alertDialogPaie.setCancelable(true);
        alertDialogPaie.show();

        pinLockView.attachIndicatorDots(indicatorDots);
        // onComplete fires once six digits have been entered.
        pinLockView.setPinLength(6);


        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                Log.d("Utils", "lock code entered");
                // The entered digits are cleared first, so after a wrong PIN the user can type
                // again without closing the dialog.
                pinLockView.resetPinLockView();
                try {
                    // The entered PIN is compared with the value from Utils.getUser_mdp. On a
                    // mismatch only a toast is shown, and the PIN dialog stays open.
                    if (pin.equals(Utils.getUser_mdp())) {
                        if (getActivity() != null) {
                            ((MainActivity)getActivity()).progressDialog.show();
                        }
                        else if (getContext() !=null) {
                            ((MainActivity)getContext()).progressDialog.show();
                        }

                        HashMap<String, String> parrams;
                        parrams = new HashMap<String, String>();
                        // The transfer amount is the total with fees (mtTotal), and the fees are
                        // also sent on their own.
                        parrams.put("transaction_montant", mtTotal);
                        parrams.put("transaction_frais", frais);
                        parrams.put("sous_service_id", Utils.sous_service.Id_sous_service);
                        parrams.put("trans_type", "C");
                        parrams.put("id_client", Utils.user_data.client_id);
                        parrams.put("id_caisse", "null");
                        parrams.put("trans_type_recepteur", "F");
                        parrams.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                        parrams.put("trans_dss_id", "");
                        // The subscriber number goes with the transfer as its details.
                        parrams.put("trans_details", numAbonne);
                        parrams.put("ent_id", "null");
                        parrams.put("client_contact", Utils.user_data.client_contact);
                        if (getActivity() != null) {
                            ((MainActivity)getActivity()).progressDialog.show();
                        }
                        else if (getContext() !=null) {
                            ((MainActivity)getContext()).progressDialog.show();
                        }
                        Utils.api_call(getContext(), "https://internal.api-host.example/v4-003/transfert.php", 1, parrams, new Utils.ResponseCallback() {
                            @Override
                            public void OnSuccess(String response) {

                                try {
                                    // The PIN dialog closes as soon as any success response
                                    // arrives, before parsing. After OnError it stays open.
                                    alertDialogPaie.dismiss();
                                    Log.e("TranspRech", "resultPaiement: " + response);
                                    JSONObject obj = new JSONObject(response);
                                    // This server reports success as the integer 1 under "success"
                                    // and its error under "msg", unlike the "status"/"message"
                                    // pair used by the other calls.
                                    if (obj.getInt("success") == 1) {
                                        if (getActivity() != null) {
                                            ((MainActivity)getActivity()).progressDialog.dismiss();
                                        }
                                        else if (getContext() !=null) {
                                            ((MainActivity)getContext()).progressDialog.dismiss();
                                        }
                                        // The "data" string of the transfer response becomes the
                                        // identifiant sent to Recharge.
                                        String data = obj.getString("data");
                                        // The amount before fees is passed as montant, which
                                        // Recharge sends to the server. mtTotal and frais are only
                                        // passed on for display.
                                        Recharge(data,numAbonne,montant,mtTotal,frais);
                                    }

                                    else {
                                        Toast.makeText(getContext(), obj.getString("msg"), Toast.LENGTH_LONG).show();
                                        if (getActivity() != null) {
                                            ((MainActivity)getActivity()).progressDialog.dismiss();
                                        }
                                        else if (getContext() !=null) {
                                            ((MainActivity)getContext()).progressDialog.dismiss();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed transfer response only logs and closes the
                                    // progress dialog, with no message to the user.
                                    e.printStackTrace();
                                    if (getActivity() != null) {
                                        ((MainActivity)getActivity()).progressDialog.dismiss();
                                    }
                                    else if (getContext() !=null) {
                                        ((MainActivity)getContext()).progressDialog.dismiss();
                                    }
                                }

                            }

                            @Override
                            public void OnError(String responseString) {
                                if (getActivity() != null) {
                                    ((MainActivity)getActivity()).progressDialog.dismiss();
                                }
                                else if (getContext() !=null) {
                                    ((MainActivity)getContext()).progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        // A wrong PIN sends no request.
                        Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception here, including one from building the request, is logged only.
                    // The PIN dialog stays open.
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

    /**
     * Final step after a successful transfer: sends the transfer identifier, smart card and
     * amount, then replaces this screen with a success or cancel fragment.
     */
    public void Recharge(final String identifiant,final String smartcard, final String montant,final String mtTotal,final String frais) {
        try {
            HashMap<String, String> param = new HashMap();
            param.put("identifiant", identifiant);
            param.put("smartcard", smartcard);
            param.put("montant", montant);
            Log.i("param", "paramRecharge: " + param);

            if (getActivity() != null) {
                ((MainActivity)getActivity()).progressDialog.show();
            }
            else if (getContext() !=null) {
                ((MainActivity)getContext()).progressDialog.show();
            }

            Utils.api_call(getContext(), "https://tv.api-host.example/ws_v2/Startimes/Recharge", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String response) {

                    try {
                        Log.i("TeleFragment", "result Recharge: " + response);
                        JSONObject obj = new JSONObject(response);
                        // A true status opens SuccessActivityFragment. Its arguments show the
                        // sub-service name, the amount before fees, the total and the fees.
                        if (obj.getBoolean("status") == true) {
                            Fragment fragment = new SuccessActivityFragment();
                            Bundle args = new Bundle();
                            args.putBoolean("isService",true);
                            args.putString("service", Utils.sous_service.Lib_sous_service);
                            args.putString("montant", montant);
                            args.putString("moyen_paiement", Utils.user_data.client_contact);
                            // The currency is fixed to the ISO 4217 code XOF.
                            args.putString("devise", "XOF");
                            args.putString("type_operation", "Renouvelement abonemment startimes");
                            args.putString("valeur_operation", "Numéro d' abonné: "+smartcard);
                            args.putString("mtTotal", mtTotal);
                            args.putString("frais", frais);

                            // Dismisses the recap dialog again. The pay button has normally closed
                            // it already.
                            alertDialog.dismiss();

                            fragment.setArguments(args);
                            // The success fragment replaces the content of target_container,
                            // tagged "SuccessActivityFragment", with a left slide. The cast
                            // assumes getContext is a MainActivity.
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, ((MainActivity) getContext()), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }
                            else if (getContext() !=null) {
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                        } else {
                            // Here the error comes from "msg", not "message". It is shown as a
                            // toast and also passed to CancelFragment.
                            Toast.makeText(getContext(), obj.getString("msg"), Toast.LENGTH_LONG).show();

                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                            }
                            else if (getContext() !=null) {
                                ((MainActivity)getContext()).progressDialog.dismiss();
                            }

                            // On failure the user is still taken to a result screen,
                            // CancelFragment, which receives the server's message in its "msg"
                            // argument.
                            Fragment fragment = new CancelFragment();
                            Bundle args = new Bundle();
                            args.putString("msg", obj.getString("msg"));

                            alertDialog.dismiss();

                            fragment.setArguments(args);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, ((MainActivity) getContext()), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }

                    } catch (JSONException e) {
                        // A malformed response after a completed transfer shows a generic
                        // connection error and leaves this screen in place.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        }
                        else if (getContext() !=null) {
                            ((MainActivity)getContext()).progressDialog.dismiss();
                        }
                    }

                }

                // A transport failure here only closes the progress dialog. No result fragment is
                // shown.
                @Override
                public void OnError(String responseString) {
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                    }
                    else if (getContext() !=null) {
                        ((MainActivity)getContext()).progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
