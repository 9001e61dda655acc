/*
 * Handles the reply to an operator lookup for a number chosen from FavorisFragment. OnSuccess
 * parses the JSON into a new shared Utils.reseau, copies the fixed amounts into the fragment's
 * ListMt, then opens PaiementFragment with number, page and name joined by dashes. A false status,
 * a JSONException or OnError each dismiss the loader and show the same retry toast.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.models.Reseau;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReseauResponseCallback implements Utils.ResponseCallback {

    private final String numero;
    private final String nom;
    private final FavorisFragment fragment;

    public ReseauResponseCallback(FavorisFragment fragment, String numero, String nom) {
        this.fragment = fragment;
        this.numero = numero;
        this.nom = nom;
    }

    @Override
    public void OnSuccess(String result) {


        try {
            Log.i("KeyboardFragment", "result: " + result);
            JSONObject jsonobject = new JSONObject(result);
            // The loader is dismissed only on a true status; the remaining fields come from the
            // top level and from the nested "other" object.
            if (jsonobject.getBoolean("status")) {
                Utils.dismissLoader();

                Utils.reseau = new Reseau();
                Utils.reseau.setName(jsonobject.getString("name"));
                Utils.reseau.setOperatorId(jsonobject.getInt("operatorId"));
                Utils.reseau.setSenderCurrencyCode(jsonobject.getString("senderCurrencyCode"));
                Utils.reseau.setDenominationType(jsonobject.getJSONObject("other").getString("denominationType"));
                Utils.reseau.setMaxAmount(jsonobject.getJSONObject("other").getString("maxAmount"));
                Utils.reseau.setMinAmount(jsonobject.getJSONObject("other").getString("minAmount"));
                Utils.reseau.setLogoUrls((String) jsonobject.getJSONObject("other").getJSONArray("logoUrls").get(0));
                Utils.reseau.setPays(jsonobject.getJSONObject("other").getJSONObject("country").getString("name"));
                // Each fixed amount is appended as text to the fragment's ListMt, which then
                // becomes Utils.reseau's montant2 list; entries already in ListMt stay in it.
                for(int y =0 ; y < jsonobject.getJSONObject("other").getJSONArray("fixedAmounts").length(); y++){
                    if (jsonobject.getJSONObject("other").getJSONArray("fixedAmounts").length() > 0){
                        Log.i("KeyboardFragment", "montant2: " + jsonobject.getJSONObject("other").getJSONArray("fixedAmounts").get(y));
                        String montant2 = String.valueOf(jsonobject.getJSONObject("other").getJSONArray("fixedAmounts").get(y));
                        fragment.ListMt.add(montant2);
                    }
                }
                Utils.reseau.setMontant2(fragment.ListMt);
                Log.i("KeyboardFragment", "ListMt: " + fragment.ListMt);

                // Mt1 to Mt4 are filled only when there are exactly four fixed amounts, e.g.
                // [500,1000,2000,5000] gives "500" through "5000"; three or five amounts leave all
                // four empty.
                if (jsonobject.getJSONObject("other").getJSONArray("fixedAmounts").length() == 4) {
                    Utils.reseau.setMt1((String.valueOf(jsonobject.getJSONObject("other").getJSONArray("fixedAmounts").get(0))));
                    Utils.reseau.setMt2((String.valueOf(jsonobject.getJSONObject("other").getJSONArray("fixedAmounts").get(1))));
                    Utils.reseau.setMt3((String.valueOf(jsonobject.getJSONObject("other").getJSONArray("fixedAmounts").get(2))));
                    Utils.reseau.setMt4((String.valueOf(jsonobject.getJSONObject("other").getJSONArray("fixedAmounts").get(3))));
                }else {
                    Utils.reseau.setMt1("");
                    Utils.reseau.setMt2("");
                    Utils.reseau.setMt3("");
                    Utils.reseau.setMt4("");
                }

                Log.i("test","reseau: "+Utils.reseau);
                // The data string is numero-parametre-nom, e.g. "0701020304-credit_orange-Nom",
                // built from the fragment's current page.
                Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new PaiementFragment(), fragment.getActivity(), "EditUserActivityFragment", Utils.AnimationType.SLIDE_DOWN, numero + "-" + fragment.parametre+"-"+ nom);



            }else {
                Toast.makeText(fragment.getContext(), "Une erreur a été rencontrée. veuillez recommencez svp", Toast.LENGTH_LONG).show();
                Utils.dismissLoader();
            }
        } catch (JSONException e) {
            // A missing or mistyped field ends here, and fields read before it may already be set
            // on Utils.reseau.
            Toast.makeText(fragment.getContext(), "Une erreur a été rencontrée. veuillez recommencez svp", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Utils.dismissLoader();
        }
    }

    @Override
    public void OnError(String error) {
        Utils.dismissLoader();
        Toast.makeText(fragment.getContext(), "Une erreur a été rencontrée. veuillez recommencez svp", Toast.LENGTH_LONG).show();
    }
}
