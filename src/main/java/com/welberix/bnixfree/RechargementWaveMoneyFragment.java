/*
 * Runs a mobile-money wallet top-up for the signed-in user, from the amount screen to a result
 * screen. A click on the recharge button checks the amount, then frais_service fetches the fees
 * and shows a recap dialog. The pay button there opens a six-digit PIN dialog, and a correct PIN
 * leads to a ceiling check and then to rechargerWallet. rechargerWallet starts the payment, opens
 * the returned payment page in a browser and schedules pollRunnable, which calls getStatus every
 * 15 seconds until a final status is reported to the backend and a success or cancel fragment
 * replaces this one. The dialogs, the Handler, the Runnable and the attempt counter are fields
 * shared across these callbacks, so they are only usable once the earlier steps have set them.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.RechargeItem;
import com.welberix.bnixfree.models.Sous_service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recharge button and the pay button both act only when itemId() is "6", so the fragment does
 * nothing useful unless it was built for an item with that id.
 */
public class RechargementWaveMoneyFragment extends Fragment {

    public Button btRecharger;

    /**
     * Amount typed by the user; its text is read again after the payment succeeds to fill the
     * success screen, so it must still hold the same amount then.
     */
    public EditText etMontant;
    public ImageView im_photo;
    public CardView cv_mon_numero;
    public TextView tv_num_user, tv_solde;
    /**
     * Both are created in rechargerWallet and reused by getStatus and the confirmation dialog to
     * repost or cancel the next poll; they stay null until a payment has been started.
     */
    public Handler handler;
    public Runnable pollRunnable;
    /**
     * Blocking progress dialog for the payment itself, separate from MainActivity's
     * progressDialog; status and report callbacks dismiss it, and the "Non" branch replaces it
     * with a cancellation dialog.
     */
    public ProgressDialog dialog;

    /**
     * Set only by the one-argument constructor, so it is null after the framework recreates the
     * fragment and itemId() then falls back to the arguments.
     */
    public RechargeItem item;
    /**
     * Recap dialog that shows fees and total; the refuse button closes it, and the pay button
     * closes it once the PIN dialog is up.
     */
    public AlertDialog alertDialog;
    /**
     * PIN dialog; every successful reply in getStatus and in the ceiling check dismisses it, so
     * the PIN step must have run before any status check.
     */
    public AlertDialog alertDialogPaie;
    /**
     * Poll counter: set to 1 when a payment starts and raised on each pending answer; above 6 the
     * runnable asks the user instead of polling, and from 8 on a pending code is no longer
     * reposted.
     */
    public int compteur;
    /**
     * Total with fees ("mtttc") from the fee service, kept in a field because the success screen
     * is built several callbacks later.
     */
    public String mtTotal;

    /**
     * Host activity captured in onAttach; the back button pops its fragment back stack.
     */
    public FragmentActivity myContext;

