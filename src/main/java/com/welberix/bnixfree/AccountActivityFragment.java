/*
 * Shows the entry screen with login and registration buttons, and lets them lead further only once
 * the runtime permissions are granted. onAttach keeps the host activity in myContext. onCreateView
 * wires the buttons and the Back key, reads any stored mobile number, jumps to
 * LoginActivityFragment when one exists, and then calls demanderPermission. demanderPermission and
 * onRequestPermissionsResult both write isOk, which the click listener reads on each tap to choose
 * between navigating and closing the app.
 */
package com.welberix.bnixfree;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welberix.bnixfree.Util.Utils;

import pub.devrel.easypermissions.EasyPermissions;

public class AccountActivityFragment extends Fragment {

    /**
     * Set in onAttach to the host activity and used for toasts and finishAffinity, so it is only
     * valid after attachment.
     */
    public FragmentActivity myContext;
    /**
     * True only when all eight permissions are granted; while false, no button navigates anywhere.
     */
    public boolean isOk = false;

    /**
     * Stored number from the "UserConnexion" preferences, or the empty string when none is saved;
     * it is filled in onCreateView, before any click can arrive.
     */
    public String mobile;

    /**
     * One listener serves the login button and both registration buttons, and it branches on the
     * clicked view's id.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.login){
                if(!isOk){
                    Toast.makeText(myContext, "Acceptez les demandes d'autorisation pour accéder à l'application", Toast.LENGTH_SHORT).show();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, so a refused permission does not leave the user on this
                    // screen.
                    myContext.finishAffinity();
                }
                else {
                    if(mobile.equals("")){
                        Utils.switchFragmentWithAnimation(R.id.target_container, new LoginActivityFragment(), getActivity(), "LoginActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    }
                    else {
                        Utils.switchFragmentWithAnimation(R.id.target_container, new LoginActivityFragment(), getActivity(), "LoginActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    }
                }
            }
            else if(view.getId() == R.id.register || view.getId() == R.id.btInscrire){
                if(!isOk){
                    Toast.makeText(myContext, "Acceptez les demandes d'autorisation pour accéder à l'application", Toast.LENGTH_SHORT).show();
                    myContext.finishAffinity();
                }
                else {
                    Fragment fragment = new CoverActivityFragment();
                    Bundle args = new Bundle();
                    // The new fragment gets isEdit=false as its argument. The transaction is
                    // tagged "VerifNumberActivityFragment", so a lookup by tag must use that name,
                    // not the class name.
                    args.putBoolean("isEdit", false);
                    fragment.setArguments(args);
                    Utils.switchFragmentWithAnimation(R.id.target_container, fragment, getActivity(), "VerifNumberActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                }
            }
        }
    };
    /**
     * Consumes every key event that reaches the focused root view; only the release of Back
     * finishes the host activity.
     */
    public View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(event.getAction() == KeyEvent.ACTION_UP){
                switch (keyCode){
                    case KeyEvent.KEYCODE_BACK:
                        getActivity().finish();
                        break;
                }
            }
            // Returning true for both down and up events means the default Back handling never
            // runs, and any other key sent to the root is dropped.
            return true;
        }
    };

    @Override
    public void onAttach(Context context) {
        // Assumes the host is a FragmentActivity; any other context type throws ClassCastException
        // here.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_account, container, false);
        Button login = (Button) root.findViewById(R.id.login);
        Button register = (Button) root.findViewById(R.id.register);
        Button btInscrire = (Button) root.findViewById(R.id.btInscrire);
        login.setOnClickListener(mEventListener);
        register.setOnClickListener(mEventListener);
        btInscrire.setOnClickListener(mEventListener);

        // The root must be focusable in touch mode and hold focus, or mKeyListener receives no key
        // events.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(mKeyListener);

        mobile = getContext().getSharedPreferences("UserConnexion", Context.MODE_PRIVATE).getString("mobile", "");
        Log.i("AccountFrag", "mobile: "+mobile);

        // A saved number skips this screen by sliding in LoginActivityFragment at once. The rest
        // of onCreateView still runs, so the permission check happens too.
        if(!mobile.equals("")){
            Utils.switchFragmentWithAnimation(R.id.target_container, new LoginActivityFragment(), getActivity(), "LoginActivityFragment", Utils.AnimationType.SLIDE_DOWN);
        }

        // Clears the shared session data in Utils each time this view is built.
        Utils.user_data = null;
        Utils.active = "0";

        demanderPermission();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //Method d'accord de permission
    public void demanderPermission() {
        // isOk becomes true only if all eight checks pass. If even one permission is missing, the
        // whole list is requested again.
        if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            isOk = true;
            Toast.makeText(myContext, "Autorisation accordée", Toast.LENGTH_SHORT).show();
        } else {
            isOk = false;
            //Ici, on n'a pas eu la permission, demandez à l'utilisateur de l'accorder.
            String[] PERMISSIONS = {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

            // Code 1125 must match the check in onRequestPermissionsResult; the fragment's own
            // requestPermissions delivers the answer back to this fragment.
            requestPermissions(PERMISSIONS, 1125);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every requested permission must be granted for isOk. A refusal is not asked again here
        // (a refused request may come back at once, again and again); the next view asks again.
        if (requestCode == 1125) {
            // An empty grantResults, as when the request is cancelled, counts as a refusal.
            // Otherwise EasyPermissions rechecks the current grant state of every requested
            // permission instead of reading grantResults.
            if (grantResults.length > 0 && EasyPermissions.hasPermissions(requireContext(), permissions)) {
                isOk = true;
                Toast.makeText(myContext, "Autorisation accordée", Toast.LENGTH_SHORT).show();
            }
            else
            {
                isOk = false;
            }
        }
    }
}
