/*
 * Shows the signed-in client's referral code, lets them share it through any app that accepts
 * plain text, and fetches the referral rate from the server to fill in the explanatory text. The
 * host activity is stored in onAttach and used by the back button. The rate request runs
 * asynchronously from onCreateView: MainActivity's progress dialog is shown before the call and
 * each callback path dismisses it. The code label and share listener are set right away from
 * Utils.user_data, so they do not wait for the response.
 */
package com.welberix.bnixfree;

import static com.welberix.bnixfree.Util.Utils.api_call;
import static com.welberix.bnixfree.Util.Utils.user_data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class ParrainageFragment extends Fragment {

    public TextView tv_code_parrainage, tv_partage, tv_text_parr;
    public FragmentActivity myContext;
    public LinearLayout linearLayout18;
   @Override

    public void onAttach(@NonNull Context context) {
        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parrainage, container, false);

        tv_code_parrainage = view.findViewById(R.id.tv_code_parrainage);
        tv_partage = view.findViewById(R.id.tv_partage);
        tv_text_parr = view.findViewById(R.id.tv_text_parr);
        linearLayout18 = view.findViewById(R.id.linearLayout18);

        ImageButton ibBack = view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the top back-stack entry synchronously, returning to the previous
                // back-stack state.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("", "");

        // getActivity() is preferred and getContext() is the fallback; both casts assume the host
        // is MainActivity, and when both are null the dialog is left untouched. Every callback
        // branch below repeats this pattern.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).progressDialog.show();
        } else if (getContext() != null) {
            ((MainActivity) getContext()).progressDialog.show();
        }
        // Asynchronous: onCreateView goes on and returns before either callback runs.
        api_call(getContext(), "https://internal.payments.example/v4-003/get_taux_parrain.php", 0, params, new Utils.ResponseCallback() {
            @Override
            public void OnError(String error) {

                // A network failure only hides the progress dialog; tv_text_parr keeps its layout
                // text and no message is shown.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).progressDialog.dismiss();
                } else if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
            }

            @Override
            public void OnSuccess(String result) {
                try {
                    Log.i("ParrainageFragment", "AuthenticationResult: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws JSONException if status is missing or not a boolean, which
                    // lands in the catch below.
                    boolean status = jsonObject.getBoolean("status");
                    if (status){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        String taux = jsonObject1.getString("seuil_parametres");
                        // seuil_parametres is shown as-is: for example "2" gives "Gagnez 2% pour
                        // chaque transaction effectuée par un ami parrainé".
                        tv_text_parr.setText("Gagnez " + taux + "% pour chaque transaction effectuée par un ami parrainé");
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }else{
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                        // A false status replaces the explanation with a retry message and removes
                        // linearLayout18 from the layout.
                        tv_text_parr.setText("Un problème est survenue, veuillez réessayer svp.");
                        linearLayout18.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported as a connection error; the text keeps its layout
                    // default and linearLayout18 stays visible.
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }
            }
        });


        // Filled immediately from the shared user_data, independent of the rate request.
        tv_code_parrainage.setText(user_data.client_code);
        tv_partage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Built at click time, so it reflects user_data as it is then; it joins the first
                // name, name, referral code and store page.
                String shareBody =  user_data.client_prenom + " " + user_data.client_name + " vous a envoyé le code de parrainage suivant: "+ user_data.client_code + ", https://play.google.com/store/apps/details?id=com.welberix.bnixfree&hl=fr";
                String shareSub = "Code de parrainage B.Free";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Choisissez votre canal de partage"));
            }
        });

        Utils.active = "0";
        return view;

    }

}