    @Override
    public void onAttach(Context activity) {
        // The cast throws ClassCastException when the host is not a FragmentActivity, so this
        // fragment can only live in such an activity.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * No-argument constructor used when the framework recreates the fragment; the item id then
     * comes from the arguments saved by the other constructor.
     */
    public RechargementWaveMoneyFragment() {}

    /**
     * Copies the item id into the arguments so itemId() still finds it after recreation, when the
     * item field is gone; a null item leaves no arguments at all.
     */
    public RechargementWaveMoneyFragment(RechargeItem item) {
        this.item = item;
        if (item != null) {
            Bundle args = new Bundle();
            args.putString("id", item.id);
            setArguments(args);
        }
    }

    /**
     * Prefers the live item, then the "id" argument; returns null when neither exists.
     */
    private String itemId() {
        if (item != null) {
            return item.id;
        }
        return getArguments() != null ? getArguments().getString("id") : null;
    }

    /**
     * Fills the header from Utils.user_data, which must already be loaded, and wires only the
     * recharge button and the own-number card to the shared click listener.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rechargement_wave_money, container, false);

        ImageButton ibBack =  view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack at once, so the previous screen is shown without waiting for
                // pending transactions.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });
        cv_mon_numero = view.findViewById(R.id.cv_mon_numero);
        CardView cv_autre_numero = view.findViewById(R.id.cv_autre_numero);
        im_photo = view.findViewById(R.id.im_photo);
        tv_num_user = view.findViewById(R.id.tv_num_user);
        etMontant = view.findViewById(R.id.etMontant);
        EditText etMobile = view.findViewById(R.id.etMobile);
        btRecharger = view.findViewById(R.id.btRecharger);
        TextView tv_mobile_debiter = view.findViewById(R.id.tv_mobile_debiter);
        tv_solde = view.findViewById(R.id.tv_solde);

        btRecharger.setOnClickListener(mEventListener);
        cv_mon_numero.setOnClickListener(mEventListener);
        // Balance is shown as loaded in Utils.user_data; it is not refreshed by this screen after
        // a payment.
        tv_solde.setText("Solde : "+Utils.user_data.client_solde+" FCFA");
        // This text is read back by rechargerWallet as the paying mobile number and by the success
        // screen as the payment means, so it doubles as the payer's number.
        tv_num_user.setText(Utils.user_data.client_contact);

        // The photo address is built from the client id with a .jpg suffix; it is logged before
        // loading.
        String imUrl = "https://backend-api.example/clients_photo/"+Utils.user_data.client_id+".jpg";
        Log.i("CompteFragment2", "imUrl: " + imUrl);
        im_photo.setImageURI(Uri.parse(imUrl));
        // Both no-cache policies make Picasso skip its memory and disk caches, so a photo replaced
        // under the same address is fetched again on every visit; CircleTransform crops it round.
        Picasso.get().load(imUrl).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).transform(new Utils.CircleTransform()).into(im_photo);

        return view;
    }

    /**
     * Only the recharge button has a case; clicks on the own-number card reach the switch but
     * match nothing and do nothing.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
               case R.id.btRecharger:
                   if(itemId().equals("6")){
                       List<EditText> listfield = new ArrayList<EditText>();
                       listfield.add(etMontant);
                       // Utils.isformValid decides whether the field may be parsed; only when it
                       // passes is the number read.
                       boolean form_valid = Utils.isformValid(listfield);
                       if (form_valid){
                           // For 250: 250 >= 200 and 250 % 5 == 0, so fees are requested; 203
                           // fails the multiple-of-5 test and 150 the minimum, both putting the
                           // error message on the field instead.
                           if (Long.parseLong(etMontant.getText().toString()) >= 200 && Long.parseLong(etMontant.getText().toString())%5 ==0){
                               frais_service(etMontant.getText().toString());
                           }else{
                               etMontant.setError("Le montant du rechargement doit etre supérieur ou égale à 200 FCFA et multiple de 5");
                           }
                       }
                   }
                    break;
           }
        }
    };

    /**
     * Reached only from the ceiling check after a correct PIN, with the fee service's pre-tax
     * amount and fee rather than the raw field text.
     */
    public void rechargerWallet(String montant, String frais) {
        List<EditText> listfield = new ArrayList<EditText>();
        listfield.add(etMontant);
        // The field is checked again here, so an emptied amount field stops the payment even after
        // the PIN step.
        boolean form_valid = Utils.isformValid(listfield);
        if (form_valid) {
            // montant fills both the amount and the details field; the sub-service id matches the
            // one used for the fee and sub-service lookups.
            Map<String, String> params = new HashMap<String, String>();
            params.put("transaction_montant", montant);
            params.put("transaction_frais", frais);
            params.put("trans_code", "R");
            params.put("sous_service_id", "174");
            params.put("id_client", Utils.user_data.client_id);
            params.put("trans_sens", "C");
            params.put("trans_commentaire", "Wave Money");
            params.put("trans_details", montant);
            params.put("url", "https://backend-api.example/v4-003/success.php");
            params.put("mobile", tv_num_user.getText().toString());
            Log.i("Rechargement", "param rechargement: " + params);
            // Non-cancelable indeterminate dialog; it stays up through the whole polling phase and
            // is closed by the error, failure and final report paths.
            dialog = ProgressDialog.show(getContext(), "Processus de paiement en cours",
                    "Veuillez suivre les instructions sur votre téléphone, ce ne sera pas long", true);
            // Starts the payment; the reply must carry "success" and, under "data", a payment page
            // "url" and a "transactionId" used for polling.
            Utils.api_call(getContext(), "https://backend-api.example/v4-003/init_cashin_wave.php", 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnError(String reponse) {
                    dialog.dismiss();
                }

                @Override
                public void OnSuccess(String reponse) {
                    try {
                        Log.i("Rechargement", "result rechargement: " + reponse);
                        JSONObject res = new JSONObject(reponse);
                        if (res.getInt("success") == 1) {
                            String url = res.getJSONObject("data").getString("url");
                            // Only a value containing "http" is opened in the browser; polling
                            // starts either way.
                            if (url.contains("http")) {
                                Uri webpage = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                startActivity(intent);
                            }
                            // This id is the reference every later getStatus call sends.
                            String id = res.getJSONObject("data").getString("transactionId");
                            // Each payment resets the counter to 1 and gets a fresh Handler, so
                            // counts from an earlier attempt never carry over.
                            compteur = 1;
                            handler = new Handler();
                            // Polls the payment status; after several attempts the user is asked whether he paid
                            pollRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // With the counter at 1 to 6 the runnable just checks the
                                    // status; getStatus raises it on each pending answer, so the
                                    // seventh run, at compteur 7, asks the user instead.
                                    if(compteur > 6) {
                                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                                        alertDialogBuilder.setTitle("Attention");
                                        alertDialogBuilder.setMessage("Avez vous procéder au paiement durant ce laps de temps ?");
                                        alertDialogBuilder.setPositiveButton("Oui",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        // A "success" check at compteur 7 still reposts once
                                                        // on a pending code, making it 8 and asking again;
                                                        // at 8 a pending code is reported as the final
                                                        // status.
                                                        getStatus(id, "success");
                                                    }
                                                });

                                        alertDialogBuilder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                // Stops any scheduled poll before the cancellation
                                                // check, so no "success" check can race the "echec"
                                                // one.
                                                handler.removeCallbacks(pollRunnable );
                                                dialog.dismiss();
                                                dialog = ProgressDialog.show(getContext(), "Annulation du paiement en cours", "Veuillez patienter s'il vous plaît", true);
                                                // With "echec", getStatus reports status -1 whatever
                                                // the payment status says, which always ends on the
                                                // cancel screen when the server accepts it.
                                                getStatus(id, "echec");
                                            }
                                        });
                                        // This branch posts no further poll, so checking resumes
                                        // only through one of the two buttons.
                                        alertDialogBuilder.show();
                                    }else{
                                        getStatus(id, "success");
                                    }
                                }
                            };

