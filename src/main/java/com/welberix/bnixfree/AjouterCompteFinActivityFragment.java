/*
 * Collects a login and a password, checks both fields with Utils.isformValid, stores them in
 * public fields and posts them to the login endpoint, with LoginResponseCallback handling the
 * reply. ConfirmAddClickListener reads the stored values again when it builds the account-creation
 * request, so they must stay set until the confirmation dialog is answered. The back button pops
 * this fragment.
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

import java.util.ArrayList;
import java.util.HashMap;

public class AjouterCompteFinActivityFragment extends Fragment {

    /**
     * Host activity captured in onAttach; the back button needs it, so it must be set before any
     * click.
     */
    public FragmentActivity myContext;
    public ImageButton ib_back;
    public Button btValiderCompte;
    public EditText et_login_valoryx;
    public EditText et_password_valoryx;
    /**
     * Set only on a valid submit. ConfirmAddClickListener copies both values into its request.
     */
    public String login_valoryx;
    public String password_valoryx;

    @Override public void onAttach(Context context) {
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    public AjouterCompteFinActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ajouter_compte_fin, container, false);
        ib_back = (ImageButton)view.findViewById(R.id.ibBack);
        btValiderCompte = (Button)view.findViewById(R.id.btValiderCompte);
        et_login_valoryx = (EditText) view.findViewById(R.id.et_login_valoryx);
        et_password_valoryx = (EditText) view.findViewById(R.id.et_password_valoryx);

        ib_back.setOnClickListener(mEventListener);
        btValiderCompte.setOnClickListener(mEventListener);
        return view;
    }

    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibBack:
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                case R.id.btValiderCompte:
                    // This list decides which fields are checked; a field added to the form must
                    // also be added here to be validated.
                    ArrayList<EditText> forms = new ArrayList<>();
                    forms.add(et_login_valoryx);
                    forms.add(et_password_valoryx);
                    // The validation rules live in Utils.isformValid. When it returns false,
                    // nothing is sent and no progress dialog is shown.
                    boolean valid = Utils.isformValid(forms);
                    if (valid) {
                        login_valoryx = et_login_valoryx.getText().toString();
                        password_valoryx = et_password_valoryx.getText().toString();

                        HashMap<String, String> param = new HashMap<>();
                        param.put("login", login_valoryx);
                        param.put("password", password_valoryx);
                        // Opened here and dismissed by LoginResponseCallback on every outcome.
                        if(getActivity() != null)
                            ((MainActivity)getActivity()).progressDialog.show();
                        else if(getContext() != null)
                            ((MainActivity)getContext()).progressDialog.show();
                        // The callback holds this fragment so that later steps can read
                        // login_valoryx and password_valoryx from it.
                        Utils.api_call(getContext(), "https://bank-api.example/index.php/ws_v2/BniFinances/Login", 1,param,new LoginResponseCallback(AjouterCompteFinActivityFragment.this));
                    }
                    break;
            }
        }
    };
}
