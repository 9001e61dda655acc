/*
 * Authorizes moving money from a bank account into the wallet once the user enters a PIN. When the
 * keypad reports a complete PIN, it is compared with the stored user secret. On a match, the
 * shared progress dialog is shown and a pending-transaction request is posted with the amount, fee
 * and account details. A success reply stores the returned reference on the fragment and hands off
 * to its doTransfer. Every other outcome hides the dialog and shows a toast. The fragment supplies
 * the account number, customer id, versbfree value and payment dialog that this listener drives.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public final class BankPinListener implements PinLockListener {
    /**
     * The amount strings are kept exactly as given. montant and frais go both into the pending
     * request and onward to doTransfer, while mtTotal is only forwarded to doTransfer.
     */
    public final String frais;
    public final String montant;
    public final String mtTotal;
    public final RechargementDetailsActivityFragment fragment;
    public final PinLockView mPinLockView;

    public BankPinListener(RechargementDetailsActivityFragment fragment, PinLockView pinLockView, String montant, String frais, String mtTotal) {
        this.fragment = fragment;
        this.mPinLockView = pinLockView;
        this.montant = montant;
        this.frais = frais;
        this.mtTotal = mtTotal;
    }

    public void onComplete(String pin) {
        // Clearing the keypad first means every attempt, accepted or rejected, starts the next
        // entry from an empty field.
        this.mPinLockView.resetPinLockView();
        // Any exception thrown while building or sending the request is only printed, with no
        // toast. Examples are a failed MainActivity cast or a null shared field in Utils.
        try {
            if (pin.equals(Utils.getUser_mdp())) {
                // The host is reached through getActivity, falling back to getContext. It must be
                // a MainActivity because its progressDialog field is used directly; if both are
                // null, nothing is shown.
                if (this.fragment.getActivity() != null) {
                    ((MainActivity) this.fragment.getActivity()).progressDialog.show();
                } else if (this.fragment.getContext() != null) {
                    ((MainActivity) this.fragment.getContext()).progressDialog.show();
                }
                // Raw map of form fields. trans_code, trans_sens and trans_commentaire are fixed
                // literals and trans_type is sent empty. The sub-service and client ids come from
                // shared state in Utils, which must already be set.
                HashMap hashMap = new HashMap();
                hashMap.put("transaction_montant", this.montant);
                hashMap.put("transaction_frais", this.frais);
                hashMap.put("trans_code", "R");
                hashMap.put("sous_service_id", Utils.sous_service.Id_sous_service);
                hashMap.put("trans_type", "");
                hashMap.put("id_client", Utils.user_data.client_id);
                hashMap.put("trans_sens", "C");
                hashMap.put("trans_commentaire", "CB");
                // numcpte is a static field of the fragment, so it must hold the chosen account
                // before the PIN is entered; the same value is later passed to doTransfer.
                hashMap.put("trans_details", "Compte BNI ( " + RechargementDetailsActivityFragment.numcpte + " )");
                Log.i("CarteDetails", "param pending bankToWallet: " + hashMap);
                Utils.api_call(this.fragment.getContext(), "https://internal.payments.example/v4-003/pending.php", 1, hashMap, new Utils.ResponseCallback() {
                    public void OnSuccess(String result) {
                        try {
                            // The payment dialog is closed on every reply that reaches this
                            // callback, before the body is parsed.
                            BankPinListener.this.fragment.alertDialogPaie.dismiss();
                            Log.i("CarteDetails result", "result pending: " + result);
                            JSONObject jSONObject = new JSONObject(result);
                            // getInt throws if success is missing or not numeric, which lands in
                            // the catch below. For example, {"success":1,"data":"X7"} stores X7 as
                            // the reference and passes it to doTransfer, while
                            // {"success":0,"msg":"..."} shows that msg.
                            if (jSONObject.getInt("success") == 1) {
                                BankPinListener.this.fragment.reference = jSONObject.getString("data");
                                if (BankPinListener.this.fragment.getActivity() != null) {
                                    ((MainActivity) BankPinListener.this.fragment.getActivity()).progressDialog.dismiss();
                                } else if (BankPinListener.this.fragment.getContext() != null) {
                                    ((MainActivity) BankPinListener.this.fragment.getContext()).progressDialog.dismiss();
                                }
                                // The progress dialog has already been dismissed on this path, so
                                // doTransfer starts without this listener's spinner. The reference
                                // argument is read from the reply again, not from the fragment
                                // field.
                                BankPinListener.this.fragment.doTransfer(RechargementDetailsActivityFragment.numcpte, BankPinListener.this.fragment.versbfree, BankPinListener.this.montant, RechargementDetailsActivityFragment.custId, jSONObject.getString("data"), mtTotal, frais);
                                return;
                            }
                            if (BankPinListener.this.fragment.getActivity() != null) {
                                ((MainActivity) BankPinListener.this.fragment.getActivity()).progressDialog.dismiss();
                            } else if (BankPinListener.this.fragment.getContext() != null) {
                                ((MainActivity) BankPinListener.this.fragment.getContext()).progressDialog.dismiss();
                            }
                            Toast.makeText(BankPinListener.this.fragment.getContext(), jSONObject.getString("msg"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            // A malformed reply is reported to the user with the same
                            // connection-error text as a failed request.
                            e.printStackTrace();
                            if (BankPinListener.this.fragment.getActivity() != null) {
                                ((MainActivity) BankPinListener.this.fragment.getActivity()).progressDialog.dismiss();
                            } else if (BankPinListener.this.fragment.getContext() != null) {
                                ((MainActivity) BankPinListener.this.fragment.getContext()).progressDialog.dismiss();
                            }
                            Toast.makeText(BankPinListener.this.fragment.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        }
                    }

                    // Called when the request itself fails; the response text is not used.
                    public void OnError(String response) {
                        if (BankPinListener.this.fragment.getActivity() != null) {
                            ((MainActivity) BankPinListener.this.fragment.getActivity()).progressDialog.dismiss();
                        } else if (BankPinListener.this.fragment.getContext() != null) {
                            ((MainActivity) BankPinListener.this.fragment.getContext()).progressDialog.dismiss();
                        }
                        Toast.makeText(BankPinListener.this.fragment.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
            // Reached only when the PIN does not match; no request is sent and the keypad is
            // already cleared.
            Toast.makeText(this.fragment.getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty and change events need no handling; only a complete PIN triggers work.
     */
    public void onEmpty() {
    }

    public void onPinChange() {
    }
}
