/*
 * Handles the server's JSON reply to an account recharge started in CarteDetailsActivityFragment,
 * using the amount, fee, total and transaction number captured at construction. When "status" is
 * true it opens SuccessActivityFragment in target_container with those values. When it is false it
 * shows the server's "message" as a toast and opens CancelFragment with the same text. Every path
 * ends with the host MainActivity's progressDialog dismissed; a reply that is not valid JSON or
 * lacks a needed key goes to the catch, which shows a request-in-progress toast.
 */
package com.welberix.bnixfree;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountRechargeResponseCallback implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment owner;
    public final String montant;
    public final String numtransaction;
    public final String mtTotal;
    public final String frais;

    @Override
    public final void OnError(String response) {
        // Looks up the host first through getActivity and falls back to getContext; both casts
        // assume the host is MainActivity, and if neither is set nothing is dismissed. A network
        // error shows the user no message.
        if (this.owner.getActivity() != null) {
            ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
        } else if (this.owner.getContext() != null) {
            ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
        }

    }

    @Override
    public final void OnSuccess(String response) {
        try {
            // Closed before parsing, so the payment dialog goes away even when the reply turns out
            // to be malformed.
            this.owner.alertDialogPaie.dismiss();
            Log.i("CarteDetailFragment", "result doTransfer: " + response);
            JSONObject json = new JSONObject(response);
            // getBoolean throws JSONException when "status" is missing, which leads to the catch
            // block and not to either branch.
            if (json.getBoolean("status")) {
                Fragment fragment = new SuccessActivityFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isService", true);
                bundle.putString("service", Utils.sous_service.Lib_sous_service);
                bundle.putString("montant", this.montant);
                bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                bundle.putString("devise", "XOF");
                bundle.putString("type_operation", "Recharge du compte BNIFree");
                // The reference comes from the number passed to the constructor, not from the
                // reply, for example "Reference: 12345".
                bundle.putString("valeur_operation", "Reference: " + this.numtransaction);
                bundle.putString("mtTotal", this.mtTotal);
                bundle.putString("frais", this.frais);
                this.owner.alertDialog.dismiss();
                fragment.setArguments(bundle);
                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) this.owner.getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }
            } else {
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }

                Toast.makeText(this.owner.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                Fragment fragment = new CancelFragment();
                Bundle bundle = new Bundle();
                bundle.putString("msg", json.getString("message"));
                this.owner.alertDialog.dismiss();
                fragment.setArguments(bundle);
                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) this.owner.getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
            }
        } catch (JSONException e) {
            // When parsing fails before either branch reaches its dismiss call, alertDialog is
            // left open.
            Toast.makeText(this.owner.getContext(), "Votre demande est en cours de traitement", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (this.owner.getActivity() != null) {
                ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
            } else if (this.owner.getContext() != null) {
                ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
            }

        }
    }

    public AccountRechargeResponseCallback(CarteDetailsActivityFragment fragment, String montant, String numtransaction, String mtTotal, String frais) {
        this.owner = fragment;
        this.montant = montant;
        this.numtransaction = numtransaction;
        this.mtTotal = mtTotal;
        this.frais = frais;
    }
}
