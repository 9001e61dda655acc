/*
 * Drives a card-to-card transfer screen through a chain of nested network calls, each started only
 * from the success callback of the call before it. Pressing validate asks for a fee quote,
 * resolves the signed-in user's own alias to a card number, and shows a recap with the amount, the
 * fees and the total. Confirming checks the balance and a six-digit PIN, then identifies the
 * recipient by alias, by short card number or by full 16-digit number, and reads the recipient's
 * billing currency. When that currency differs from CURRENCY_CODE the amount is converted, and
 * pushFundsTransaction then posts the final record. The recipient fields, AMOUNT and client_pan
 * are filled by those callbacks and read only at the end, so the chain's order must be kept.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Java_AES_Cipher;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several public fields here are written from inside response callbacks, not from the screen's own
 * setup. The host must be a MainActivity. Every progress step casts getActivity(), or getContext()
 * when that is null, to MainActivity to reach its progressDialog, and the cast fails for any other
 * host.
 */
public class TransfertVisaP2PFragment extends Fragment {
    /**
     * Starts the fee quote, but only after the amount and name fields pass the form check in
     * mEventListener.
     */
    public Button btn_valider;
    /**
     * et_montant supplies both the fee quote amount and the conversion source amount.
     * et_nom_destinataire must pass the form check, and a successful recipient alias lookup
     * overwrites it. et_pan_recipient is prefilled from numCpte and is the only source of the
     * recipient identifier read after the PIN.
     */
    public EditText et_montant, et_nom_destinataire, et_pan_recipient;
    public ImageButton ibBack;
    /**
     * Preset amount buttons. Clicking one copies its label into et_montant with the spaces
     * removed.
     */
    public Button bt_prop1, bt_prop2, bt_prop3, bt_prop4;

    /**
     * Set in onAttach. The back button uses it to reach the support fragment manager.
     */
    public FragmentActivity myContext;

    /**
     * numCpte comes from the "numCpte" argument and only prefills the recipient field. client_pan
     * is set when the user's own alias resolves before the recap opens, and is later encrypted and
     * sent as pan_encrypt1.
     */
    public String numCpte, client_pan;

    /**
     * Filled one by one by the post-PIN callbacks. First the recipient PAN and numeric billing
     * code from the inquiry, then the alpha code from the currency lookup, and last AMOUNT, either
     * converted or raw. pushFundsTransaction reads all four, and it takes substrings of the PAN's
     * first and last four characters, so that PAN must be at least four characters long.
     */
    public String RECIPIENT_CURRENCY_CODE_ALPHA, AMOUNT, RECIPIENT_PRIMARY_ACCOUNT_NUMBER, RECIPIENT_CURRENCY_CODE;
    /**
     * Source currency of every transfer. It is compared with the recipient's alpha code to decide
     * whether the conversion call is needed, sent as sourcecurrencycode, and passed to the success
     * screen as "devise".
     */
    public String CURRENCY_CODE = "XOF";
    /**
     * Holds the recap dialog so that both of its buttons can dismiss it.
     */
    public AlertDialog alertDialog;

