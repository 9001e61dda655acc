/*
 * Checks a one-time code typed into four boxes against the match service for pinId, then hands the
 * client number to ChoixCompteFragment. onAttach keeps the host for the back button. onCreateView
 * reads num_client and pinId from the arguments, chains focus through the boxes, and wires the
 * resend link and the confirm button. Both requests go through Utils.api_call; their callbacks
 * parse the JSON reply, show a toast and close the progress dialog of the host, which is cast to
 * MainActivity. It inflates fragment_confirm_code and so relies on the same view ids as that
 * layout.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state is limited to fields filled in onAttach and onCreateView; none of the static data in
 * Utils is read.
 */
public class ConfirmCompteOtpActivityFragment extends Fragment {

    /**
     * Host captured in onAttach and used by the back button to pop the fragment stack.
     */
    public FragmentActivity myContext;
    public EditText etCode1, etCode2, etCode3, etCode4;
    /**
     * num_client and pinId come from the arguments; Code is rebuilt from the four boxes on each
     * confirm click.
     */
    public String Code, num_client, pinId;

    @Override
    public void onAttach(Context activity) {
        // Throws ClassCastException if the host is not a FragmentActivity; set before the view
        // exists so the back listener can use it.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_confirm_code, container, false);

        // A null bundle here would fail on the next line, so this screen must be opened with
        // arguments holding pinId and num_client.
        Bundle bundle = getArguments();
        num_client = bundle.getString("num_client");
        bundle.getString("mobile");
        pinId = bundle.getString("pinId");

        ImageButton ibBack = view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns synchronously to the screen that pushed this one.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        TextView resend = view.findViewById(R.id.resendText);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Resend ", "Rentrer tranquille");
                HashMap<String, String> body = new HashMap<>();
                // The pending code is named by pinId under "id" for resend, while the match
                // request below uses "pinID".
                body.put("id", pinId);
                String url = "https://otp.service.example/index.php/api/Otp/resend/";
                Utils.api_call(getContext(), url, 1, body, new Utils.ResponseCallback() {
                    @Override
                    public void OnSuccess(String result) {
                        try {

                            JSONObject json_db = new JSONObject(result);
                            // A missing or non-boolean status throws JSONException and takes the
                            // connection-error branch.
                            boolean status = json_db.getBoolean("status");
                            if (status) {
                                Toast.makeText(getContext(), "Code renvoyé avec succès", Toast.LENGTH_LONG).show();
                            } else {
                                // Shows the server's own reason; the dialog is closed through the
                                // activity, or the context when detached.
                                Toast.makeText(getContext(), json_db.getString("pinError"), Toast.LENGTH_LONG).show();
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }

                        } catch (JSONException e) {
                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void OnError(String result) {
                        // A transport failure on resend is only logged, with no message to the
                        // user.
                        Log.e("OnError : ", result);
                    }
                });
            }
        });

        Button btNext = view.findViewById(R.id.bt_next);
        etCode1 = view.findViewById(R.id.etCode1);
        etCode2 = view.findViewById(R.id.etCode2);
        etCode3 = view.findViewById(R.id.etCode3);
        etCode4 = view.findViewById(R.id.etCode4);

        // afterTextChanged fires on any change, including a deletion, and always moves focus one
        // box forward.
        etCode1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Chains focus to the next box; etCode4 has no watcher, so focus stops there.
                etCode2.requestFocus();
            }
        });

        etCode2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                etCode3.requestFocus();
            }
        });

        etCode3.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                etCode4.requestFocus();
            }
        });

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins trimmed box texts in order, e.g. "4"," 7","0","2" gives "4702". No length
                // check is made, so an empty box sends a shorter code and the server decides.
                Code = etCode1.getText().toString().trim() + etCode2.getText().toString().trim()
                        + etCode3.getText().toString().trim() + etCode4.getText().toString().trim();

                HashMap<String, String> body = new HashMap<>();
                body.put("pinID", pinId);
                body.put("code", Code);
                String url = "https://otp.service.example/index.php/api/Otp/match/";
                Utils.api_call(getContext(), url, 1, body, new Utils.ResponseCallback() {
                    @Override
                    public void OnSuccess(String result) {
                        try {
                            Log.i("ConfirmCompteFragment", "result ConfirmCpte: " + result);
                            JSONObject json_db = new JSONObject(result);
                            // True means the code matched pinId; false shows pinError and keeps
                            // this screen for another try.
                            boolean status = json_db.getBoolean("status");
                            if (status) {
                                Fragment fragment = new ChoixCompteFragment();
                                // A fresh bundle carries only num_client forward; pinId and the
                                // other incoming arguments are not passed on.
                                Bundle bundle = new Bundle();
                                bundle.putString("num_client", num_client);
                                fragment.setArguments(bundle);
                                // The transaction is recorded under the tag
                                // "RegisterActivityFragment" even though the fragment shown is
                                // ChoixCompteFragment.
                                Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "RegisterActivityFragment", Utils.AnimationType.SLIDE_IN_SLIDE_OUT);
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            } else {
                                // A rejected code shows the server's reason and leaves the typed
                                // boxes untouched.
                                Toast.makeText(getContext(), json_db.getString("pinError"), Toast.LENGTH_LONG).show();
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }

                        } catch (JSONException e) {
                            // Reached when the reply is not valid JSON or lacks status or
                            // pinError.
                            Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void OnError(String result) {
                        // Network failure on match is logged and reported with a toast.
                        Log.e("OnError : ", result);
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // The returned view has every listener attached; no request runs until the user acts.
        return view;
    }
}