                            // First status check runs 15 seconds after the payment page is opened.
                            handler.postDelayed(pollRunnable, 15000);
                        } else {
                            // On a failed start the server message is shown and the payment dialog
                            // closed; no poll is scheduled.
                            Toast.makeText(getContext(), res.getString("msg"), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * response is a mode flag, not the server reply: "success" keeps polling on pending codes and
     * reports the real status, any other value reports -1.
     */
    public void getStatus(String id, String response) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ref", id);
        Utils.api_call(getContext(), "https://backend-api.example/v4-003/get_status_welberix.php",
                1,
                params, new Utils.ResponseCallback() {
                    @Override
                    public void OnError(String reponse) {
                        dialog.dismiss();
                    }

                    @Override
                    public void OnSuccess(String reponse) {
                        // Dismissed on every successful reply, including pending ones; this needs
                        // alertDialogPaie set by the PIN step.
                        alertDialogPaie.dismiss();
                        try {
                            Log.i("RechargeFragment", "result verifPlafond: " + reponse);
                            JSONObject res = new JSONObject(reponse);
                            // When "success" is 1, all eight fields are read up front, so a
                            // missing one throws JSONException and stops polling in the catch
                            // below.
                            if (res.getInt("success") == 1) {
                                String purchase_id = res.getJSONObject("data").getString("orderId");
                                String paiementId = res.getJSONObject("data").getString("paiementId");
                                String transactionID = res.getJSONObject("data").getString("transactionID");
                                // The same "code" is read as a string here for the report and as
                                // an int below for the pending test.
                                String status = res.getJSONObject("data").getString("code");
                                String contact = res.getJSONObject("data").getString("mobile");
                                String operateur = res.getJSONObject("data").getString("operator");
                                String montant = res.getJSONObject("data").getString("montant");
                                String msg = res.getJSONObject("data").getString("message");

                                if (response.equals("success")) {
                                    // -200 counts as still pending: e.g. compteur 3 reposts and
                                    // becomes 4; at compteur 8 the test fails and the pending code
                                    // is reported as final, which the report branch shows as a
                                    // cancel.
                                    if (res.getJSONObject("data").getInt("code") == -200) {
                                        if (compteur < 8) {
                                            Toast.makeText(getContext(), res.getJSONObject("data").getString("message"), Toast.LENGTH_LONG).show();
                                            handler.postDelayed(pollRunnable, 15000);
                                            compteur++;
                                            return;
                                        }
                                    }
                                    Toast.makeText(getContext(), res.getJSONObject("data").getString("message"), Toast.LENGTH_LONG).show();
                                    // Removes any poll still queued, so reporting the final status
                                    // happens once.
                                    handler.removeCallbacks(pollRunnable);

                                    // Reports the real status with the payment id as reference;
                                    // the server reply then decides which result screen appears.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("purchaseinfo", purchase_id);
                                    params.put("reference", paiementId);
                                    params.put("status", status);
                                    params.put("contact", contact);
                                    params.put("provider", operateur);
                                    params.put("montant", montant);
                                    Log.i("Rechargement", "param rechargement: " + params);
                                    Utils.api_call(getContext(),
                                            "https://backend-api.example/v4-003/success.php",
                                            1,
                                            params,
                                            new Utils.ResponseCallback() {
                                                @Override
                                                public void OnError(String reponse) {
                                                    dialog.dismiss();
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                }

                                                @Override
                                                public void OnSuccess(String reponse) {
                                                    try {
                                                        Log.i("Rechargement", "result rechargement: " + reponse);
                                                        JSONObject res = new JSONObject(reponse);
                                                        // The payment dialog closes as soon as the report
                                                        // reply parses, whatever its success value.
                                                        dialog.dismiss();
                                                        if (res.getInt("success") == 1) {
                                                            // Only status "0" counts as a paid top-up; every
                                                            // other code, including a pending -200 reported at
                                                            // the cap, leads to the cancel screen with the
                                                            // server message.
                                                            if (status.equals("0")) {
                                                                SuccessSimpleActivityFragment fragmentToSwitch = new SuccessSimpleActivityFragment();
                                                                Bundle bundle = new Bundle();
                                                                bundle.putBoolean("isService", true);
                                                                bundle.putString("service", "Rechargement");
                                                                bundle.putString("moyen_paiement", tv_num_user.getText().toString());
                                                                // The success screen shows the amount as typed and
                                                                // the fee-inclusive total kept from frais_service.
                                                                bundle.putString("montant", etMontant.getText().toString());
                                                                bundle.putString("mtTotal", mtTotal);
                                                                bundle.putString("devise", "XOF");
                                                                bundle.putString("type_paiement", "WelbeRix");
                                                                fragmentToSwitch.setArguments(bundle);
                                                                // The new fragment goes into the activity's
                                                                // target_container, so the host must be
                                                                // MainActivity.
                                                                Utils.switchFragmentWithAnimation(R.id.target_container, fragmentToSwitch, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                                            } else {
                                                                CancelFragment fragmentToSwitch = new CancelFragment();
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("msg", msg);
                                                                fragmentToSwitch.setArguments(bundle);
                                                                Utils.switchFragmentWithAnimation(R.id.target_container, fragmentToSwitch, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                                            }
                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                        } else {
                                                            // A rejected report leaves the user on this screen
                                                            // with a retry hint; the payment dialog is already
                                                            // closed.
                                                            Toast.makeText(getContext(), "Paiement échoué reessayez ou contactez le support si le probème persiste", Toast.LENGTH_LONG).show();
                                                        }
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    }
                                                }
                                            });
                                } else {
                                    // Cancel path: the transaction id is the reference and the
                                    // status is forced to -1, independent of the code the status
                                    // call returned.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("purchaseinfo", purchase_id);
                                    params.put("reference", transactionID);
                                    params.put("status", "-1");
                                    params.put("contact", contact);
                                    params.put("provider", operateur);
                                    params.put("montant", montant);
                                    Log.i("Rechargement", "param rechargement: " + params);
                                    Utils.api_call(getContext(),
                                            "https://backend-api.example/v4-003/success.php",
                                            1,
                                            params,
                                            new Utils.ResponseCallback() {
                                                @Override
                                                public void OnError(String reponse) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void OnSuccess(String reponse) {
                                                    try {
                                                        Log.i("Rechargement", "result rechargement: " + reponse);
                                                        JSONObject res = new JSONObject(reponse);
                                                        if (res.getInt("success") == 1) {
                                                            // The cancel screen shows the message from the
                                                            // status call, not from this report reply.
                                                            CancelFragment fragmentToSwitch = new CancelFragment();
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("msg", msg);
                                                            fragmentToSwitch.setArguments(bundle);
                                                            Utils.switchFragmentWithAnimation(R.id.target_container, fragmentToSwitch, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                        } else {
                                                            Toast.makeText(getContext(), "Paiement échoué reessayez ou contactez le support si le probème persiste", Toast.LENGTH_LONG).show();
                                                        }
                                                        // Closed here for both outcomes, and in the catch,
                                                        // so the cancellation dialog never stays up after a
                                                        // reply.
                                                        dialog.dismiss();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        dialog.dismiss();
                                                    }
                                                }
                                            });
                                }
                            } else if(res.getInt("error") == 1 && res.getString("message").equals("PENDING STATUS") && response.equals("success")){
                                    compteur++;
                                    handler.postDelayed(pollRunnable, 15000);
                            } else {
                                // Any other reply, including a pending error during cancellation,
                                // stops polling and closes the payment dialog.
                                handler.removeCallbacks(pollRunnable);
                                dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // An unreadable reply or missing field ends polling entirely, so a
                            // single bad response stops the status checks.
                            handler.removeCallbacks(pollRunnable);
                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Asks the fee service for fees on the typed amount and builds the recap dialog from its
     * answer; it also refreshes Utils.sous_service in the background while the dialog is open.
     */
    private void frais_service(String montant) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mt", montant);
            params.put("ss_svces", "174");
            params.put("id_client", Utils.user_data.client_id);
            Log.i("RechargementFragment", "rechargerCard: " + params);
            // MainActivity's shared progressDialog is reached through getActivity(), or through
            // getContext() when the fragment is detached from an activity; with neither, nothing
            // is shown.
            if(getActivity() != null){
                ((MainActivity) getActivity()).progressDialog.show();
            }else if(getContext() != null){
                ((MainActivity) getContext()).progressDialog.show();
            }
            // Fee request sends the amount, the sub-service id and the client id; every callback
            // closes the shared progress dialog before doing anything else.
            Utils.api_call(
                    getContext(),
                    "https://fees-api.example/ws_v2/BFree/GetFeesDev",
                    1,
                    params,
                    new Utils.ResponseCallback() {
                        @Override
                        public void OnError(String reponse) {
                            if(getActivity() != null){
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            }else if(getContext() != null){
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void OnSuccess(String reponse) {
                            try {
                                if(getActivity() != null){
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                }else if(getContext() != null){
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                                Log.i("RechargementFragment", "result rechargerCard: " + reponse);
                                JSONObject rep = new JSONObject(reponse);
                                // The fee service signals success with a boolean "status", unlike
                                // the other calls that use an int "success".
                                if (rep.getBoolean("status")) {
                                    Context c = getContext();
                                    // mt is the pre-tax amount passed on to the ceiling check and
                                    // the payment; mtTotal is the fee-inclusive total shown in the
                                    // recap and on the success screen.
                                    final String mt = rep.getJSONObject("data").getString("mtht");
                                    mtTotal = rep.getJSONObject("data").getString("mtttc");
                                    // Used both as the matching key in the sub-service list below
                                    // and as the id already sent to the fee service.
                                    final String service_id = "174";
                                    final String frais = rep.getJSONObject("data").getString("frais");

                                    View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recharg_bfree, null);
                                    final TextView tv_nomRec = (TextView) dialogLayout.findViewById(R.id.tv_nomRec_R);
                                    final TextView tv_numRec = (TextView) dialogLayout.findViewById(R.id.tv_numRec_R);
                                    final TextView tv_resultMtTotal = (TextView) dialogLayout.findViewById(R.id.tv_resultMtTotal_R);
                                    final TextView tv_resultFrais = (TextView) dialogLayout.findViewById(R.id.tv_resultFrais_R);
                                    final TextView tv_recap_mt = (TextView) dialogLayout.findViewById(R.id.tv_recap_mt);
                                    final TextView btn_refuser = (TextView) dialogLayout.findViewById(R.id.btn_refuser_R);
                                    final TextView btn_payer_dis = (TextView) dialogLayout.findViewById(R.id.btn_Recap_payer_R);

                                    // The dialog is built on the context taken just after the
                                    // reply, so the fragment must still be attached when fees
                                    // arrive.
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(c);
                                    builder.setView(dialogLayout);

                                    tv_nomRec.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
                                    tv_numRec.setText(Utils.user_data.client_contact);
                                    tv_resultFrais.setText(frais);
                                    tv_recap_mt.setText(mt);
                                    tv_resultMtTotal.setText(mtTotal);

                                    // Cancelable, so closing it outside the buttons simply
                                    // abandons the top-up with nothing sent.
                                    alertDialog = builder.create();
                                    alertDialog.setCancelable(true);
                                    alertDialog.show();

                                    // Any exception while starting the sub-service request is
                                    // swallowed, so a failure there never prevents the recap
                                    // dialog from working.
                                    try {
                                        Map<String, String> params = new HashMap<String, String>();
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).progressDialog.show();
                                        } else if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.show();
                                        }
                                        // The list is filtered by a fixed service id and the
                                        // user's country through the query string; no parameters
                                        // are sent in the map.
                                        Utils.api_call(
                                                getContext(),
                                                "https://backend-api.example/v4-003/sous_services.php?service_id=" + "15" + "&pays=" + Utils.user_data.id_pays,
                                                0,
                                                params,
                                                new Utils.ResponseCallback() {
                                                    @Override
                                                    public void OnError(String reponse) {
                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                        } else if (getContext() != null) {
                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                        }
                                                    }

                                                    @Override
                                                    public void OnSuccess(String reponse) {
                                                        try {
                                                            JSONObject res = new JSONObject(reponse);
                                                            Log.i("Assurance", "result assurance: " + reponse);
                                                            if (res.getInt("success") == 1) {
                                                                JSONArray data = res.getJSONArray("data");
                                                                // Every entry whose id matches replaces
                                                                // Utils.sous_service, so the last match wins; with
                                                                // no match the previous value is left unchanged.
                                                                for (int i = 0; i < data.length(); i++) {
                                                                    JSONObject obj = data.getJSONObject(i);
                                                                    if (obj.getString("id_sous_service").equals(service_id)) {
                                                                        Utils.sous_service = new Sous_service(obj);
                                                                        Log.i("carteDetailsFragment", "sous_service Recharge: " + Utils.sous_service.Id_sous_service);
                                                                    }
                                                                }
                                                                if (getActivity() != null) {
                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                } else if (getContext() != null) {
                                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                                }
                                                            } else {
                                                                Toast.makeText(getContext(), res.getString("msg"), Toast.LENGTH_LONG).show();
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
                                                });
                                    } catch (Exception d) {

                                    }

                                    btn_payer_dis.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Checked again at click time, so the PIN dialog only
                                            // opens for the same item id that allowed the
                                            // recharge.
                                            if (itemId().equals("6")) {
                                                Context c = getContext();
                                                // Contact and item id are captured now and used
                                                // later inside the PIN and ceiling callbacks.
                                                String u = Utils.user_data.client_contact;
                                                String m = itemId();
                                                View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
                                                IndicatorDots indicatorDots = dialogLayout.findViewById(R.id.indicator_dotsD);
                                                PinLockView pinLockView = dialogLayout.findViewById(R.id.pin_lock_viewD);
                                                final AlertDialog.Builder builder = new AlertDialog.Builder(c);
                                                builder.setView(dialogLayout);
                                                alertDialogPaie = builder.create();
                                                alertDialogPaie.setCancelable(true);
                                                alertDialogPaie.show();
                                                pinLockView.attachIndicatorDots(indicatorDots);
                                                // onComplete fires once all six digits are entered,
                                                // so shorter PINs are never checked.
                                                pinLockView.setPinLength(6);
                                                pinLockView.setPinLockListener(new PinLockListener() {
                                                    @Override
                                                    public void onComplete(String pin) {
                                                        Log.d("Utils", "lock code entered");
                                                        // Cleared before checking, so the next attempt,
                                                        // including one after a wrong PIN, starts from an
                                                        // empty pad.
                                                        pinLockView.resetPinLockView();
                                                        try {
                                                            // Compared against the PIN held by Utils; any
                                                            // exception during the check is only printed,
                                                            // leaving the dialog open.
                                                            if (pin.equals(Utils.getUser_mdp())) {
                                                                if (getActivity() != null) {
                                                                    ((MainActivity) getActivity()).progressDialog.show();
                                                                } else if (getContext() != null) {
                                                                    ((MainActivity) getContext()).progressDialog.show();
                                                                }
                                                                Map<String, String> params = new HashMap<String, String>();
                                                                params.put("mobile", u);
                                                                // The pre-tax fee-service amount is what the ceiling
                                                                // check tests, not the total with fees.
                                                                params.put("montant", String.valueOf(mt));
                                                                Log.i("param", "verifPlafond: " + params);
                                                                if (getActivity() != null) {
                                                                    ((MainActivity) getActivity()).progressDialog.show();
                                                                } else if (getContext() != null) {
                                                                    ((MainActivity) getContext()).progressDialog.show();
                                                                }
                                                                Utils.api_call(getContext(),
                                                                        "https://backend-api.example/v4-003/plafondVerif.php",
                                                                        1, params,
                                                                        new Utils.ResponseCallback() {
                                                                            @Override
                                                                            public void OnError(String reponse) {
                                                                                if (getActivity() != null) {
                                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                } else if (getContext() != null) {
                                                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void OnSuccess(String reponse) {
                                                                                // Any parseable ceiling reply closes the PIN dialog,
                                                                                // whether or not the ceiling allows the payment.
                                                                                alertDialogPaie.dismiss();
                                                                                try {
                                                                                    Log.i("RechargeFragment", "result verifPlafond: " + reponse);
                                                                                    JSONObject res = new JSONObject(reponse);
                                                                                    // Only "statut" true lets the payment start;
                                                                                    // otherwise the server message is shown and the flow
                                                                                    // stops.
                                                                                    if (res.getBoolean("statut")) {
                                                                                        if (getActivity() != null) {
                                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                        } else if (getContext() != null) {
                                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                        }
                                                                                        // m is the item id captured at click, so this
                                                                                        // repeats the earlier "6" check before
                                                                                        // rechargerWallet starts the payment.
                                                                                        if (m.equals("6")) {
                                                                                            rechargerWallet(mt, frais);
                                                                                        }
                                                                                    }else{
                                                                                        if (getActivity() != null) {
                                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                        } else if (getContext() != null) {
                                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                        }
                                                                                        Toast.makeText(getContext(), res.getString("msg"), Toast.LENGTH_LONG).show();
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
                                                                        });
                                                            } else {
                                                                // A wrong PIN only shows a message; the PIN dialog
                                                                // stays open for another try.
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

                                                // The recap dialog closes after the PIN dialog is
                                                // shown, leaving only the PIN dialog on screen.
                                                alertDialog.dismiss();
                                            }
                                        }
                                    });

                                    btn_refuser.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Refusing only closes the recap; no request has been
                                            // sent yet at this point.
                                            alertDialog.dismiss();
                                        }
                                    });
                                } else {
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                    // When the fee service reports failure its "message" is shown
                                    // and no recap dialog is built.
                                    Toast.makeText(getContext(), rep.getString("message"), Toast.LENGTH_LONG).show();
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
                    }
            );
        } catch (Exception e) {
        }
    }
    /**
     * Only defers to the base class; a poll already posted on handler still runs after the
     * fragment is paused.
     */
    public void onPause() {
        super.onPause();
    }
}