    public CheckBox chk_fav;
    /**
     * Holds the PIN dialog. It is created before any path can reach pushFundsTransaction, so the
     * push response handlers can always close it.
     */
    public AlertDialog alertDialogPaie;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity. The reference
        // is kept only for popping the back stack.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Inflates the transfer form, routes every button through mEventListener, prefills the
     * recipient field from the arguments, and blocks text selection and the clipboard menu on that
     * field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_transfert_visa, container, false);

        btn_valider = rootView.findViewById(R.id.btn_valider);
        et_pan_recipient = rootView.findViewById(R.id.et_pan_recipient);
        et_montant = rootView.findViewById(R.id.et_montant);
        et_nom_destinataire = rootView.findViewById(R.id.et_nom_destinataire);
        ibBack = rootView.findViewById(R.id.ibBack);
        bt_prop1 = rootView.findViewById(R.id.bt_prop1);
        bt_prop2 = rootView.findViewById(R.id.bt_prop2);
        bt_prop3 = rootView.findViewById(R.id.bt_prop3);
        bt_prop4 = rootView.findViewById(R.id.bt_prop4);
        chk_fav = rootView.findViewById(R.id.chk_fav);

        // One shared listener handles all these views, and it tells them apart by view id.
        btn_valider.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);
        bt_prop1.setOnClickListener(mEventListener);
        bt_prop2.setOnClickListener(mEventListener);
        bt_prop3.setOnClickListener(mEventListener);
        bt_prop4.setOnClickListener(mEventListener);
        chk_fav.setOnClickListener(mEventListener);


        // Arguments are optional. Without them numCpte stays null, and TextView.setText treats
        // null as empty text, so the recipient field simply starts blank.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            numCpte = bundle.getString("numCpte");
            bundle.getString("param");

        }

        et_pan_recipient.setText(numCpte);

        // disables the text insertion handle of the field
        et_pan_recipient.setOnTouchListener(new View.OnTouchListener() {
            // On each press, reflection reaches TextView's internal editor and turns off its
            // insertion controller so that the cursor drag handle does not appear.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Running only on ACTION_DOWN turns the flag off at the start of each touch,
                // before the editor would react to the tap. Any failure, such as the private field
                // missing on a given platform release, is swallowed, and the field then behaves
                // normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        Field editor = TextView.class.getDeclaredField("mEditor");
                        editor.setAccessible(true);
                        Object obj = editor.get(v);
                        Field fIP = Class.forName("android.widget.Editor").getDeclaredField("mInsertionControllerEnabled");
                        fIP.setAccessible(true);
                        fIP.set(obj, Boolean.FALSE);
                    } catch (Exception ignored) {
                    }
                }
                // Returning false leaves the event unconsumed, so focus, cursor placement and
                // typing still work after the flag is changed.
                return false;
            }
        });
        et_pan_recipient.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false does not consume the long press. Default handling continues and
                // reaches the selection callback below, which refuses to open the menu.
                Toast.makeText(getContext(), "Pour des questions de sécutité ces actions ont été désactivées", Toast.LENGTH_LONG).show();
                return false;
            }
        });
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so the cut, copy and paste menu never shows on this field.
        et_pan_recipient.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Toast.makeText(getContext(), "Pour des questions de sécutité ces actions ont été désactivées", Toast.LENGTH_LONG).show();
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                Toast.makeText(getContext(), "Pour des questions de sécutité ces actions ont été désactivées", Toast.LENGTH_LONG).show();
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Toast.makeText(getContext(), "Pour des questions de sécutité ces actions ont été désactivées", Toast.LENGTH_LONG).show();
                return false;
            }

            // Nothing to release here, because onCreateActionMode never lets a mode start.
            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        return rootView;
    }


    /**
     * Dispatches clicks by view id. Cases for ids not registered in onCreateView are never reached
     * through this fragment's own wiring.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the amount and the recipient name go through the form check, so the
                // recipient identifier can be empty at this point. Spaces are removed from the
                // amount before the quote, so "10 000" is sent as "10000". The sub-service id is
                // read from Utils.sous_service at click time.
                case R.id.btn_valider:
                    final ArrayList<EditText> formList = new ArrayList<EditText>();
                    formList.add(et_montant);
                    formList.add(et_nom_destinataire);
                    if (Utils.isformValid(formList)) {
                        rechargerCard(et_montant.getText().toString().replace(" ", ""), Utils.sous_service.Id_sous_service);
                    }
                    break;

                case R.id.iv_add:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new AjouterCarteActivityFragment(), getActivity(), "AjouterCarteActivityFragment", Utils.AnimationType.SLIDE_DOWN);

                    break;
                // A preset such as "5 000" becomes "5000" in the amount field. This gives the same
                // format as typed input after the validate handler strips spaces.
                case R.id.bt_prop1:

                    et_montant.setText(bt_prop1.getText().toString().replace(" ", ""));
                    break;
                case R.id.bt_prop2:
                    et_montant.setText(bt_prop2.getText().toString().replace(" ", ""));
                    break;
                case R.id.bt_prop3:
                    et_montant.setText(bt_prop3.getText().toString().replace(" ", ""));
                    break;
                case R.id.bt_prop4:
                    et_montant.setText(bt_prop4.getText().toString().replace(" ", ""));
                    break;
                case R.id.ibBack:
                    // Pops the back stack synchronously, so this fragment is removed before the
                    // click handler returns.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                case R.id.tv_new_card:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new AjouterCarteActivityFragment(), getActivity(), "AjouterCarteActivityFragment", Utils.AnimationType.SLIDE_DOWN);

                    break;
            }
        }
    };

    /**
     * First stage of the transfer. It sends the amount, the sub-service id and the client id for a
     * fee quote. On success it resolves the user's own alias to get client_pan, then builds the
     * recap dialog whose confirm button starts the PIN and recipient chain. The quote response
     * stays in the final jsonObject because later callbacks still read its mtht, mtttc and frais.
     */
    private void rechargerCard(final String montant, String serviceId) {

        // Only exceptions thrown while this method itself runs end in the empty catch. Failures
        // inside the response callbacks are handled by their own try blocks.
        try {
            final HashMap<String, String> data = new HashMap<>();
            data.put("mt", montant);
            data.put("ss_svces", serviceId);
            data.put("id_client", Utils.user_data.client_id);


            Log.i("RechargementFragment", "rechargerCard: " + data);
            // The progress dialog stays up across the whole quote and alias stage. Each exit path,
            // whether error, refusal or recap shown, dismisses it.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else {
                if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.show();
                }
            }

            // The request map goes to Utils.api_call with mode 1. All later calls in this fragment
            // use the same mode and the same two-method callback.
            Utils.api_call(getContext(), "https://fees.example/ws_v2/BFree/GetFeesDev", 1, data,
                    new Utils.ResponseCallback() {
                        @Override
                        public void OnError(String error) {

                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else {
                                if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }
                            // Network errors close the progress dialog and show a generic
                            // connection message. The form stays as it was, so the user can press
                            // validate again.
                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void OnSuccess(String result) {
                            try {
                                Log.i("RechargementFragment", "result rechargerCard: " + result);
                                final JSONObject jsonObject = new JSONObject(result);
                                // A status of true means the quote was accepted. Any other value
                                // falls to the branch that shows the server's "message" text.
                                if (jsonObject.getBoolean("status")) {
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else {
                                        if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                    }


                                    final HashMap<String, String> donnee = new HashMap<>();
                                    // The user's own alias is the dialing prefix without its plus
                                    // sign, joined to the stored contact number. For example,
                                    // prefix "+1" and contact "5550100" give "15550100".
                                    donnee.put("alias", Utils.user_data.pays_indicatif.replace("+", "") + Utils.user_data.client_contact);
                                    // The same businessApplicationId is sent in both alias
                                    // resolutions in this fragment.
                                    donnee.put("businessApplicationId", "PP");

                                    ((MainActivity) getActivity()).progressDialog.show();
                                    // Resolves the signed-in user's alias, not the recipient's.
                                    // The account number it returns becomes client_pan, so the
                                    // recap dialog is only built once this lookup succeeds.
                                    Utils.api_call(getContext(), "https://directory.example/index.php/api_v1/VD/Alias/ResolveAlias", 1, donnee, new Utils.ResponseCallback() {
                                        @Override
                                        public void OnError(String error) {
                                            if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void OnSuccess(String result) {

                                            try {

                                                JSONObject Jobject = new JSONObject(result);
                                                // When the user's alias is not found, no recap is
                                                // shown. The "Aucun alias trouvé" branch below
                                                // closes the progress dialog instead.
                                                if (Jobject.getBoolean("status")) {
                                                    JSONObject JObjectData = Jobject.getJSONObject("data");
                                                    // client_pan is kept in a field because
                                                    // pushFundsTransaction runs several callbacks later
                                                    // and encrypts it as pan_encrypt1.
                                                    client_pan = JObjectData.getString("recipientPrimaryAccountNumber");

                                                    // Three values from the fee quote: mtht is the
                                                    // amount before fees, mtttc the total and frais the
                                                    // fees. For example, "10000", "10150" and "150".
                                                    // They are shown as text and later passed to
                                                    // pushFundsTransaction as montant, montantTotal and
                                                    // frais.
                                                    String Samount = jsonObject.getJSONObject("data").getString("mtht");
                                                    String SamountConvert = jsonObject.getJSONObject("data").getString("mtttc");
                                                    String comm = jsonObject.getJSONObject("data").getString("frais");

                                                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                                                    // Inflated with a null parent because the dialog
                                                    // supplies the window, so layout parameters from a
                                                    // container do not apply.
                                                    View dialogView = inflater.inflate(R.layout.dialog_recap_assur, null);

                                                    TextView tv_recapNumP = dialogView.findViewById(R.id.tv_recapNumP);
                                                    TextView tv_nomRecapPrdt = dialogView.findViewById(R.id.tv_nomRecapPrdt);
                                                    TextView tv_nomRecapQuantité = dialogView.findViewById(R.id.tv_nomRecapQtce);
                                                    TextView tv_recapMP = dialogView.findViewById(R.id.tv_recapMt);
                                                    TextView tv_nomRec = dialogView.findViewById(R.id.tv_nomRec);
                                                    TextView tv_numRec = dialogView.findViewById(R.id.tv_numRec);
                                                    TextView tv_text1 = dialogView.findViewById(R.id.tv_text1);
                                                    TextView tv_text2 = dialogView.findViewById(R.id.tv_text2);
                                                    TextView tv_text3 = dialogView.findViewById(R.id.tv_text3);
                                                    TextView textView = dialogView.findViewById(R.id.textView);
                                                    TextView tv_resultFrais = dialogView.findViewById(R.id.tv_resultFrais);
                                                    TextView tv_resultMtTotal = dialogView.findViewById(R.id.tv_resultMtTotal);
                                                    LinearLayout ln_code = dialogView.findViewById(R.id.ln_code);
                                                    Button btn_Recap_payer = dialogView.findViewById(R.id.btn_Recap_payer);
                                                    Button btn_refuser = dialogView.findViewById(R.id.btn_refuser);

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                    builder.setView(dialogView);

                                                    // The layout also serves another recap, so the
                                                    // product, quantity and code rows are hidden to
                                                    // leave account number, amount, fees and total.
                                                    ln_code.setVisibility(View.GONE);
                                                    tv_text2.setVisibility(View.GONE);
                                                    tv_nomRecapPrdt.setVisibility(View.GONE);
                                                    tv_text3.setVisibility(View.GONE);
                                                    tv_nomRecapQuantité.setVisibility(View.GONE);

                                                    // Relabels the reused layout's title, first caption
                                                    // and confirm button for a transfer.
                                                    tv_text1.setText("Nº de compte:");
                                                    btn_Recap_payer.setText("TRANSFERER");
                                                    textView.setText("Confirmation du transfert");
                                                    // The account row shows the recipient field exactly
                                                    // as typed. Spaces and dashes are removed only
                                                    // later, after the PIN.
                                                    tv_recapNumP.setText(et_pan_recipient.getText().toString());
                                                    tv_nomRecapPrdt.setText(et_pan_recipient.getText().toString());

                                                    tv_recapMP.setText(Samount);
                                                    // These two rows show the sender's name and contact
                                                    // from the stored user data, not the recipient's.
                                                    tv_nomRec.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
                                                    tv_numRec.setText(Utils.user_data.client_contact);
                                                    tv_resultFrais.setText(comm);
                                                    tv_resultMtTotal.setText(SamountConvert);


                                                    // The dialog is cancelable, so back or an outside
                                                    // tap closes it without starting the payment chain.
                                                    alertDialog = builder.create();
                                                    alertDialog.setCancelable(true);
                                                    alertDialog.show();

                                                    // A final copy is needed because the confirm click
                                                    // listener reads the total after this callback has
                                                    // returned.
                                                    final String finalSamountConvert = SamountConvert;
                                                    btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            // Both the balance and the quoted total must be
                                                            // plain integer strings for Integer.parseInt. For
                                                            // example, balance "15000" and total "10150" pass
                                                            // the check, while balance "10000" against total
                                                            // "10150" shows the insufficient balance message and
                                                            // opens no PIN dialog.
                                                            if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(finalSamountConvert)) {

                                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                                                                // The PIN pad gets its own dialog, kept in
                                                                // alertDialogPaie so the push response handlers can
                                                                // close it.
                                                                View dialogView = layoutInflater.inflate(R.layout.dialog_pin, null);
                                                                IndicatorDots indicatorDots = dialogView.findViewById(R.id.indicator_dotsD);
                                                                PinLockView pinLockView = dialogView.findViewById(R.id.pin_lock_viewD);

                                                                builder.setView(dialogView);
                                                                alertDialogPaie = builder.create();
                                                                alertDialogPaie.setCancelable(true);
                                                                alertDialogPaie.show();
                                                                // The dots must be attached before typing starts so
                                                                // that they mirror each digit entered.
                                                                pinLockView.attachIndicatorDots(indicatorDots);
                                                                // onComplete fires once six digits have been
                                                                // entered, and only then is the PIN checked.
                                                                pinLockView.setPinLength(6);
                                                                pinLockView.setPinLockListener(new PinLockListener() {
                                                                    @Override
                                                                    public void onComplete(String pin) {
                                                                        Log.d("Utils", "lock code entered");
                                                                        // The pad is cleared before the check, so after a
                                                                        // wrong PIN the user can type again straight away in
                                                                        // the same dialog.
                                                                        pinLockView.resetPinLockView();
                                                                        // Every exception in the PIN path is caught here and
                                                                        // only printed, so a failure at this level shows no
                                                                        // message.
                                                                        try {
                                                                            // The entered PIN must equal the stored value from
                                                                            // Utils.getUser_mdp(). Nothing counts failed
                                                                            // attempts here.
                                                                            if (pin.equals(Utils.getUser_mdp())) {

                                                                                if (getActivity() != null) {
                                                                                    ((MainActivity) getActivity()).progressDialog.show();
                                                                                } else {
                                                                                    if (getContext() != null) {
                                                                                        ((MainActivity) getContext()).progressDialog.show();
                                                                                    }
                                                                                }

                                                                                // Spaces and dashes are removed before the length
                                                                                // checks. For example, "4123-4567 8901" becomes
                                                                                // "412345678901", which has 12 characters and takes
                                                                                // the alias branch.
                                                                                final String account_number = et_pan_recipient.getText().toString().replaceAll(" ", "").replaceAll("-", "");
                                                                                // Three routes follow. Under 16 characters, the
                                                                                // input is tried as an alias first. Exactly 16
                                                                                // characters starting with "4" goes straight to the
                                                                                // account inquiry. Anything else, such as
                                                                                // "5111111111111111" or a 17-digit string, is
                                                                                // rejected with "Le PAN Marchand n'est pas correct".
                                                                                if (account_number.length() < 16) {
                                                                                    final HashMap<String, String> donnee = new HashMap<>();
                                                                                    donnee.put("alias", account_number);
                                                                                    // Same alias lookup as for the sender, but the key
                                                                                    // is now the recipient text the user entered.
                                                                                    donnee.put("businessApplicationId", "PP");

                                                                                    ((MainActivity) getActivity()).progressDialog.show();

                                                                                    // A successful lookup gives the recipient's card
                                                                                    // number and name. A status other than true falls
                                                                                    // back to treating the input as a short card number.
                                                                                    Utils.api_call(getContext(), "https://directory.example/index.php/api_v1/VD/Alias/ResolveAlias", 1, donnee, new Utils.ResponseCallback() {
                                                                                        @Override
                                                                                        public void OnError(String error) {
                                                                                            if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                        }

                                                                                        @Override
                                                                                        public void OnSuccess(String result) {

                                                                                            try {
                                                                                                JSONObject Jobject = new JSONObject(result);
                                                                                                if (Jobject.getBoolean("status")) {
                                                                                                    JSONObject JOdata = Jobject.getJSONObject("data");

                                                                                                    // The resolved number, not the typed alias, is used
                                                                                                    // for the inquiry and stored as the recipient PAN.
                                                                                                    String recipientPrimaryAccountNumber = JOdata.getString("recipientPrimaryAccountNumber");
                                                                                                    String recipientName = JOdata.getString("recipientName");

                                                                                                    // Replaces whatever name the user typed.
                                                                                                    // pushFundsTransaction reads this field as
                                                                                                    // recipientName, so in the alias route the name from
                                                                                                    // the directory is the one that gets sent.
                                                                                                    et_nom_destinataire.setText(recipientName);

                                                                                                    HashMap<String, String> donneeData = new HashMap<>();
                                                                                                    donneeData.put("primaryAccountNumber", recipientPrimaryAccountNumber);
                                                                                                    // The same fixed retrievalReferenceNumber and
                                                                                                    // systemsTraceAuditNumber go with every account
                                                                                                    // inquiry in all three routes.
                                                                                                    donneeData.put("retrievalReferenceNumber", "330000550000");
                                                                                                    donneeData.put("systemsTraceAuditNumber", "451006");


                                                                                                    // The inquiry confirms the account and returns a
                                                                                                    // "visaNetworkInfo" array. Only its first entry's
                                                                                                    // billingCurrencyCode is used.
                                                                                                    Utils.api_call(getContext(), "https://directory.example/index.php/api_v1/PAAI/FundsTransfertInquiry/RetrieveInfos", 1, donneeData, new Utils.ResponseCallback() {
                                                                                                        @Override
                                                                                                        public void OnError(String error) {
                                                                                                            if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void OnSuccess(String result) {

                                                                                                            try {
                                                                                                                JSONObject Jobject = new JSONObject(result);
                                                                                                                if (Jobject.getBoolean("status")) {

                                                                                                                    JSONObject JOData = Jobject.getJSONObject("data");
                                                                                                                    JSONArray jsonArray = JOData.getJSONArray("visaNetworkInfo");

                                                                                                                    // An empty array makes getJSONObject(0) throw
                                                                                                                    // JSONException. The catch below turns that into the
                                                                                                                    // connection error message.
                                                                                                                    JSONObject objObject = jsonArray.getJSONObject(0);

                                                                                                                    // The recipient PAN is stored only after the inquiry
                                                                                                                    // succeeds, so pushFundsTransaction never sees an
                                                                                                                    // account that failed inquiry on this path.
                                                                                                                    RECIPIENT_PRIMARY_ACCOUNT_NUMBER = recipientPrimaryAccountNumber;
                                                                                                                    RECIPIENT_CURRENCY_CODE = objObject.getString("billingCurrencyCode");

                                                                                                                    HashMap<String, String> donnee = new HashMap<>();
                                                                                                                    // The billing code from the inquiry is sent to the
                                                                                                                    // currency lookup, which answers with
                                                                                                                    // code_alpha_devise. That alpha code is what gets
                                                                                                                    // compared with CURRENCY_CODE.
                                                                                                                    donnee.put("code_devise", RECIPIENT_CURRENCY_CODE);

                                                                                                                    Utils.api_call(getContext(), "https://payments.example/v4-003/devises.php", 1, donnee, new Utils.ResponseCallback() {
                                                                                                                        @Override
                                                                                                                        public void OnError(String error) {
                                                                                                                            if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                                        }

                                                                                                                        @Override
                                                                                                                        public void OnSuccess(String result) {
                                                                                                                            try {
                                                                                                                                JSONObject jsonObject = new JSONObject(result);
                                                                                                                                // This lookup reports success as the integer 1 under
                                                                                                                                // "success", while the other calls use a boolean
                                                                                                                                // "status". A missing "success" key throws and is
                                                                                                                                // treated as a connection error.
                                                                                                                                if (jsonObject.getInt("success") == 1) {

                                                                                                                                    JSONObject data = jsonObject.getJSONObject("data");
                                                                                                                                    RECIPIENT_CURRENCY_CODE_ALPHA = data.getString("code_alpha_devise");


                                                                                                                                    // Conversion runs only when the recipient's alpha
                                                                                                                                    // code differs from CURRENCY_CODE. When they are
                                                                                                                                    // equal, the raw amount is used as is.
                                                                                                                                    if (!CURRENCY_CODE.equals(RECIPIENT_CURRENCY_CODE_ALPHA)) {

                                                                                                                                        HashMap<String, String> donnee = new HashMap<>();
                                                                                                                                        donnee.put("destinationcurrencycode", RECIPIENT_CURRENCY_CODE);
                                                                                                                                        // The markup rate is sent as the fixed string "00".
                                                                                                                                        donnee.put("markuprate", "00");
                                                                                                                                        // The source amount is the text in et_montant at
                                                                                                                                        // this moment, read again from the field rather than
                                                                                                                                        // taken from the fee quote.
                                                                                                                                        donnee.put("sourceamount", et_montant.getText().toString());
                                                                                                                                        donnee.put("sourcecurrencycode", CURRENCY_CODE);


                                                                                                                                        Utils.api_call(getContext(), "https://payments.example/v4-003/conversion.php", 1, donnee, new Utils.ResponseCallback() {
                                                                                                                                            @Override
                                                                                                                                            public void OnError(String error) {
                                                                                                                                                if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                                                            }

                                                                                                                                            @Override
                                                                                                                                            public void OnSuccess(String result) {

                                                                                                                                                try {
                                                                                                                                                    JSONObject jsonObject1 = new JSONObject(result);
                                                                                                                                                    if (jsonObject1.getBoolean("status")) {

                                                                                                                                                        JSONObject data = jsonObject1.getJSONObject("data");

                                                                                                                                                        // destinationAmount, the amount in the recipient's
                                                                                                                                                        // currency, becomes AMOUNT. pushFundsTransaction
                                                                                                                                                        // sends it as "amount" next to the pre-fee and total
                                                                                                                                                        // amounts in the source currency.
                                                                                                                                                        AMOUNT = data.getString("destinationAmount");

                                                                                                                                                        // Samount, SamountConvert and comm are still the fee
                                                                                                                                                        // quote values captured when the recap was built, so
                                                                                                                                                        // they stay in the source currency.
                                                                                                                                                        pushFundsTransaction(Samount, SamountConvert, comm);

                                                                                                                                                    } else {
                                                                                                                                                        // When conversion is refused, the server's "msg" is
                                                                                                                                                        // shown and the chain stops before any push. The PIN
                                                                                                                                                        // dialog stays open.
                                                                                                                                                        Toast.makeText(getContext(), jsonObject1.getString("msg"), Toast.LENGTH_LONG).show();
                                                                                                                                                        if (getActivity() != null) {
                                                                                                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                                        } else {
                                                                                                                                                            if (getContext() != null) {
                                                                                                                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }

                                                                                                                                                } catch (JSONException e) {
                                                                                                                                                    e.printStackTrace();
                                                                                                                                                    if (getActivity() != null) {
                                                                                                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                                    } else {
                                                                                                                                                        if (getContext() != null) {
                                                                                                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }


                                                                                                                                            }
                                                                                                                                        });

                                                                                                                                    } else {
                                                                                                                                        // Same currency on both sides: AMOUNT is the amount
                                                                                                                                        // field text unchanged, so "10000" is sent both as
                                                                                                                                        // "amount" and in the conversion-free record.
                                                                                                                                        AMOUNT = et_montant.getText().toString();
                                                                                                                                        pushFundsTransaction(Samount, SamountConvert, comm);
                                                                                                                                    }

                                                                                                                                } else {
                                                                                                                                    // Reached when the currency lookup does not report
                                                                                                                                    // success 1. The progress dialog closes, and the PIN
                                                                                                                                    // dialog stays for another try.
                                                                                                                                    Toast.makeText(getContext(), "Le PAN Marchand n'est pas valide", Toast.LENGTH_LONG).show();
                                                                                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                }
                                                                                                                            } catch (JSONException e) {
                                                                                                                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                                                e.printStackTrace();
                                                                                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                            }
                                                                                                                        }
                                                                                                                    });

                                                                                                                } else {
                                                                                                                    Toast.makeText(getContext(), "Le PAN Marchand n'est pas valide", Toast.LENGTH_LONG).show();
                                                                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                }
                                                                                                            } catch (JSONException e) {
                                                                                                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                                e.printStackTrace();
                                                                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                            }
                                                                                                        }
                                                                                                    });


                                                                                                } else {
                                                                                                    // The input is treated as a shortened card number
                                                                                                    // only if it starts with "4" and has at least 8
                                                                                                    // characters. That also guarantees that the first
                                                                                                    // six characters exist for the prefix substring.
                                                                                                    if (account_number.startsWith("4") && account_number.length() >= 8) {
                                                                                                        // no alias found: treat the input as a short Visa PAN, zero-padded after the BIN up to 16 digits
                                                                                                        int missingDigits = 16 - account_number.length();
                                                                                                        StringBuilder zeros = new StringBuilder();
                                                                                                        for (int i = 0; i < missingDigits; i++) {
                                                                                                            zeros.append("0");
                                                                                                        }
                                                                                                        // The length is below 16 on this route, so between 1
                                                                                                        // and 8 zeros are inserted after the sixth
                                                                                                        // character. For example, "41234567" needs 8 zeros:
                                                                                                        // "412345" + "00000000" + "67" = "4123450000000067",
                                                                                                        // which is 16 characters.
                                                                                                        final String tempory_pan = account_number.substring(0, 6) + zeros + account_number.substring(6);

                                                                                                        HashMap<String, String> donneeData = new HashMap<>();
                                                                                                        donneeData.put("primaryAccountNumber", tempory_pan);
                                                                                                        donneeData.put("retrievalReferenceNumber", "330000550000");
                                                                                                        donneeData.put("systemsTraceAuditNumber", "451006");

                                                                                                        // Same inquiry as the alias route, but it queries
                                                                                                        // the zero-padded number instead of a resolved one.
                                                                                                        Utils.api_call(getContext(), "https://directory.example/index.php/api_v1/PAAI/FundsTransfertInquiry/RetrieveInfos", 1, donneeData, new Utils.ResponseCallback() {
                                                                                                            @Override
                                                                                                            public void OnError(String error) {
                                                                                                                if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                            }

                                                                                                            @Override
                                                                                                            public void OnSuccess(String result) {

                                                                                                                try {
                                                                                                                    JSONObject Jobject = new JSONObject(result);
                                                                                                                    if (Jobject.getBoolean("status")) {

                                                                                                                        JSONObject JOData = Jobject.getJSONObject("data");
                                                                                                                        JSONArray jsonArray = JOData.getJSONArray("visaNetworkInfo");

                                                                                                                        JSONObject objObject = jsonArray.getJSONObject(0);

                                                                                                                        // The padded number becomes the recipient PAN, so
                                                                                                                        // the masked merchant_pan and the success screen's
                                                                                                                        // last four digits come from it.
                                                                                                                        RECIPIENT_PRIMARY_ACCOUNT_NUMBER = tempory_pan;
                                                                                                                        RECIPIENT_CURRENCY_CODE = objObject.getString("billingCurrencyCode");

                                                                                                                        HashMap<String, String> donnee = new HashMap<>();
                                                                                                                        donnee.put("code_devise", RECIPIENT_CURRENCY_CODE);

                                                                                                                        Utils.api_call(getContext(), "https://payments.example/v4-003/devises.php", 1, donnee, new Utils.ResponseCallback() {
                                                                                                                            @Override
                                                                                                                            public void OnError(String error) {
                                                                                                                                if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                                            }

                                                                                                                            @Override
                                                                                                                            public void OnSuccess(String result) {
                                                                                                                                try {
                                                                                                                                    JSONObject jsonObject = new JSONObject(result);
                                                                                                                                    if (jsonObject.getInt("success") == 1) {

                                                                                                                                        JSONObject data = jsonObject.getJSONObject("data");
                                                                                                                                        RECIPIENT_CURRENCY_CODE_ALPHA = data.getString("code_alpha_devise");


                                                                                                                                        if (!CURRENCY_CODE.equals(RECIPIENT_CURRENCY_CODE_ALPHA)) {

                                                                                                                                            HashMap<String, String> donnee = new HashMap<>();
                                                                                                                                            donnee.put("destinationcurrencycode", RECIPIENT_CURRENCY_CODE);
                                                                                                                                            donnee.put("markuprate", "00");
                                                                                                                                            // As in the alias route, the source amount is read
                                                                                                                                            // from the field at the time this conversion request
                                                                                                                                            // is built.
                                                                                                                                            donnee.put("sourceamount", et_montant.getText().toString());
                                                                                                                                            donnee.put("sourcecurrencycode", CURRENCY_CODE);


                                                                                                                                            Utils.api_call(getContext(), "https://payments.example/v4-003/conversion.php", 1, donnee, new Utils.ResponseCallback() {
                                                                                                                                                @Override
                                                                                                                                                public void OnError(String error) {
                                                                                                                                                    if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                                                                }

                                                                                                                                                @Override
                                                                                                                                                public void OnSuccess(String result) {

                                                                                                                                                    try {
                                                                                                                                                        JSONObject jsonObject = new JSONObject(result);
                                                                                                                                                        if (jsonObject.getBoolean("status")) {

                                                                                                                                                            JSONObject data = jsonObject.getJSONObject("data");

                                                                                                                                                            // The converted amount replaces AMOUNT before the
                                                                                                                                                            // push, the same way as in the alias route.
                                                                                                                                                            AMOUNT = data.getString("destinationAmount");

                                                                                                                                                            pushFundsTransaction(Samount, SamountConvert, comm);

                                                                                                                                                        } else {
                                                                                                                                                            Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                                                                                                                                            if (getActivity() != null) {
                                                                                                                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                                            } else {
                                                                                                                                                                if (getContext() != null) {
                                                                                                                                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }

                                                                                                                                                    } catch (JSONException e) {
                                                                                                                                                        e.printStackTrace();
                                                                                                                                                        if (getActivity() != null) {
                                                                                                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                                        } else {
                                                                                                                                                            if (getContext() != null) {
                                                                                                                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }


                                                                                                                                                }
                                                                                                                                            });

                                                                                                                                        } else {
                                                                                                                                            AMOUNT = et_montant.getText().toString();
                                                                                                                                            // The same-currency shortcut here matches the other
                                                                                                                                            // two routes: raw field text as AMOUNT, then the
                                                                                                                                            // push.
                                                                                                                                            pushFundsTransaction(Samount, SamountConvert, comm);
                                                                                                                                        }

                                                                                                                                    } else {
                                                                                                                                        Toast.makeText(getContext(), "Le PAN Marchand n'est pas valide", Toast.LENGTH_LONG).show();
                                                                                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                    }
                                                                                                                                } catch (JSONException e) {
                                                                                                                                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                                                    e.printStackTrace();
                                                                                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                }
                                                                                                                            }
                                                                                                                        });

                                                                                                                    } else {
                                                                                                                        // An inquiry that returns a status other than true
                                                                                                                        // rejects the padded number. No alias and no account
                                                                                                                        // leads to this message.
                                                                                                                        Toast.makeText(getContext(), "Le PAN Marchand n'est pas valide", Toast.LENGTH_LONG).show();
                                                                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                    }
                                                                                                                } catch (JSONException e) {
                                                                                                                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                                    e.printStackTrace();
                                                                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                }
                                                                                                            }
                                                                                                        });
                                                                                                    } else {
                                                                                                        // Input that resolved to no alias and does not meet
                                                                                                        // the short card rule ends here with a message. No
                                                                                                        // network call follows.
                                                                                                        Toast.makeText(getContext(), "Le PAN/ID Marchand n'est pas correct", Toast.LENGTH_LONG).show();
                                                                                                    }
                                                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                }
                                                                                            } catch (JSONException e) {
                                                                                                // A malformed alias lookup response, or any JSON
                                                                                                // error in its handler, shows the connection message
                                                                                                // and closes the progress dialog.
                                                                                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                e.printStackTrace();
                                                                                                ((MainActivity) getActivity()).progressDialog.dismiss();

                                                                                            }

                                                                                        }
                                                                                    });


                                                                                } else if (account_number.length() == 16 && account_number.startsWith("4")) {
                                                                                    // A full 16-character number starting with "4" skips
                                                                                    // alias resolution and goes straight to the account
                                                                                    // inquiry with the number as typed, for example
                                                                                    // "4111111111111111".
                                                                                    HashMap<String, String> donnee = new HashMap<>();
                                                                                    donnee.put("primaryAccountNumber", account_number);
                                                                                    donnee.put("retrievalReferenceNumber", "330000550000");
                                                                                    donnee.put("systemsTraceAuditNumber", "451006");

                                                                                    ((MainActivity) getActivity()).progressDialog.show();

                                                                                    Utils.api_call(getContext(), "https://directory.example/index.php/api_v1/PAAI/FundsTransfertInquiry/RetrieveInfos", 1, donnee, new Utils.ResponseCallback() {
                                                                                        @Override
                                                                                        public void OnError(String error) {
                                                                                            if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                        }

                                                                                        @Override
                                                                                        public void OnSuccess(String result) {
                                                                                            try {
                                                                                                JSONObject jsonObject = new JSONObject(result);
                                                                                                if (jsonObject.getBoolean("status")) {

                                                                                                    JSONObject data = jsonObject.getJSONObject("data");

                                                                                                    JSONArray jsonArray = data.getJSONArray("visaNetworkInfo");

                                                                                                    JSONObject objObject = jsonArray.getJSONObject(0);

                                                                                                    // On this route, the stored recipient PAN is the
                                                                                                    // user's input after spaces and dashes have been
                                                                                                    // removed.
                                                                                                    RECIPIENT_PRIMARY_ACCOUNT_NUMBER = account_number;
                                                                                                    RECIPIENT_CURRENCY_CODE = objObject.getString("billingCurrencyCode");


                                                                                                    HashMap<String, String> donnee = new HashMap<>();
                                                                                                    donnee.put("code_devise", RECIPIENT_CURRENCY_CODE);

                                                                                                    Utils.api_call(getContext(), "https://payments.example/v4-003/devises.php", 1, donnee, new Utils.ResponseCallback() {
                                                                                                        @Override
                                                                                                        public void OnError(String error) {
                                                                                                            if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void OnSuccess(String result) {
                                                                                                            try {
                                                                                                                JSONObject jsonObject = new JSONObject(result);
                                                                                                                // The currency lookup works as on the other routes:
                                                                                                                // success 1 gives the alpha code, and anything else
                                                                                                                // rejects the account.
                                                                                                                if (jsonObject.getInt("success") == 1) {

                                                                                                                    JSONObject data = jsonObject.getJSONObject("data");
                                                                                                                    RECIPIENT_CURRENCY_CODE_ALPHA = data.getString("code_alpha_devise");


                                                                                                                    if (!CURRENCY_CODE.equals(RECIPIENT_CURRENCY_CODE_ALPHA)) {

                                                                                                                        HashMap<String, String> donnee = new HashMap<>();
                                                                                                                        donnee.put("destinationcurrencycode", RECIPIENT_CURRENCY_CODE);
                                                                                                                        donnee.put("markuprate", "00");
                                                                                                                        donnee.put("sourceamount", et_montant.getText().toString());
                                                                                                                        donnee.put("sourcecurrencycode", CURRENCY_CODE);


                                                                                                                        Utils.api_call(getContext(), "https://payments.example/v4-003/conversion.php", 1, donnee, new Utils.ResponseCallback() {
                                                                                                                            @Override
                                                                                                                            public void OnError(String error) {
                                                                                                                                if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                                            }

                                                                                                                            @Override
                                                                                                                            public void OnSuccess(String result) {

                                                                                                                                try {
                                                                                                                                    JSONObject jsonObject = new JSONObject(result);
                                                                                                                                    if (jsonObject.getBoolean("status")) {

                                                                                                                                        JSONObject data = jsonObject.getJSONObject("data");

                                                                                                                                        // In this route the push also starts straight from
                                                                                                                                        // the conversion response, with AMOUNT holding the
                                                                                                                                        // destination amount.
                                                                                                                                        AMOUNT = data.getString("destinationAmount");
                                                                                                                                        pushFundsTransaction(Samount, SamountConvert, comm);
                                                                                                                                    } else {
                                                                                                                                        Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                                                                                                                        if (getActivity() != null) {
                                                                                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                        } else {
                                                                                                                                            if (getContext() != null) {
                                                                                                                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }

                                                                                                                                } catch (JSONException e) {
                                                                                                                                    e.printStackTrace();
                                                                                                                                    if (getActivity() != null) {
                                                                                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                                    } else {
                                                                                                                                        if (getContext() != null) {
                                                                                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }


                                                                                                                            }
                                                                                                                        });

                                                                                                                    } else {
                                                                                                                        // When the currencies match, the amount field text
                                                                                                                        // is used directly and no conversion request is
                                                                                                                        // made.
                                                                                                                        AMOUNT = et_montant.getText().toString();
                                                                                                                        pushFundsTransaction(Samount, SamountConvert, comm);
                                                                                                                    }

                                                                                                                } else {
                                                                                                                    Toast.makeText(getContext(), "Le PAN Marchand n'est pas valide", Toast.LENGTH_LONG).show();
                                                                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                                }
                                                                                                            } catch (JSONException e) {
                                                                                                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                                e.printStackTrace();
                                                                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                            }
                                                                                                        }
                                                                                                    });


                                                                                                } else {
                                                                                                    // The inquiry rejected the full card number, so no
                                                                                                    // currency lookup follows.
                                                                                                    Toast.makeText(getContext(), "Le PAN Marchand n'est pas valide", Toast.LENGTH_LONG).show();
                                                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                                }
                                                                                            } catch (JSONException e) {
                                                                                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                                                e.printStackTrace();
                                                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                            }
                                                                                        }
                                                                                    });


                                                                                } else {
                                                                                    // Input of 16 or more characters that is not a
                                                                                    // 16-character number starting with "4" is refused
                                                                                    // here.
                                                                                    Toast.makeText(getContext(), "Le PAN Marchand n'est pas correct", Toast.LENGTH_LONG).show();
                                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                                }

                                                                            } else {
                                                                                // A wrong PIN shows a message but leaves the PIN
                                                                                // dialog open. The pad was already cleared, so the
                                                                                // user can simply retype.
                                                                                Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                    }

                                                                    // Clearing the pad needs no action from this screen.
                                                                    @Override
                                                                    public void onEmpty() {

                                                                    }

                                                                    // Single digit changes are not tracked; only a
                                                                    // complete six-digit entry is checked.
                                                                    @Override
                                                                    public void onPinChange() {

                                                                    }
                                                                });

                                                            } else {
                                                                Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();

                                                            }
                                                            // The recap dialog closes on every confirm press,
                                                            // whether the balance check passed or not. The PIN
                                                            // dialog is a separate window, so it stays up.
                                                            alertDialog.dismiss();
                                                        }
                                                    });

                                                    // Refusing just closes the recap. No request is
                                                    // sent, and the form keeps its values.
                                                    btn_refuser.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            alertDialog.dismiss();
                                                        }
                                                    });


                                                    ((MainActivity) getActivity()).progressDialog.dismiss();

                                                } else {
                                                    // Shown when the user's own alias is not found. No
                                                    // recap is built, and the progress dialog closes.
                                                    Toast.makeText(getContext(), "Aucun alias trouvé", Toast.LENGTH_LONG).show();
                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                }
                                            } catch (JSONException e) {
                                                // A malformed response from the user's alias lookup
                                                // ends this stage with the connection message.
                                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            }



                                        }
                                    });


                                } else {
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else {
                                        if (getContext() != null) {
                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                        }
                                    }
                                    // The fee quote endpoint reports its refusal text under
                                    // "message", while later calls use "msg". A missing key
                                    // throws, and the catch below then shows the connection
                                    // message instead.
                                    Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }


                            } catch (JSONException e) {
                                // JSON errors while reading the fee quote close the progress
                                // dialog and show the generic message. No recap is built.
                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else {
                                    if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception ignored) {

        }

    }

    /**
     * Last stage. It builds one flat string map and posts it. montant is the pre-fee amount and
     * montantTotal the total with fees, both from the quote, and frais is the fee. The recipient
     * fields, AMOUNT and client_pan must already be set by the earlier callbacks, because they are
     * read here without checks.
     */
    private void pushFundsTransaction(final String montant, final String montantTotal, final String frais) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else {
            if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
        }

        HashMap<String, String> recordPush = new HashMap<>();

        // Locale.US keeps the digits in ASCII whatever the device locale. The GMT zone and the
        // pattern give a local-time field with no offset suffix, such as "...T14:05:09" for
        // 2:05:09 pm GMT.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String nowAsISO = df.format(new Date());
        new Random();

        // Three amounts travel together. transaction_montant is the total with fees,
        // transaction_amount the pre-fee amount, and amount the AMOUNT value, which may be in the
        // recipient's currency after conversion.
        recordPush.put("transaction_montant", montantTotal);
        recordPush.put("transaction_frais", frais);
        // The sub-service id is read again from Utils.sous_service. It is the same source used for
        // the fee quote, so it must not change between the two calls.
        recordPush.put("sous_service_id", Utils.sous_service.Id_sous_service);
        recordPush.put("trans_type", "C");
        recordPush.put("id_client", Utils.user_data.client_id);
        recordPush.put("trans_type_recepteur", "V");
        recordPush.put("trans_dss_id", "");
        recordPush.put("trans_details", "");
        // These account, network and merchant values are fixed strings sent unchanged with every
        // transfer from this screen.
        recordPush.put("acquirerCountryCode", "384");
        recordPush.put("acquiringBin", "429890");
        recordPush.put("amount", AMOUNT);
        recordPush.put("country", "CIV");
        recordPush.put("idCode", "CA-IDCode-77765");
        recordPush.put("name", "DemoPay Visa Direct");
        recordPush.put("localTransactionDateTime", nowAsISO);
        // The recipient name is read from the field at push time, which in the alias route holds
        // the name from the directory.
        recordPush.put("recipientName", et_nom_destinataire.getText().toString());
        recordPush.put("senderName", Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
        // The stored location fills both the sender address and the sender city.
        recordPush.put("senderAddress", Utils.user_data.client_localisation);
        recordPush.put("senderCity", Utils.user_data.client_localisation);
        recordPush.put("senderCountryCode", "384");
        recordPush.put("merchantCategoryCode", "6012");
        recordPush.put("systemsTraceAuditNumber", "12345");
        // Both currency fields carry the recipient's alpha code, not CURRENCY_CODE.
        recordPush.put("transactionCurrencyCode", RECIPIENT_CURRENCY_CODE_ALPHA);
        recordPush.put("transaction_amount", montant);
        recordPush.put("currency_code_alpha", RECIPIENT_CURRENCY_CODE_ALPHA);
        recordPush.put("client_contact", Utils.user_data.client_contact);

        // The masked form keeps the first and last four characters. For example,
        // "4123450000000067" becomes "4123 **** **** 0067".
        String panPrefix = RECIPIENT_PRIMARY_ACCOUNT_NUMBER.substring(0, 4);
        recordPush.put("merchant_pan", panPrefix + " **** **** " + RECIPIENT_PRIMARY_ACCOUNT_NUMBER.substring(RECIPIENT_PRIMARY_ACCOUNT_NUMBER.length() - 4));

        // Both card numbers are encrypted with the same key and IV from Utils. pan_encrypt1
        // carries the sender's number from the first alias lookup, and pan_encrypt2 carries the
        // recipient's.
        String pan_encrypt1 = Java_AES_Cipher.encrypt(Utils.encryptionKey, Utils.iv, client_pan);
        String pan_encrypt2 = Java_AES_Cipher.encrypt(Utils.encryptionKey, Utils.iv, RECIPIENT_PRIMARY_ACCOUNT_NUMBER);
        recordPush.put("pan_encrypt1", pan_encrypt1);
        recordPush.put("pan_encrypt2", pan_encrypt2);

        Utils.api_call(getContext(), "https://payments.example/v4-003/push_funds_transactions.php", 1, recordPush, new Utils.ResponseCallback() {
            @Override
            public void OnError(String error) {
                // Closes the PIN dialog and the progress indicator before showing the connection
                // message, so a failed push returns the user to the form.
                if (alertDialogPaie != null) alertDialogPaie.dismiss();
                if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            }

            @Override
            public void OnSuccess(String result) {
                try {
                    // The PIN dialog is closed before the response is parsed, so even a malformed
                    // reply leaves no PIN pad on screen.
                    alertDialogPaie.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    // On success, a new screen gets the service label, the pre-fee amount, the
                    // total, the fees, the source currency and the masked recipient number.
                    if (jsonObject.getBoolean("status")) {
                        Fragment fragment = new SuccessActivityFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isService", true);
                        bundle.putString("service", Utils.sous_service.Lib_sous_service);
                        bundle.putString("montant", montant);
                        // Only the last four characters are shown. For example, "4111111111111111"
                        // is displayed as "Carte VISA ....1111".
                        bundle.putString("moyen_paiement", String.format("Carte VISA ....%s", RECIPIENT_PRIMARY_ACCOUNT_NUMBER.substring(RECIPIENT_PRIMARY_ACCOUNT_NUMBER.length() - 4)));
                        bundle.putString("devise", CURRENCY_CODE);
                        bundle.putString("type_operation", "Transfert P2P");
                        bundle.putString("valeur_operation", "Transfert P2P");
                        bundle.putString("mtTotal", montantTotal);
                        bundle.putString("frais", frais);
                        fragment.setArguments(bundle);
                        // This navigation casts getContext() to MainActivity, while the failure
                        // navigation below passes getActivity().
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                        // Failures are told apart by the nested data.data object. An actionCode
                        // other than "00" opens the cancel screen with that code. Otherwise an
                        // errorMessage is added to "msg" in a toast, and failing both, "msg" is
                        // shown alone.
                        if (!jsonObject.isNull("data")) {
                            // For example,
                            // {"status":false,"msg":"X","data":{"data":{"actionCode":"05"}}} opens
                            // CancelFragment with "Code: 05". The same reply with actionCode "00"
                            // and an errorMessage shows a toast instead.
                            if (!jsonObject.getJSONObject("data").isNull("data")
                                    && !jsonObject.getJSONObject("data").getJSONObject("data").isNull("actionCode")
                                    && !jsonObject.getJSONObject("data").getJSONObject("data").getString("actionCode").equals("00")) {
                                String actionCode = jsonObject.getJSONObject("data").getJSONObject("data").getString("actionCode");
                                Fragment fragment = new CancelFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", "Paiement échoué, il semble que \nle PAN est incorrect.\n Code: " + actionCode);
                                fragment.setArguments(bundle);
                                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                            } else if (!jsonObject.getJSONObject("data").isNull("data")
                                    && !jsonObject.getJSONObject("data").getJSONObject("data").isNull("errorMessage")) {
                                // The top-level "msg" and the nested errorMessage are joined with
                                // a space into one toast.
                                Toast.makeText(getContext(), jsonObject.getString("msg") + " " + jsonObject.getJSONObject("data").getJSONObject("data").getString("errorMessage"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else {
                        if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                    // A reply that is not valid JSON, or lacks an expected key, gives this generic
                    // retry message after the progress dialog closes.
                    Toast.makeText(getContext(), "Oups quelque chose a mal tourné, veuillez reessayer svp !", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
