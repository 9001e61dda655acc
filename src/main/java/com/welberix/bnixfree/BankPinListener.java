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
    public final String frais;
    public final String montant;
    public final String mtTotal;
    public final RechargementDetailsActivityFragment fragment;
    public final PinLockView mPinLockView;

    public BankPinListener(RechargementDetailsActivityFragment rechargementDetailsActivityFragment, PinLockView pinLockView, String str, String str2, String str3) {
        this.fragment = rechargementDetailsActivityFragment;
        this.mPinLockView = pinLockView;
        this.montant = str;
        this.frais = str2;
        this.mtTotal = str3;
    }

    public void onComplete(String str) {
        this.mPinLockView.resetPinLockView();
        try {
            if (str.equals(Utils.getUser_mdp())) {
                if (this.fragment.getActivity() != null) {
                    ((MainActivity) this.fragment.getActivity()).progressDialog.show();
                } else if (this.fragment.getContext() != null) {
                    ((MainActivity) this.fragment.getContext()).progressDialog.show();
                }
                HashMap hashMap = new HashMap();
                hashMap.put("transaction_montant", this.montant);
                hashMap.put("transaction_frais", this.frais);
                hashMap.put("trans_code", "R");
                hashMap.put("sous_service_id", Utils.sous_service.Id_sous_service);
                hashMap.put("trans_type", "");
                hashMap.put("id_client", Utils.user_data.client_id);
                hashMap.put("trans_sens", "C");
                hashMap.put("trans_commentaire", "CB");
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Compte BNI ( ");
                sb2.append(RechargementDetailsActivityFragment.numcpte);
                sb2.append(" )");
                hashMap.put("trans_details", sb2.toString());
                StringBuilder sb3 = new StringBuilder();
                sb3.append("param pending bankToWallet: ");
                sb3.append(hashMap);
                Log.i("CarteDetails", sb3.toString());
                Utils.api_call(this.fragment.getContext(), "https://internal.payments.example/v4-003/pending.php", 1, hashMap, new Utils.ResponseCallback() {
                    public void OnSuccess(String str) {
                        try {
                            BankPinListener.this.fragment.alertDialogPaie.dismiss();
                            StringBuilder sb = new StringBuilder();
                            sb.append("result pending: ");
                            sb.append(str);
                            Log.i("CarteDetails result", sb.toString());
                            JSONObject jSONObject = new JSONObject(str);
                            jSONObject.toString();
                            if (jSONObject.getInt("success") == 1) {
                                BankPinListener.this.fragment.reference = jSONObject.getString("data");
                                if (BankPinListener.this.fragment.getActivity() != null) {
                                    ((MainActivity) BankPinListener.this.fragment.getActivity()).progressDialog.dismiss();
                                } else if (BankPinListener.this.fragment.getContext() != null) {
                                    ((MainActivity) BankPinListener.this.fragment.getContext()).progressDialog.dismiss();
                                }
                                RechargementDetailsActivityFragment rechargementDetailsActivityFragment = BankPinListener.this.fragment;
                                String numcpte = RechargementDetailsActivityFragment.numcpte;
                                String versbfree = BankPinListener.this.fragment.versbfree;
                                rechargementDetailsActivityFragment.doTransfer(numcpte, versbfree, BankPinListener.this.montant, RechargementDetailsActivityFragment.custId, jSONObject.getString("data"), mtTotal, frais);
                                return;
                            }
                            if (BankPinListener.this.fragment.getActivity() != null) {
                                ((MainActivity) BankPinListener.this.fragment.getActivity()).progressDialog.dismiss();
                            } else if (BankPinListener.this.fragment.getContext() != null) {
                                ((MainActivity) BankPinListener.this.fragment.getContext()).progressDialog.dismiss();
                            }
                            Toast.makeText(BankPinListener.this.fragment.getContext(), jSONObject.getString("msg"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (BankPinListener.this.fragment.getActivity() != null) {
                                ((MainActivity) BankPinListener.this.fragment.getActivity()).progressDialog.dismiss();
                            } else if (BankPinListener.this.fragment.getContext() != null) {
                                ((MainActivity) BankPinListener.this.fragment.getContext()).progressDialog.dismiss();
                            }
                            Toast.makeText(BankPinListener.this.fragment.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        }
                    }

                    public void OnError(String str) {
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
            Toast.makeText(this.fragment.getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEmpty() {
    }

    public void onPinChange() {
    }
}
