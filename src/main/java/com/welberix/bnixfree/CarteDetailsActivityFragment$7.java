/*
 * Handles the reply to the final transfer request, logged as "setTransfert". A true "status" is
 * not enough on its own: a non-empty content.TransactionID leads to SuccessActivityFragment with a
 * receipt bundle, while an empty one leads to CancelFragment with content.ErrorMessage. A false
 * status or a parse error only shows a toast. Both navigation paths close the fragment's
 * alertDialog and replace R.id.target_container with a slide-left animation, casting getContext to
 * MainActivity.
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

public final class CarteDetailsActivityFragment$7 implements Utils.ResponseCallback {
    public final CarteDetailsActivityFragment owner;
    public final String montant;
    public final String mtTotal;
    public final String frais;

    /**
     * The argument order is str as montant, str2 as mtTotal and str3 as frais.
     */
    public CarteDetailsActivityFragment$7(CarteDetailsActivityFragment carteDetailsActivityFragment, String str, String str2, String str3) {
        this.owner = carteDetailsActivityFragment;
        this.montant = str;
        this.mtTotal = str2;
        this.frais = str3;
    }

    @Override
    public final void OnError(String errorResponse) {
        // On a network error the progress dialog is dismissed and a toast is shown through
        // whichever of activity or context is available.
        if (this.owner.getActivity() != null) {
            ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
            Toast.makeText(this.owner.getActivity(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        } else if (this.owner.getContext() != null) {
            ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
            Toast.makeText(this.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void OnSuccess(String result) {
        try {
            Log.i("CarteDetailFragment", "result setTransfert: " + result);
            JSONObject jSONObject = new JSONObject(result);
            if (jSONObject.getBoolean("status")) {
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                }
                // For example, {"status":true,"content":{"TransactionID":"","ErrorMessage":"x"}}
                // goes to CancelFragment with "x". A missing "content" or "TransactionID" throws,
                // and the generic error toast is shown.
                if (jSONObject.getJSONObject("content").getString("TransactionID").equals("")) {
                    if (this.owner.getActivity() != null) {
                        ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
                    } else if (this.owner.getContext() != null) {
                        ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
                    }
                    // The error message is shown as a toast and is also passed to CancelFragment
                    // under "msg".
                    Toast.makeText(this.owner.getContext(), jSONObject.getJSONObject("content").getString("ErrorMessage"), Toast.LENGTH_LONG).show();
                    Fragment fragment = new CancelFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", jSONObject.getJSONObject("content").getString("ErrorMessage"));
                    // alertDialog is dismissed before the fragment switch, so it does not stay
                    // over the new screen.
                    this.owner.alertDialog.dismiss();
                    fragment.setArguments(bundle);
                    // getContext must be a MainActivity here, or the cast throws.
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment, (MainActivity) this.owner.getContext(), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                    return;
                }
                Fragment fragment = new SuccessActivityFragment();
                Bundle bundle = new Bundle();
                // The service label comes from the current Utils.sous_service, the payment means
                // is the user's contact, and the currency is fixed to "XOF".
                bundle.putBoolean("isService", true);
                bundle.putString("service", Utils.sous_service.Lib_sous_service);
                bundle.putString("montant", this.montant);
                bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                bundle.putString("devise", "XOF");
                bundle.putString("type_operation", "Rechargement de carte");
                // For example, a TransactionID of "T1" becomes "Reference: T1".
                bundle.putString("valeur_operation", "Reference: " + jSONObject.getJSONObject("content").getString("TransactionID"));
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
                return;
            }
            if (this.owner.getActivity() != null) {
                ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
            } else if (this.owner.getContext() != null) {
                ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
            }
            // When "status" is false, the server's "message" is shown and the screen does not
            // change.
            Toast.makeText(this.owner.getContext(), jSONObject.getString("message"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            Toast.makeText(this.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (this.owner.getActivity() != null) {
                ((MainActivity) this.owner.getActivity()).progressDialog.dismiss();
            } else if (this.owner.getContext() != null) {
                ((MainActivity) this.owner.getContext()).progressDialog.dismiss();
            }
        }
    }
}
