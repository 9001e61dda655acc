/*
 * Builds the account screen: it shows the signed-in user's name, number, round photo, app version,
 * account-status panel and support number, and sends taps on the menu rows to other fragments.
 * Every value is read from the static Utils.user_data record, so that record must be filled before
 * the view is created. One shared listener handles the row taps. The migration row starts a
 * two-request flow: the first request finds the number's operator, a dialog previews the prefixed
 * number, and the second request saves it. The saved number is then written back to memory and to
 * two preference files.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompteActivityFragment2 extends Fragment {
    /**
     * Photo address built from the client id in onCreateView; used for logging and for the image
     * load.
     */
    public String imUrl;
    public ImageView im_photo;
    public TextView tv_version, tv_numUser, tv_supportContact, tv_nomUser;
    public FragmentActivity myContext;

    /**
     * Number being migrated, shared by three steps: it is set from client_contact when the row is
     * tapped, gains a two-digit prefix in the lookup callback, and is the value sent and saved
     * when the user validates.
     */
    public String mobile;

    /**
     * Single listener for the menu rows; each case replaces the content of R.id.target_container
     * with a new fragment instance using the slide-down animation, and a view whose id has no case
     * does nothing.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_gerer_alias:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new AliasActivityFragment(), getActivity(), "AliasActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;
                case R.id.ll_gest_favoris:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new MesTicketsFragment(), getActivity(), "MesTicketsFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;
                case R.id.ln_modifier:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new EditUserActivityFragment(), getActivity(), "EditUserActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;
                case R.id.ll_modifMdp:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new ModifMdpFragment(), getActivity(), "ModifMdpFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;
                case R.id.ll_contacts:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new ContactActivityFragment(), getActivity(), "ContactActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.ll_codeParr:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new ParrainageFragment(), getActivity(), "EditUserActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.ll_fieuls:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new FieulsFragment(), getActivity(), "FieulsFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;
                case R.id.ll_migration_10:
                    // Trimmed so that spaces around the stored number do not count towards its
                    // length.
                    mobile = Utils.user_data.client_contact.trim();
                    // Only old 8-digit numbers need to be migrated to the 10-digit format
                    if (mobile.length() == 8) {
                        veriphoneNumber();
                    } else {
                        Toast.makeText(getContext(), "Votre numero est déja conforme !", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Asks the server for the operator of the current eight-digit number, then opens a dialog
     * showing the old number, the operator's prefix and the digits; validating asks a second
     * endpoint to store the ten-digit form. The Utils loader opened here is closed on every path
     * of the first callback, while the second request uses the activity's progressDialog instead.
     */
    private void veriphoneNumber() {
        try {
            // Re-read from the stored contact, so a value left prefixed by an earlier dialog is
            // not prefixed a second time.
            mobile = Utils.user_data.client_contact.trim();
            Map<String, String> params = new HashMap<String, String>();
            // Each value is URL-encoded as UTF-8; the checked exception this can throw falls to
            // the outer catch, which shows a generic toast.
            params.put("client_auth", URLEncoder.encode(Utils.client_auth.trim(), "UTF-8"));
            params.put("client_mobile", URLEncoder.encode(mobile, "UTF-8"));
            params.put("iso_code", URLEncoder.encode("CI", "UTF-8"));
            Log.i("param", "param: " + params.keySet());
            // The loader is created and then shown before the request, and each path of the
            // callback below ends with Utils.dismissLoader.
            Utils.loader(getActivity());
            Utils.showLoader();
            // The third argument is 1 here and for the migration request, and 0 for the support
            // request.
            Utils.api_call(getContext(), "https://airtime.api.example/ws_v2/Topup/CheickMobileOperators", 1, params, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("result", "result: " + result);
                        JSONObject user = new JSONObject(result);
                        // A true status means the operator was found, and its name field picks the
                        // prefix; any other status shows the server's msg text followed by a fixed
                        // retry message.
                        if (user.getBoolean("status")){
                            Utils.dismissLoader();
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                            // Inflated with no parent because setView hands the layout to the
                            // dialog, which supplies its own container.
                            View mView = getLayoutInflater().inflate(R.layout.dialog_migration_10, null);
                            TextView tv_old_num = (TextView) mView.findViewById(R.id.tv_old_num);
                            TextView tv_prefix_num = (TextView) mView.findViewById(R.id.tv_prefix_num);
                            TextView tv_new_num = (TextView) mView.findViewById(R.id.tv_new_num);
                            ImageView iv_close = (ImageView) mView.findViewById(R.id.iv_close);
                            Button bt_valider = (Button) mView.findViewById(R.id.bt_valider);
                            mBuilder.setView(mView);
                            AlertDialog dialog = mBuilder.create();
                            // Both fields show the unprefixed number; the prefix has its own
                            // TextView, so the new number reads as prefix plus the old digits.
                            tv_old_num.setText(mobile);
                            tv_new_num.setText(mobile);
                            // Prefix the number with the two-digit code of its operator
                            String operateur = user.getString("name");
                            // The name is matched in lower case as a substring, in this order, and
                            // the first keyword found decides. For example, a stored 12345678
                            // matching the first keyword becomes 0712345678, ten digits. If no
                            // keyword matches, mobile keeps eight digits and the prefix view keeps
                            // its layout text.
                            if (operateur.toLowerCase().contains("orange")){
                                mobile = "07"+mobile;
                                tv_prefix_num.setText("07 ");
                                tv_prefix_num.setTextColor(Color.parseColor("#f36f23"));
                            }else if (operateur.toLowerCase().contains("mtn")){
                                mobile = "05"+mobile;
                                tv_prefix_num.setText("05 ");
                                tv_prefix_num.setTextColor(Color.parseColor("#ffce0a"));
                            }else if (operateur.toLowerCase().contains("moov")){
                                mobile = "01"+mobile;
                                tv_prefix_num.setText("01 ");
                                tv_prefix_num.setTextColor(Color.parseColor("#c1d72f"));
                            }
                            // Closing only dismisses the dialog; the prefixed mobile stays in the
                            // field until the next tap reads the number again.
                            iv_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            // Validation posts the client id and the prefixed number. The dialog
                            // stays open until the server confirms, so a refusal or error leaves
                            // it showing for another try.
                            bt_valider.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("id_client", Utils.user_data.client_id);
                                    params.put("contact", mobile);
                                    // The activity is tried first and the context second, both
                                    // cast to MainActivity, which owns the progress dialog;
                                    // nothing is shown when both are null.
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.show();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.show();
                                    }
                                    Utils.api_call(getContext(), "https://internal.api.example/v4-003/migrer_vers_10.php", 1, params, new Utils.ResponseCallback() {
                                        @Override
                                        public void OnSuccess(String result) {
                                            try {
                                                Log.i("soldeFragment", "result rechargerCard: " + result);
                                                JSONObject user = new JSONObject(result);
                                                // This reply uses the key statut, while the lookup
                                                // and support replies use status.
                                                if (user.getBoolean("statut")) {
                                                    if (getActivity() != null) {
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    } else if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                    }
                                                    // The new number goes first into the in-memory
                                                    // record, then under the key mobile into both the
                                                    // User_data and UserConnexion preference files.
                                                    // commit writes synchronously, so both files are
                                                    // updated before the toast appears.
                                                    Utils.user_data.client_contact = mobile;
                                                    SharedPreferences User = ((MainActivity) getContext()).getSharedPreferences("User_data", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor user_Editor = User.edit();
                                                    user_Editor.putString("mobile", mobile);
                                                    user_Editor.commit();
                                                    SharedPreferences User_connexion = getContext().getSharedPreferences("UserConnexion", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor user_connexion = User_connexion.edit();
                                                    user_connexion.putString("mobile", mobile);
                                                    user_connexion.commit();
                                                    // Only a confirmed migration closes the dialog.
                                                    dialog.dismiss();
                                                    Toast.makeText(getContext(), user.getString("message"), Toast.LENGTH_LONG).show();
                                                } else {
                                                    if (getActivity() != null) {
                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                    } else if (getContext() != null) {
                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                    }
                                                    // A refusal keeps the dialog open and shows the
                                                    // server's message.
                                                    Toast.makeText(getContext(), user.getString("message"), Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                // A reply that is not valid JSON, or that lacks
                                                // statut or message, lands here; the progress dialog
                                                // is still closed so the screen is not left blocked.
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
                                        public void OnError(String error) {
                                            // A transport error closes the progress dialog without
                                            // a message and leaves the migration dialog open.
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).progressDialog.dismiss();
                                            } else if (getContext() != null) {
                                                ((MainActivity) getContext()).progressDialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            });
                            dialog.show();
                        }else{
                            // This reply carries its text under msg, unlike the message key read
                            // in the other replies.
                            Toast.makeText(getContext(), user.getString("msg"), Toast.LENGTH_LONG).show();
                            Toast.makeText(getContext(), "Erreur de lors de la mis à jour. veuillez recommencez svp", Toast.LENGTH_LONG).show();
                            Utils.dismissLoader();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(),"Erreur de lors de la mis à jour", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        Utils.dismissLoader();

                    }
                }
                @Override
                public void OnError(String error) {
                    // A failed lookup closes the loader and shows no dialog.
                    Utils.dismissLoader();
                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Catches encoding errors and anything thrown while building the request, such as a
            // null user record or a null client_auth.
            Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the support number, stores it in the static Utils.numero_support and then writes it
     * into tv_supportContact; onCreateView calls this on each view creation.
     */
    public void getSupport() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("", "");
            // Same host progress dialog as in the migration flow; every path of the callback below
            // dismisses it.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), "https://internal.api.example/v4-003/getsupport.php", 0, params, new Utils.ResponseCallback() {
                @Override
                public void OnError(String error) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }

                }

                @Override
                public void OnSuccess(String result) {

                    try {
                        Log.i("AccountActivityFragment", "result getSupport: " + result);
                        JSONObject user = new JSONObject(result);
                        // The number is read from the seuil_parametres field inside data; a false
                        // status shows the server's message instead.
                        if (user.getBoolean("status")) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }

                            JSONObject data = user.getJSONObject("data");
                            Utils.numero_support = data.getString("seuil_parametres");
                            tv_supportContact.setText("*Besoin d'aide ? Contactez-nous au " + Utils.numero_support);
                        } else {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            Toast.makeText(getContext(), user.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // A parse failure reports a connection error and still closes the progress
                        // dialog.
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
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onAttach(Context activity) {
        // Keeps the host as a FragmentActivity so the back button can pop the back stack; the cast
        // throws if the host is any other kind of Context.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Inflates the screen, binds the rows to the shared listener, fills the user fields, loads the
     * photo and version, starts the support request and chooses which status panels are visible.
     * Everything after the bindings sits in one try block, so a missing user field skips the
     * remaining steps and shows a short toast, but the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_compte_activity_fragment2, container, false);
        LinearLayout ll_gerer_alias = (LinearLayout) v.findViewById(R.id.ll_gerer_alias);
        LinearLayout ll_contacts = (LinearLayout) v.findViewById(R.id.ll_contacts);
        LinearLayout ll_agences = (LinearLayout) v.findViewById(R.id.ll_agences);
        LinearLayout ll_codeParr = (LinearLayout) v.findViewById(R.id.ll_codeParr);
        LinearLayout ll_gest_favoris = (LinearLayout) v.findViewById(R.id.ll_gest_favoris);
        LinearLayout ln_modifier = (LinearLayout) v.findViewById(R.id.ln_modifier);
        LinearLayout ll_modifMdp = (LinearLayout) v.findViewById(R.id.ll_modifMdp);
        LinearLayout ll_phcies = (LinearLayout) v.findViewById(R.id.ll_phcies);
        LinearLayout ll_fieuls = (LinearLayout) v.findViewById(R.id.ll_fieuls);
        LinearLayout ll_migration_10 = (LinearLayout) v.findViewById(R.id.ll_migration_10);
        LinearLayout ll_compte_verif = (LinearLayout) v.findViewById(R.id.ll_compte_verif);
        LinearLayout ll_compte_non_verif = (LinearLayout) v.findViewById(R.id.ll_compte_non_verif);
        LinearLayout ll_compte_error = (LinearLayout) v.findViewById(R.id.ll_compte_error);
        im_photo = (ImageView) v.findViewById(R.id.im_photo);
        tv_version = (TextView) v.findViewById(R.id.tv_version);
        tv_numUser = (TextView) v.findViewById(R.id.tv_numUser);
        tv_supportContact = (TextView) v.findViewById(R.id.tv_supportContact);
        tv_nomUser = (TextView) v.findViewById(R.id.tv_nomUser);
        // Taps on these views all go to mEventListener; the name and number text views have no
        // case there, so tapping them does nothing.
        ll_gerer_alias.setOnClickListener(mEventListener);
        ll_gest_favoris.setOnClickListener(mEventListener);
        ln_modifier.setOnClickListener(mEventListener);
        ll_modifMdp.setOnClickListener(mEventListener);
        ll_codeParr.setOnClickListener(mEventListener);
        ll_fieuls.setOnClickListener(mEventListener);
        ll_contacts.setOnClickListener(mEventListener);
        tv_nomUser.setOnClickListener(mEventListener);
        tv_numUser.setOnClickListener(mEventListener);
        ll_migration_10.setOnClickListener(mEventListener);
        try {
            tv_nomUser.setText(Utils.user_data.client_name+" "+Utils.user_data.client_prenom);
            tv_numUser.setText(Utils.user_data.client_contact);
            ImageButton ibBack = (ImageButton) v.findViewById(R.id.ibBack);
            ibBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                }
            });
            // The photo address is the client id followed by .jpg under a fixed folder.
            imUrl = "https://internal.api.example/clients_photo/" +Utils.user_data.client_id+".jpg";
            Log.i("CompteFragment2", "imUrl: " +imUrl);
            im_photo.setImageURI(Uri.parse(imUrl));
            // Picasso fetches the photo off the main thread and crops it to a circle with
            // Utils.CircleTransform; the null callback means load errors are not reported.
            RequestCreator picassoImage = Picasso.get().load(imUrl);
            // Both policies bypass the caches, so each view creation downloads the photo again and
            // shows a photo that was just changed.
            picassoImage.networkPolicy(NetworkPolicy.NO_CACHE);
            picassoImage.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            picassoImage.transform(new Utils.CircleTransform()).into(im_photo, null);
            // Stays empty if the package lookup fails, which leaves the version text blank.
            String versionName = "";
            try {
                versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            tv_version.setText(versionName);
            // Started after the text fields are filled; its callback writes tv_supportContact
            // later.
            getSupport();
            // client_etat picks a single panel: N shows ll_compte_non_verif, A shows
            // ll_compte_verif, and any other value shows ll_compte_error; a null value throws and
            // ends the try block.
            if (Utils.user_data.client_etat.equals("N")) {
                ll_compte_non_verif.setVisibility(View.VISIBLE);
            } else if (Utils.user_data.client_etat.equals("A")) {
                ll_compte_verif.setVisibility(View.VISIBLE);
            } else {
                ll_compte_error.setVisibility(View.VISIBLE);
            }
            // The migration row is only made visible when the stored number has exactly eight
            // characters.
            if (Utils.user_data.client_contact.length() == 8){
                ll_migration_10.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // One short toast covers any failure in the block above.
            Toast.makeText(getContext(), "Oups! une petite erreur survenue ", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return v;
    }



}
