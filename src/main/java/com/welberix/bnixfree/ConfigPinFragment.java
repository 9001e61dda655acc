/*
 * Collects the first entry of a new PIN. Once the Pinview is filled, its value is stored in the
 * shared Utils.pin and this screen is replaced by ConfirmPinFragment in target_container.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.goodiebag.pinview.Pinview;
import com.welberix.bnixfree.Util.Utils;

public class ConfigPinFragment extends Fragment {
    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity. The local
        // variable is not kept after the method returns.
        FragmentActivity myContext = (FragmentActivity) context;

        super.onAttach(context);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_config_pin, container, false);
        Log.i("ConfigFragment", "PIN configuration");
        Pinview pinview = (Pinview)view.findViewById(R.id.pinview);

        pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {

            @Override
            public void onDataEntered(Pinview pinview) {
                // The value is stored before the switch, so it outlives this fragment once it is
                // replaced.
                Utils.pin = pinview.getValue();
                Log.i("ConfigFragment","onDataEntered");

                Fragment fragmentPay = new ConfirmPinFragment();
                Utils.switchFragmentWithAnimation(R.id.target_container, fragmentPay, ConfigPinFragment.this.getActivity(), "ConfirmPinFragment", Utils.AnimationType.SLIDE_IN_SLIDE_OUT);

            }
        });

        return view;
    }

}
