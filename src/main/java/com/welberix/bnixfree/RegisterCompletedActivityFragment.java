/*
 * Builds the last sign-up screen from two fragment arguments and sends the user on to the sign-in
 * screen with a left slide.
 */
package com.welberix.bnixfree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welberix.bnixfree.Util.Utils;

/**
 * End of the sign-up: tells the new client ("name") that the account of "number" is open, and
 * leads to the sign-in.
 */
public class RegisterCompletedActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_completed, container, false);
        TextView tv_message = view.findViewById(R.id.tv_message);
        Button btn_connexion = view.findViewById(R.id.btn_connexion);

        // The arguments must be set before the fragment is shown. A missing "name" or "number" key
        // prints as "null" in the message, because String.format writes a null argument that way.
        Bundle args = getArguments();
        tv_message.setText(String.format("Félicitations %s, votre compte B.Free %s est ouvert.",
                args.getString("name"), args.getString("number")));
        btn_connexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in screen replaces this one in target_container and goes on the back
                // stack under its own tag, so back returns here.
                Utils.switchFragmentWithAnimation(R.id.target_container, new LoginActivityFragment(), getActivity(), "LoginActivityFragment", Utils.AnimationType.SLIDE_LEFT);
            }
        });
        return view;
    }
}
