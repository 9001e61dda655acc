/*
 * Provides an on-screen digit pad for entering a recipient phone number, checks it against the
 * service named by the "page" argument, then asks a remote endpoint which mobile operator serves
 * that number. onCreateView routes every key, the submit button and the contact icon to the single
 * listener mEventListener, and it reads the page argument into parametre; the country picker keeps
 * indicatif current. A valid submit calls CheickMobileOperators. That method posts the full
 * international number, fills the shared Utils.reseau from the reply and replaces this screen with
 * PaiementFragment, passing the number and service as one dash-joined string.
 */
package com.welberix.bnixfree;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rilixtech.Country;
import com.rilixtech.CountryCodePicker;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.models.Reseau;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardFragment extends Fragment {
    /**
     * Host activity cast in onAttach and used by the back button to pop the back stack; the cast
     * throws ClassCastException if the host is not a FragmentActivity.
     */
    public FragmentActivity myContext ;

    public TextView t9_key_plus, t9_key_1, t9_key_2, t9_key_3, t9_key_4, t9_key_5, t9_key_6, t9_key_7, t9_key_8, t9_key_9, t9_key_0, tv_title_transfert,
            t9_key_clear;
    public EditText et_numero ;
    public Button bt_login;
    public ImageView img_contact;
    public CountryCodePicker ccpPays;
    /**
     * Scratch copy of the number, used only by the clear key.
     */
    public String text = "";
    /**
     * Service key read from the "page" argument; it selects the prefix rule on submit and is
     * forwarded to the contacts and payment screens.
     */
    public String parametre ;
    /**
     * Country dial code without the "+"; it is set to a default in onCreateView and replaced
     * whenever the picker reports a new country.
     */
    public String indicatif ;


    @Override
    public void onAttach(Context context) {
        // Cached before super.onAttach so it is set by the time any view callback can run.
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Sends URL-encoded form values with request type 1 and shows the shared loader; every
     * callback path dismisses the loader again. The mobile value is "+" + indicatif + trimmed
     * digits, so indicatif "225" and "0512345678" give "+2250512345678", which URLEncoder turns
     * into "%2B2250512345678".
     */
    public void CheickMobileOperators(){

        try{
            HashMap<String, String> param = new HashMap<>();
            param.put("client_auth", URLEncoder.encode(Utils.client_auth.trim(), "UTF-8"));
            param.put("client_mobile", URLEncoder.encode("+"+indicatif+et_numero.getText().toString().trim(), "UTF-8"));
            param.put("iso_code", URLEncoder.encode("CI", "UTF-8"));

            Log.i("param", "client_mobile: "+param.get("client_mobile"));

            // The loader is created for this activity before showLoader is called, so showLoader
            // has a dialog to display.
            Utils.loader(getActivity());
            Utils.showLoader();

            Utils.api_call(getContext(), "https://airtime.payments.example/ws_v2/Topup/CheickMobileOperators", 1, param, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("KeyboardFragment", "result: "+result);
                        final JSONObject jsonObject = new JSONObject(result);

                        // Only a true "status" leads to parsing. If a field is missing after the
                        // loader is dismissed, the JSONException branch shows the error toast and
                        // dismisses the loader again.
                        if( jsonObject.getBoolean("status") ){

                            Utils.dismissLoader();

                            // A fresh Reseau replaces the shared one, so no field from an earlier
                            // lookup carries over.
                            Utils.reseau = new Reseau();
                            Utils.reseau.name = jsonObject.getString("name");
                            Utils.reseau.operatorId = jsonObject.getInt("operatorId");
                            Utils.reseau.senderCurrencyCode = jsonObject.getString("senderCurrencyCode");
                            Utils.reseau.denominationType = jsonObject.getJSONObject("other").getString("denominationType");
                            Utils.reseau.maxAmount = jsonObject.getJSONObject("other").getString("maxAmount");
                            Utils.reseau.minAmount = jsonObject.getJSONObject("other").getString("minAmount");
                            // Only the first logo URL is kept; an empty "logoUrls" array makes
                            // get(0) throw JSONException, which lands in the catch below.
                            Utils.reseau.logoUrls = (String) jsonObject.getJSONObject("other").getJSONArray("logoUrls").get(0);
                            Utils.reseau.pays = jsonObject.getJSONObject("other").getJSONObject("country").getString("name");

                            // The four amount slots are filled only when exactly four fixed
                            // amounts arrive. Any other count, for example three, leaves all four
                            // as empty strings.
                            if(jsonObject.getJSONObject("other").getJSONArray("fixedAmounts").length() == 4){
                                Utils.reseau.mt1 = String.valueOf(jsonObject.getJSONObject("other").getJSONArray("fixedAmounts").get(0));
                                Utils.reseau.mt2 = String.valueOf(jsonObject.getJSONObject("other").getJSONArray("fixedAmounts").get(1));
                                Utils.reseau.mt3 = String.valueOf(jsonObject.getJSONObject("other").getJSONArray("fixedAmounts").get(2));
                                Utils.reseau.mt4 = String.valueOf(jsonObject.getJSONObject("other").getJSONArray("fixedAmounts").get(3));
                            }
                            else {
                                Utils.reseau.mt1 = "";
                                Utils.reseau.mt2 = "";
                                Utils.reseau.mt3 = "";
                                Utils.reseau.mt4 = "";
                            }


                            Log.i("test", "reseau: "+Utils.reseau);


                            Fragment fragment = new PaiementFragment();
                            // The payload is "+" + indicatif + untrimmed digits + "-" + parametre
                            // + "- ", for example "+2250712345678-credit_orange- ". It is built
                            // from the field as it stands when the reply arrives.
                            Utils.switchFragmentWithAnimationAnddata(R.id.target_container, fragment, getActivity(), "EditUserActivityFragment", Utils.AnimationType.SLIDE_DOWN,
                                    "+"+indicatif+et_numero.getText().toString()+"-"+parametre+"- ");
                        }
                        else{
                            // A false status gets the same generic toast as a parse failure or a
                            // network error.
                            Toast.makeText(getContext(), "Une erreur a été rencontrée. veuillez recommencez svp", Toast.LENGTH_LONG).show();
                            Utils.dismissLoader();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Une erreur a été rencontrée. veuillez recommencez svp", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        Utils.dismissLoader();
                    }
                }
                @Override
                public void OnError(String msg) {
                    Utils.dismissLoader();
                    Toast.makeText(getContext(), "Une erreur a été rencontrée. veuillez recommencez svp", Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception err){
            // Reached by errors raised while the parameters are built or the request is started,
            // such as an encoding failure; the exception message is shown to the user.
            Toast.makeText(getContext(), "Une erreur est survenue "+err.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("Exception", "Exception -- " + err.getMessage());

        }
    }




    /**
     * One listener serves every wired view and branches on the view id. Because et_numero is
     * disabled, the digit cases are the only way to enter digits: each rebuilds the text with one
     * character appended. Ids with no case, such as the plus key or the field itself, do nothing.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.t9_key_1:
                    et_numero.setText(et_numero.getText()+"1");
                    break;
                case R.id.t9_key_2:
                    et_numero.setText(et_numero.getText()+"2");
                    break;
                case R.id.t9_key_3:
                    et_numero.setText(et_numero.getText()+"3");
                    break;
                case R.id.t9_key_4:
                    et_numero.setText(et_numero.getText()+"4");
                    break;
                case R.id.t9_key_5:
                    et_numero.setText(et_numero.getText()+"5");
                    break;
                case R.id.t9_key_6:
                    et_numero.setText(et_numero.getText()+"6");
                    break;
                case R.id.t9_key_7:
                    et_numero.setText(et_numero.getText()+"7");
                    break;
                case R.id.t9_key_8:
                    et_numero.setText(et_numero.getText()+"8");
                    break;
                case R.id.t9_key_9:
                    et_numero.setText(et_numero.getText()+"9");
                    break;
                case R.id.t9_key_0:
                    et_numero.setText(et_numero.getText()+"0");
                    break;
                case R.id.img_contact:
                    // The contact picker receives only parametre, so it can pass the service key
                    // on to later screens.
                    Fragment fragment = new AllContactsFragment();
                    Utils.switchFragmentWithAnimationAnddata(R.id.target_container, fragment, getActivity(), "EditUserActivityFragment", Utils.AnimationType.SLIDE_DOWN,
                            parametre);
                    break;
                case R.id.t9_key_clear:
                {
                    Log.i("test", "test "+et_numero.getText().toString());
                    // remove the last typed digit
                    if(!(et_numero.getText().toString().equals(""))){
                        // The empty check above matters: on "" the substring end would be -1 and
                        // throw StringIndexOutOfBoundsException. For example, "0712" becomes
                        // "071".
                        text = et_numero.getText().toString();

                        String s = text.substring(0, text.length() - 1);

                        et_numero.setText(s);
                    }
                    break;
                }
                case R.id.bt_login:
                {

                    // Utils.isformValid takes a list of fields; when it returns false, this branch
                    // ends without a message of its own.
                    ArrayList<EditText> data = new ArrayList<>();
                    data.add(et_numero);

                    if( Utils.isformValid(data) ){

                        // The local number must be exactly 10 digits, not counting indicatif.
                        // "erecharge" and "credit_mtn" then require the prefix "05",
                        // "credit_orange" requires "07" and "credit_moov" requires "01". Any other
                        // parametre skips the prefix check.
                        if(et_numero.getText().toString().length() == 10){
                            if( parametre.equals("erecharge") ){
                                if( et_numero.getText().toString().startsWith("05") ){
                                    CheickMobileOperators();
                                }else{
                                    et_numero.setError("Seulement les numéros MTN (commençant par 05) sont autorisés pour le moment");
                                    Toast.makeText(getContext(), "Seulement les numéros MTN (commençant par 05) sont autorisés pour le moment", Toast.LENGTH_LONG).show();
                                }
                            }else if( parametre.equals("credit_orange") ){
                                if( et_numero.getText().toString().startsWith("07") ){
                                    CheickMobileOperators();
                                }else{
                                    et_numero.setError("Seulement les numéros ORANGE (commençant par 07) sont autorisés pour le moment");
                                    Toast.makeText(getContext(), "Seulement les numéros ORANGE (commençant par 07) sont autorisés pour le moment", Toast.LENGTH_LONG).show();
                                }
                            }else if( parametre.equals("credit_mtn") ){
                                if( et_numero.getText().toString().startsWith("05") ){
                                    CheickMobileOperators();
                                }else{
                                    et_numero.setError("Seulement les numéros MTN (commençant par 05) sont autorisés pour le moment");
                                    Toast.makeText(getContext(), "Seulement les numéros MTN (commençant par 05) sont autorisés pour le moment", Toast.LENGTH_LONG).show();
                                }
                            }else if( parametre.equals("credit_moov") ){
                                if( et_numero.getText().toString().startsWith("01") ){
                                    CheickMobileOperators();
                                }else{
                                    et_numero.setError("Seulement les numéros MOOV (commençant par 01) sont autorisés pour le moment");
                                    Toast.makeText(getContext(), "Seulement les numéros MOOV (commençant par 01) sont autorisés pour le moment", Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Log.e("Transfert","Dans la boucle") ;
                                // Services without a prefix rule go straight to the operator
                                // lookup.
                                CheickMobileOperators();
                            }

                        }else{
                            // A length mismatch, for example 9 digits, marks the field and also
                            // shows a toast.
                            et_numero.setError("Le numero de téléphone saisi doit être de 10 chiffres");
                            Toast.makeText(getContext(), "Le numero de téléphone saisi doit être de 10 chiffres", Toast.LENGTH_LONG).show();
                        }

                    }

                    break;

                }
            }
        }
    };

    /**
     * A public no-argument constructor lets the framework recreate the fragment; all its input
     * arrives through arguments.
     */
    public KeyboardFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_keyboard, container, false);

        ccpPays = (CountryCodePicker) rootView.findViewById(R.id.ccpPays) ;


        t9_key_1 = (TextView) rootView.findViewById(R.id.t9_key_1);
        t9_key_2 = (TextView) rootView.findViewById(R.id.t9_key_2);
        t9_key_3 = (TextView) rootView.findViewById(R.id.t9_key_3);
        t9_key_4 = (TextView) rootView.findViewById(R.id.t9_key_4);
        t9_key_5 = (TextView) rootView.findViewById(R.id.t9_key_5);
        t9_key_6 = (TextView) rootView.findViewById(R.id.t9_key_6);
        t9_key_7 = (TextView) rootView.findViewById(R.id.t9_key_7);
        t9_key_8 = (TextView) rootView.findViewById(R.id.t9_key_8);
        t9_key_9 = (TextView) rootView.findViewById(R.id.t9_key_9);
        t9_key_0 = (TextView) rootView.findViewById(R.id.t9_key_0);
        tv_title_transfert = (TextView) rootView.findViewById(R.id.tv_title_transfert);
        t9_key_clear = (TextView) rootView.findViewById(R.id.t9_key_clear);
        t9_key_plus = (TextView) rootView.findViewById(R.id.t9_key_plus);
        et_numero  = (EditText) rootView.findViewById(R.id.et_numero);
        bt_login = (Button) rootView.findViewById(R.id.bt_login);
        img_contact = (ImageView) rootView.findViewById(R.id.img_contact);

        // Disabled so that the system keyboard cannot edit the number; all input comes through the
        // pad keys.
        et_numero.setEnabled(false);

        t9_key_1.setOnClickListener(mEventListener);
        t9_key_2.setOnClickListener(mEventListener);
        t9_key_3.setOnClickListener(mEventListener);
        t9_key_4.setOnClickListener(mEventListener);
        t9_key_5.setOnClickListener(mEventListener);
        t9_key_6.setOnClickListener(mEventListener);
        t9_key_7.setOnClickListener(mEventListener);
        t9_key_8.setOnClickListener(mEventListener);
        t9_key_9.setOnClickListener(mEventListener);
        t9_key_0.setOnClickListener(mEventListener);
        t9_key_plus.setOnClickListener(mEventListener);
        t9_key_clear.setOnClickListener(mEventListener);
        bt_login.setOnClickListener(mEventListener);
        et_numero.setOnClickListener(mEventListener);
        img_contact.setOnClickListener(mEventListener);

        // The fragment must be created with arguments holding "page"; without them getArguments()
        // is null and this line throws.
        parametre = getArguments().getString("page");

        tv_title_transfert.setText("Entrez le numero");

        ImageButton back = (ImageButton) rootView.findViewById(R.id.ibBack);

        back.setOnClickListener(v -> {
            // The immediate pop returns to the previous screen synchronously.
            myContext.getSupportFragmentManager().popBackStackImmediate();

        });

        // The default stays in force until the user picks a country, because the picker's starting
        // country is never read here.
        indicatif="225";

        ccpPays.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country country) {
                indicatif = country.getPhoneCode();
            }
        });





        return rootView;

    }




}
