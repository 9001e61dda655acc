/*
 * Screen that takes a phone number, checks it with a remote checknumber service, then requests an
 * OTP and moves on to ConfirmCodeActivityFragment. onCreateView reads the edit-mode arguments,
 * defaults the dialling code to 225 and copies each country change into Utils.infosInsriptions.
 * The Next button validates the field and its 10-character length, then shows a confirmation
 * dialog. Confirming chains two Utils.api_call requests: the second runs only when the first
 * replies success 1, and the next screen opens only when the OTP reply has status true. The host's
 * progressDialog is shown before the first request, and every branch of that request's callbacks
 * dismisses it.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rilixtech.Country;
import com.rilixtech.CountryCodePicker;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifNumberActivityFragment extends Fragment
{
    public EditText            et_num_tel;
    public boolean             isEdit;
    public CountryCodePicker   ccpPays;
    /**
     * indicatif starts as 225 and afterwards takes the picker's phoneCode; telephone and
     * libelle_carte come from the arguments and are only displayed in edit mode.
     */
    public String              indicatif, telephone, libelle_carte;
    public FragmentActivity    myContext;

    @Override
    public void onAttach(Context context)
    {
        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException before super.onAttach runs.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view   = inflater.inflate(R.layout.fragment_verif_number, container, false);
        // The fragment must be created with an arguments Bundle, or the next line throws
        // NullPointerException; missing keys fall back to false or null.
        Bundle args = getArguments();
        isEdit          = args.getBoolean("isEdit", false);
        libelle_carte   = args.getString("libelle_carte", null);
        String id_carte = args.getString("id_carte", null);
        telephone       = args.getString("mobile", null);

        //add fonctionality to the header
        ImageButton backButton = (ImageButton) view.findViewById(R.id.ibBack);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Pops the top back-stack entry synchronously through the host's fragment manager,
                // returning to the previous screen.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        et_num_tel  = (EditText)            view.findViewById(R.id.et_number);
        ccpPays     = (CountryCodePicker)   view.findViewById(R.id.ccpPays);
        Button btNext           = (Button)  view.findViewById(R.id.bt_next);
        TextView tvLibelleCarte = (TextView)view.findViewById(R.id.tv_libelle_carte);

        //set the number code
        String pays = ccpPays.getSelectedCountryNameCode();
        // The code starts as 225 whatever country the picker shows and is copied into the shared
        // Utils.infosInsriptions; only a user selection changes it.
        indicatif   = "225";
        Utils.infosInsriptions.indicatif = indicatif;
        ccpPays.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country country) {
                // Each selection overwrites both the field and the shared copy, keeping the two
                // equal, and the toast echoes the new code.
                indicatif = country.phoneCode;
                Utils.infosInsriptions.indicatif = indicatif;
                Toast.makeText(getContext(), "Updated " + indicatif, Toast.LENGTH_SHORT).show();
            }
        });

        // In edit mode the card label is revealed and the number field is prefilled from the
        // mobile argument; otherwise neither view is changed here.
        if (isEdit)
        {
            tvLibelleCarte.setVisibility(View.VISIBLE);
            tvLibelleCarte.setText(libelle_carte);
            et_num_tel.setText(telephone);
        }
        btNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                ArrayList<EditText> error_fields = new ArrayList<EditText>();
                error_fields.add(et_num_tel);
                // When Utils.isformValid rejects the list, the handler returns before the length
                // check and before any dialog.
                if (!Utils.isformValid(error_fields))
                    return;
                // This local shadows the telephone field, which keeps the value from the
                // arguments.
                String telephone = et_num_tel.getText().toString();
                // The check counts characters of the raw text: 0701020304 passes, while the
                // 9-character 070102030 puts an error on the field and opens no dialog.
                if (telephone.length() != 10)
                {
                    et_num_tel.setError("Le numero de téléphone doit faire 10 chiffres");
                    return;
                }
                    //create the text input dialog
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Build the AlertDialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                View textInputLayout = li.inflate(R.layout.custom_dialog_conditions, null);
                alertDialogBuilder.setView(textInputLayout);
                final EditText userInput = (EditText) textInputLayout
                        .findViewById(R.id.edit1);
                alertDialogBuilder.setTitle("Confirmer");
                // Set up the buttons
                alertDialogBuilder.setPositiveButton("Confirmer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //appeller checknumber
                        final VerifNumberActivityFragment fragment = VerifNumberActivityFragment.this;
                        HashMap<String, String> parameters = new HashMap<>();
                        parameters.put("mobile", fragment.et_num_tel.getText().toString());
                        // Shown through the activity when attached, otherwise through the context.
                        // Both paths cast to MainActivity, so the host must be one, and when both
                        // are null nothing is shown.
                        if (getActivity() != null)
                            ((MainActivity)getActivity()).progressDialog.show();
                        else if (getContext() != null)
                            ((MainActivity)getContext()).progressDialog.show();
                        // The first request sends the number under the key mobile. Its reply must
                        // be JSON with an integer success and, when refused, a msg text.
                        Utils.api_call(getContext(), "https://api.example/v4-003/checknumber.php", 1, parameters, new Utils.ResponseCallback() {
                            @Override
                            public void OnSuccess(String result)
                            {
                                try
                                {
                                    Log.i("VerifNumberFragment","Result checkNumber : " + result);
                                    JSONObject json_result = new JSONObject(result);
                                    //appeller le service otp si checknumber ok
                                    if (json_result.getInt("success") == 1)
                                    {
                                        HashMap<String, String> parameters = new HashMap<>();
                                        // The OTP service takes the same number under the key
                                        // number, together with version set to new.
                                        parameters.put("number", fragment.et_num_tel.getText().toString());
                                        parameters.put("version", "new");
                                        Utils.api_call(getContext(), "https://otp.service.example/index.php/api/Otp/create/", 1, parameters, new Utils.ResponseCallback() {
                                            @Override
                                            public void OnSuccess(String result) {
                                                try {
                                                    Log.i("VerifNumberFragment","result otp: " + result);
                                                    JSONObject json_result = new JSONObject(result);
                                                    // A true status must come with pinId and message,
                                                    // which are passed on as strings; a false status
                                                    // shows the reply's message instead.
                                                    if (json_result.getBoolean("status"))
                                                    {
                                                        ConfirmCodeActivityFragment confirmCodeActivityFragment = new ConfirmCodeActivityFragment();
                                                        Bundle args = new Bundle();
                                                        // The confirm screen gets the dialling code, the
                                                        // picker's country code, the OTP pin id and message,
                                                        // the number, the card label and the edit flag.
                                                        args.putString("indicatif", indicatif);
                                                        args.putString("pays", ccpPays.getSelectedCountryNameCode());
                                                        args.putString("pinId", json_result.get("pinId").toString());
                                                        args.putString("message", json_result.get("message").toString());
                                                        args.putString("mobile", fragment.et_num_tel.getText().toString());
                                                        args.putString("libelle_carte", libelle_carte);
                                                        args.putBoolean("isEdit", isEdit);
                                                        // In edit mode this screen serves the card alias screen
                                                        args.putBoolean("alias", isEdit);
                                                        confirmCodeActivityFragment.setArguments(args);
                                                        // Swaps the confirm screen into target_container
                                                        // with the slide-in/slide-out animation, under the
                                                        // tag ConfirmCodeActivityFragment.
                                                        Utils.switchFragmentWithAnimation(R.id.target_container, confirmCodeActivityFragment, getActivity(),"ConfirmCodeActivityFragment", Utils.AnimationType.SLIDE_IN_SLIDE_OUT);
                                                        if (getActivity() != null)
                                                            ((MainActivity)getActivity()).progressDialog.dismiss();
                                                        else if (getContext() != null)
                                                            ((MainActivity)getContext()).progressDialog.dismiss();
                                                    }
                                                    else
                                                    {
                                                        Toast.makeText(getContext(), json_result.getString("message"),Toast.LENGTH_LONG).show();
                                                        if (getActivity() != null)
                                                            ((MainActivity)getActivity()).progressDialog.dismiss();
                                                        else if (getContext() != null)
                                                            ((MainActivity)getContext()).progressDialog.dismiss();
                                                    }
                                                }
                                                catch (JSONException e)
                                                {
                                                    // Reached when the OTP reply is not JSON or lacks a
                                                    // key it needs, for example no pinId when status is
                                                    // true.
                                                    Toast.makeText(getContext(), "Erreur de connexion" ,Toast.LENGTH_LONG).show();
                                                    e.printStackTrace();
                                                    if (getActivity() != null)
                                                        ((MainActivity)getActivity()).progressDialog.dismiss();
                                                    else if (getContext() != null)
                                                        ((MainActivity)getContext()).progressDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void OnError(String result) {
                                                //do nothing
                                            }
                                        });
                                        // This runs as soon as api_call returns for the OTP
                                        // request, not when its reply arrives. Dialog.dismiss on
                                        // an already dismissed dialog does nothing, so the later
                                        // dismiss calls in the OTP callbacks have no further
                                        // effect.
                                        if (getActivity() != null)
                                            ((MainActivity)getActivity()).progressDialog.dismiss();
                                        else if (getContext() != null)
                                            ((MainActivity)getContext()).progressDialog.dismiss();
                                    }
                                    else
                                    {
                                        if (getActivity() != null)
                                            ((MainActivity)getActivity()).progressDialog.dismiss();
                                        else if (getContext() != null)
                                            ((MainActivity)getContext()).progressDialog.dismiss();
                                        // The refusal text is read from msg, a different key from
                                        // the message key used by the OTP reply.
                                        Toast.makeText(getContext(), json_result.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                }
                                catch (JSONException e)
                                {
                                    // Reached when the checknumber reply is not JSON or lacks
                                    // success, or when success is not 1 and msg is missing.
                                    Toast.makeText(getContext(), "Erreur de connexion" ,Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                    if (getActivity() != null)
                                        ((MainActivity)getActivity()).progressDialog.dismiss();
                                    else if (getContext() != null)
                                        ((MainActivity)getContext()).progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void OnError(String result) {
                                // A failed checknumber request only closes the progress dialog,
                                // with no message to the user, who can press Next again.
                                if (getActivity() != null)
                                    ((MainActivity)getActivity()).progressDialog.dismiss();
                                else if (getContext() != null)
                                    ((MainActivity)getContext()).progressDialog.dismiss();
                            }
                        });
                    }
                });


                // The handler is empty because AlertDialog closes itself on any button press, so
                // the screen simply stays on the number form.
                alertDialogBuilder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {



                    }
                });

                // Show the AlertDialog
                alertDialogBuilder.create();
                // Builder.show creates and displays a dialog in a single step.
                alertDialogBuilder.show();


            }
        });

        final String[] CountryId = getResources().getStringArray(R.array.CountryCode);

        return view;
    }
}
