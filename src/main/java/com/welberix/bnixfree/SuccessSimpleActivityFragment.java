/*
 * Shows a plain success screen with one button and refreshes the stored balance. If the fragment
 * was opened without arguments, the button returns to the dashboard entry of the back stack.
 * Otherwise it passes a copy of all the arguments it received on to
 * DigitalReceiptActivityFragment. The balance request sends the contact from Utils.user_data as it
 * is. A reply with success equal to 1 overwrites the balance and bonus balance held in Utils.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessSimpleActivityFragment extends Fragment {

    public SuccessSimpleActivityFragment() {
    }

    @Override
    public void onAttach(Context context) {
        FragmentActivity fragment = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_success_simple, container, false);


        Button button = (Button) root.findViewById(R.id.bt_retour_ok);
        final Button button_ok = button;

        final TextView textView = (TextView) root.findViewById(R.id.tv_marchand);

                        button_ok.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v)
                            {


                                // Opened without arguments (a card or an account just linked): no receipt to show, so home, as the receipt's own button goes
                                if (getArguments() == null) {
                                    // With flags 0, popBackStackImmediate removes the entries
                                    // above the one named "DashboardParticulierActivityFragment"
                                    // and leaves that entry showing.
                                    getFragmentManager().popBackStackImmediate("DashboardParticulierActivityFragment", 0);
                                    return;
                                }
                                Fragment newFragment = new DigitalReceiptActivityFragment();
                                Bundle result = new Bundle();
                                // putAll copies every key, so the receipt receives exactly what
                                // this screen was given, including keys this screen never reads.
                                result.putAll(getArguments());
                                newFragment.setArguments(result);
                                Utils.switchFragmentWithAnimation(R.id.target_container, newFragment, (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                            }
                        });

        // OnError does nothing and a malformed reply only prints a stack trace, so a failed
        // refresh leaves the stored balances unchanged and shows nothing to the user.
        Utils.api_call(getContext(),"https://payments.example/v4-003/recup_solde.php?contact=" + Utils.user_data.client_contact, 0, null, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {

                try{
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("success") == 1) {
                        Utils.user_data.setClient_solde(jsonObject.getString("solde"));
                        Utils.actu_solde_bonus = jsonObject.getString("solde_bonus");
                        Utils.user_data.client_solde_bonus = jsonObject.getString("solde_bonus");
                    }
                } catch (JSONException e) {e.printStackTrace();}

            }
            @Override
            public void OnError(String error) {
            }
        });




        // Return the View
        return root;
    }

}
