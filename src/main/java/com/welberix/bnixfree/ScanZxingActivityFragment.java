/*
 * Starts a ZXing barcode scan through CustomScannerActivity as soon as the view is built, then
 * routes every result through onActivityResult. The "moyenPay" argument sets the "action" extra
 * sent to the scanner. Once a code is read, it also decides where the code goes: for "VisaPay" the
 * raw contents go to QrPaiementActivity, and for "BfreePay" they are first resolved by a server
 * call and then passed to QrPaiementBfreeActivity. Those two activities answer under
 * REQUEST_BARCODE_CODE and 2024. Each path ends in SuccessVisaActivityFragment, in CancelFragment,
 * or in a pop of the back stack through myContext.
 */
package com.welberix.bnixfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.CustomScannerActivity;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.activities.QrPaiementActivity;
import com.welberix.bnixfree.activities.QrPaiementBfreeActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanZxingActivityFragment extends Fragment {

    /**
     * Host activity set in onAttach; the back button and most failure paths pop the back stack
     * through it.
     */
    public FragmentActivity myContext;
    /**
     * Request code for QrPaiementActivity, so its result lands in the branch where
     * parseActivityResult returned null.
     */
    public int REQUEST_BARCODE_CODE = 96;
    /**
     * Payment mode from the arguments; it stays null when there are no arguments or no "moyenPay"
     * key, and onActivityResult compares it again after a code is decoded.
     */
    public String moyenPay;

    /**
     * Kept as a field so the close and validate listeners created inside the server callback can
     * dismiss the same dialog.
     */
    public Dialog dialogMontant;

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity, or this cast throws ClassCastException when the
        // fragment attaches.
        myContext = (FragmentActivity) context;

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_activity, container, false);

        EditText mobile = (EditText) v.findViewById(R.id.mobile);

        IntentIntegrator integrator = new IntentIntegrator(ScanZxingActivityFragment.this.getActivity());
        // Binding the integrator to this fragment makes the scan result come back to this
        // fragment's onActivityResult.
        integrator = IntentIntegrator.forSupportFragment(ScanZxingActivityFragment.this);
        // "VisaPay" sends action "payVisa" and "BfreePay" sends "pay". Any other value, or
        // arguments without the key, sends no action extra, and missing arguments fall back to
        // "pay".
        if (getArguments() != null) {
            if (getArguments().getString("moyenPay") != null) {
                moyenPay = getArguments().getString("moyenPay");
                if (moyenPay.equals("VisaPay")) {
                    integrator.addExtra("action", "payVisa");
                } else if (moyenPay.equals("BfreePay")) {
                    integrator.addExtra("action", "pay");
                }
            }
        } else {
            integrator.addExtra("action", "pay");
        }
        integrator.setCaptureActivity(CustomScannerActivity.class);
        // The scan opens each time the view is created, before the back button is wired.
        integrator.initiateScan();


        ImageButton ibBack = (ImageButton) v.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the scan flow by removing this fragment at once.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        return v;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The parse returns non-null only for the integrator's own request code, so scanner
        // results take the first branch and results under 96 or 2024 fall to the outer else.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // No decoded contents. A RESULT_OK here is still taken as a finished payment whose
            // merchant, amount, currency and method arrive as intent extras.
            if (result.getContents() == null) {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle;
                    Fragment fragment;
                    String msgSucces = data.getStringExtra("result");
                    Toast.makeText(getContext(), "Votre transfert est un succès", Toast.LENGTH_SHORT).show();
                    fragment = new SuccessVisaActivityFragment();
                    bundle = new Bundle();
                    bundle.putBoolean("isService", false);
                    bundle.putString("marchand", data.getStringExtra("marchand"));
                    bundle.putString("localisation", data.getStringExtra("localisation"));
                    bundle.putString("merchant_id", data.getStringExtra("merchant_id"));
                    bundle.putString("montant", data.getStringExtra("montant"));
                    bundle.putString("moyen_paiement", data.getStringExtra("moyen_paiement"));
                    bundle.putString("devise", data.getStringExtra("devise"));
                    bundle.putString("type_paiement", "Scanner pour Payer");
                    fragment.setArguments(bundle);
                    // The context is cast to MainActivity, so this path needs that host; the
                    // return skips the cancel handling below.
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                    return;
                }
                // With data, "MerchantError" opens CancelFragment and appends the "tag" extra as
                // the shown code. Any other result, or no data at all, toasts "Cancelled" and pops
                // back.
                if (data != null) {
                    String msgError = data.getStringExtra("result");
                    String msgErrorToShow = data.getStringExtra("tag");
                    if (data.getStringExtra("result") != null && msgError.equals("MerchantError")) {
                        Fragment fragment = new CancelFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", "Paiement échoué, il semble que \nle marchand a des infos incorrectes.\n Code: " + msgErrorToShow);
                        fragment.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                    } else {
                        Toast.makeText(getContext(), "Cancelled", Toast.LENGTH_LONG).show();
                        ((FragmentActivity) getContext()).getSupportFragmentManager().popBackStackImmediate();
                    }
                } else {
                    Toast.makeText(getContext(), "Cancelled", Toast.LENGTH_LONG).show();
                    ((FragmentActivity) getContext()).getSupportFragmentManager().popBackStackImmediate();
                }
            } else {
                // VisaPay hands the raw scanned text to QrPaiementActivity, and its answer returns
                // under REQUEST_BARCODE_CODE.
                if (moyenPay.equals("VisaPay")) {
                    Intent intent = new Intent(this.getContext(), QrPaiementActivity.class);
                    intent.putExtra("Qr", result.getContents());
                    startActivityForResult(intent, REQUEST_BARCODE_CODE);
                } else if (moyenPay.equals("BfreePay")) {
                    ((MainActivity) getActivity()).progressDialog.show();
                    HashMap<String, String> jsonParams = new HashMap<>();
                    Log.i("b2kParam", result.getContents());
                    // The scanned contents are the lookup target and the parameter map is empty.
                    // The callback decides between a static code that needs a typed amount and a
                    // code that already carries one.
                    Utils.api_call_qr(getContext(), result.getContents(), jsonParams, new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String response) throws JSONException {
                            Log.i("b2kSuccess", response);
                            JSONObject dataResult;
                            try {
                                dataResult = new JSONObject(response);
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                // A false "status" means the code was not recognised. When it is
                                // true, the "data" object holds the merchant details forwarded to
                                // the payment screen.
                                if (dataResult.getBoolean("status")) {
                                    // An empty or "0" montant means the code fixes no amount, so
                                    // the user must type one. Any other value opens the payment
                                    // screen directly.
                                    if (dataResult.getJSONObject("data").getString("montant").isEmpty() || "0".equals(dataResult.getJSONObject("data").getString("montant")) || dataResult.getJSONObject("data").getString("montant") == null) {
                                        dialogMontant = new Dialog(getContext());
                                        dialogMontant.setContentView(R.layout.montant_qr);
                                        dialogMontant.getWindow().setGravity(Gravity.CENTER);
                                        // Full width and wrapped height. Cancelable is false, so
                                        // only the close or validate buttons leave the dialog.
                                        dialogMontant.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        dialogMontant.setCancelable(false);
                                        dialogMontant.show();
                                        TextInputEditText et_montant_qr = (TextInputEditText) dialogMontant.findViewById(R.id.et_montant_qr);
                                        Button btn_valider = (Button) dialogMontant.findViewById(R.id.btn_valider_mnt_qr);
                                        ImageView btnClose = (ImageView) dialogMontant.findViewById(R.id.btn_close_mnt);
                                        btnClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialogMontant.dismiss();
                                                // Closing without an amount abandons the payment and
                                                // leaves the scan screen too.
                                                myContext.getSupportFragmentManager().popBackStackImmediate();
                                            }
                                        });
                                        btn_valider.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Rejects an empty field or exactly "0". For
                                                // example, "500" passes and is sent unchanged as
                                                // QrMnt.
                                                if (et_montant_qr.getText().toString().isEmpty() || "0".equals(et_montant_qr.getText().toString())) {
                                                    et_montant_qr.setError("Veuillez entrer le montant");
                                                    et_montant_qr.requestFocus();
                                                } else {
                                                    try {
                                                        dialogMontant.dismiss();
                                                        Intent intent = new Intent(getContext(), QrPaiementBfreeActivity.class);
                                                        // Marks the request as static and adds the typed
                                                        // amount under QrMnt. The dynamic path below sends
                                                        // an empty payload and no QrMnt.
                                                        intent.putExtra("payload", "STATIC");
                                                        intent.putExtra("Qr", dataResult.getJSONObject("data").toString());
                                                        // The reference is the text after the first "ref=".
                                                        // For example, "x?ref=AB12" splits into "x?" and
                                                        // "AB12", giving "AB12". Without "ref=", index 1
                                                        // throws ArrayIndexOutOfBoundsException, which the
                                                        // catch turns into a pop.
                                                        intent.putExtra("QrRef", result.getContents().split("ref=")[1]);
                                                        intent.putExtra("QrMnt", et_montant_qr.getText().toString());
                                                        // 2024 is the request code whose result, whatever it
                                                        // is, simply pops this fragment.
                                                        startActivityForResult(intent, 2024);
                                                    } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                                                        e.printStackTrace();
                                                        dialogMontant.dismiss();
                                                        myContext.getSupportFragmentManager().popBackStackImmediate();
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        Intent intent = new Intent(getContext(), QrPaiementBfreeActivity.class);
                                        intent.putExtra("payload", "");
                                        intent.putExtra("Qr", dataResult.getJSONObject("data").toString());
                                        // Here a missing "ref=" throws into the outer catch, which
                                        // shows the data error toast and pops.
                                        intent.putExtra("QrRef", result.getContents().split("ref=")[1]);
                                        startActivityForResult(intent, 2024);
                                    }
                                } else {
                                    // Unknown code: warn and return to the previous screen.
                                    Toast.makeText(getContext(), "Qr code invalide", Toast.LENGTH_SHORT).show();
                                    myContext.getSupportFragmentManager().popBackStackImmediate();
                                }
                            } catch (Exception e) {
                                // Catches any failure while reading the response, including a
                                // missing "data" or "montant" key.
                                Toast.makeText(getContext(), "Erreur de donnée! Reessayez ou contactez le support si le probème persiste.", Toast.LENGTH_SHORT).show();
                                myContext.getSupportFragmentManager().popBackStackImmediate();
                            }
                        }

                        @Override
                        public void OnError(String error) {
                            // On a network or server error, the progress dialog is dismissed and
                            // the fragment is left.
                            Log.i("b2kErreur", error);
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                            Toast.makeText(getContext(), "Qr code inconnue! Reessayez ou contactez le support si le probème persiste.", Toast.LENGTH_SHORT).show();
                            myContext.getSupportFragmentManager().popBackStackImmediate();
                        }
                    });
                }
            }
        } else {
            // Whatever QrPaiementBfreeActivity returns, control goes back to the previous screen.
            if (requestCode == 2024) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
            } else if (requestCode == REQUEST_BARCODE_CODE) {

                // A successful Visa payment shows the same success screen and keys as the
                // scanner-level success path.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle;
                    Fragment fragment;
                    String msgSucces = data.getStringExtra("result");
                    Toast.makeText(getContext(), "Votre transfert est un succès", Toast.LENGTH_SHORT).show();
                    fragment = new SuccessVisaActivityFragment();
                    bundle = new Bundle();
                    bundle.putBoolean("isService", false);
                    bundle.putString("marchand", data.getStringExtra("marchand"));
                    bundle.putString("montant", data.getStringExtra("montant"));
                    bundle.putString("moyen_paiement", data.getStringExtra("moyen_paiement"));
                    bundle.putString("devise", data.getStringExtra("devise"));
                    bundle.putString("localisation", data.getStringExtra("localisation"));
                    bundle.putString("merchant_id", data.getStringExtra("merchant_id"));
                    bundle.putString("type_paiement", "Scanner pour Payer");
                    fragment.setArguments(bundle);
                    Utils.switchFragmentWithAnimation(
                            R.id.target_container, fragment,
                            (MainActivity) getContext(),
                            "SuccessActivityFragment",
                            Utils.AnimationType.SLIDE_LEFT);
                }
                // On cancel, "QRError" with a "tag" names the faulty QR field. "PaymentError" and
                // "MerchantError" show the same generic text, and anything else toasts and pops.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (data != null) {
                        String msgError = data.getStringExtra("result");
                        String msgErrorToShow = data.getStringExtra("tag");
                        if (msgError != null && msgErrorToShow != null && msgError.equals("QRError")) {
                            Fragment fragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", "Paiement échoué champ non présent ou non conforme dans le QR : " + msgErrorToShow);
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        } else if (msgError != null && msgError.equals("PaymentError")) {
                            Fragment fragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", "Paiement échoué, une erreur s'est produite, veuillez réessayer");
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        } else if (msgError != null && msgError.equals("MerchantError")) {
                            Fragment fragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", "Paiement échoué, une erreur s'est produite, veuillez réessayer");
                            fragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        } else {
                            Toast.makeText(getContext(), "Paiement échoué reessayez ou contactez le support si le probème persiste", Toast.LENGTH_LONG).show();
                            ((FragmentActivity) getContext()).getSupportFragmentManager().popBackStackImmediate();
                        }
                    } else {
                        Toast.makeText(getContext(), "Paiement échoué reessayez ou contactez le support si le probème persiste", Toast.LENGTH_LONG).show();
                        ((FragmentActivity) getContext()).getSupportFragmentManager().popBackStackImmediate();
                    }
                }
            } else {
                // Request codes this fragment does not own go to the default handling.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
