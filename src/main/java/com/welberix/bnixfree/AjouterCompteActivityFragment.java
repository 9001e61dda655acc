/*
 * Shows a form for a client number. When validate is pressed with a non-empty field, it opens the
 * progress dialog and posts that number under "code" to the account-lookup endpoint, and
 * AccountsResponseCallback handles the reply. The back button pops this fragment off the back
 * stack.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

public class AjouterCompteActivityFragment extends Fragment {

    /**
     * Host activity captured in onAttach and used for the back-stack pop, so onAttach must have
     * run before any click.
     */
    public FragmentActivity myContext;
    public ImageButton ib_back;
    public Button btValiderCompte;
    public EditText et_num_client;
    public String num_client;

    @Override public void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity; any other context throws
        // ClassCastException.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    public AjouterCompteActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ajouter_compte2, container, false);
        ib_back = (ImageButton)view.findViewById(R.id.ibBack);
        btValiderCompte = (Button)view.findViewById(R.id.btValiderCompte);
        et_num_client = (EditText) view.findViewById(R.id.et_num_client);

        ib_back.setOnClickListener(mEventListener);
        btValiderCompte.setOnClickListener(mEventListener);
        return view;
    }

    /**
     * A single listener serves both buttons, told apart by view ID.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibBack:
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                case R.id.btValiderCompte:
                    // Only an exactly empty string is rejected; input made only of spaces passes
                    // and is sent.
                    if(et_num_client.getText().toString().equals(""))
                        et_num_client.setError("Ce champs ne doit pas etre vide");
                    else {
                        num_client = et_num_client.getText().toString();
                        HashMap<String,String> param = new HashMap<>();
                        param.put("code", num_client);
                        // The dialog opens before the request, and every path in
                        // AccountsResponseCallback dismisses it.
                        if(getActivity() != null)
                            ((MainActivity)getActivity()).progressDialog.show();
                        else if(getContext() != null)
                            ((MainActivity)getContext()).progressDialog.show();
                        // The callback keeps this fragment so it can reach the context and the
                        // host MainActivity when the reply arrives.
                        Utils.api_call(getContext(), "https://bank-api.example/index.php/ws_v2/Bank/getAccounts", 1,param,new AccountsResponseCallback(AjouterCompteActivityFragment.this));

                    }
                    break;
            }
        }
    };


}
