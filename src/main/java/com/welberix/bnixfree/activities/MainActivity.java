/*
 * Host activity that puts one fragment into target_container and locks the session when the app
 * stays in the background. onCreate saves the Firebase push token, then picks the fragment: inbox
 * details when the intent asks for them, the dashboard when Utils.user_data holds a logged-in
 * user, otherwise the account fragment. onPause schedules LogOutTimerTask 20 seconds later when a
 * user is logged in and Utils.active is "1", and onResume cancels it, so only an absence longer
 * than that brings in the login fragment. onStop stops SoldeUpdateService and registers this
 * activity as the connectivity listener.
 */
package com.welberix.bnixfree.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welberix.bnixfree.AccountActivityFragment;
import com.welberix.bnixfree.DashboardParticulierActivityFragment;
import com.welberix.bnixfree.InboxDetailsActivityFragment;
import com.welberix.bnixfree.LoginActivityFragment;
import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.ConnectivityReceiver;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.services.SoldeUpdateService;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class MainActivity extends FragmentActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
    /**
     * Configured at the end of onCreate without being shown; other code reaches it through
     * getProgressDialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds a value only between an onPause that scheduled the logout task and the next onResume.
     */
    public Timer timer;


    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);



        setContentView(R.layout.activity_account);

        String fragmentDetailsInbox = getIntent().getStringExtra("fragmentDetailsInbox");
        // These extras describe the inbox item to display; frs_id falls back to 0 and the string
        // extras to null when they are absent.
        int frs_id= getIntent().getIntExtra("frs_id",0);
        String frs_name= getIntent().getStringExtra("frs_name");
        String service= getIntent().getStringExtra("service");
        String ss_service= getIntent().getStringExtra("ss_service");
        String lib_details=getIntent().getStringExtra("lib_details");
        String cout_details=getIntent().getStringExtra("cout_details");
        String date_achat= getIntent().getStringExtra("date_achat");
        String date_validite= getIntent().getStringExtra("date_validite");

        Utils.sortie = "";

        // Get token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // When the fetch fails, the error is logged and nothing is stored.
                        if (!task.isSuccessful()) {
                            Log.w("FCM Generated", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // The token goes to Freshchat for push delivery and is saved as
                        // tokenFirebaseDevice in the private Firebase preferences; apply() writes
                        // it asynchronously.
                        Freshchat.getInstance(MainActivity.this).setPushRegistrationToken(token);
                        SharedPreferences preferences = getSharedPreferences("Firebase", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("tokenFirebaseDevice", token);
                        editor.apply();
                        Timber.tag("FCM Generated").d(token);

                    }
                });

        // Inbox routing takes priority over login state; an extra with any other value leaves the
        // container empty.
        if(fragmentDetailsInbox!=null){
            if(fragmentDetailsInbox.equals("InboxDetailsActivityFragment")){
                Utils.switchFragmentWithAnimation(R.id.target_container, InboxDetailsActivityFragment.newInstance(frs_id,frs_name,service,ss_service,lib_details,cout_details,date_achat,date_validite),
                        this, "InboxDetailsActivityFragment", Utils.AnimationType.SLIDE_IN_SLIDE_OUT);
            }

        }
        else{
            if (Utils.user_data != null) { //user already logged in
                Utils.switchFragmentWithAnimation(R.id.target_container, new DashboardParticulierActivityFragment(),
                        this, "DashboardParticulierActivityFragment", Utils.AnimationType.SLIDE_RIGHT);

                // Both dialog buttons set Utils.notesms back to "0", so the dialog does not come
                // back on a later creation unless the value is set to "1" again;
                // setCancelable(false) forces the user to pick a button.
                if(Utils.notesms.equals("1")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("B.FREE").setMessage(Utils.smsRetrait).setCancelable(false).setPositiveButton("VALIDER",
                            new NotesValidateListener(this)).setNegativeButton("ANNULER", new NotesCancelListener());
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            } else { //user does not exist - show login page
                Utils.switchFragmentWithAnimation(R.id.target_container, new AccountActivityFragment(),
                        this, "AccountActivityFragment", Utils.AnimationType.SLIDE_LEFT);
            }
        }

        // Initialisation
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Chargement...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

    }


    @Override
    protected void onPause() {
        super.onPause();

        try {
            // The timer needs both a logged-in user and Utils.active equal to "1". An exception
            // here, such as a null Utils.active, is caught and reported with a toast.
            if (Utils.user_data != null && Utils.active.equals("1")) {

                // A new Timer is created on each pause. Because onResume cancels it, the task
                // fires only if the activity stays paused for the full 20000 ms.
                timer = new Timer();
                Log.i("logoutTimeTask", "Invoking logout timer");
                Log.i("logoutTimeTask","user_data ds le timer: "+Utils.user_data);
                LogOutTimerTask logoutTimeTask = new LogOutTimerTask();
                timer.schedule(logoutTimeTask, 20000); // 20 seconds
            } else {
                Log.i("logoutTimeTask", "Not Invoking logout timer");
                Log.i("logoutTimeTask","user_data hors du timer: "+Utils.user_data);
            }
        } catch (Exception e) {
            Log.i("logoutTimeTask", "logoutTimeTask Exception : " + e.getMessage());
            Toast.makeText(getApplicationContext(), "Erreur lors du verrouillage", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cancelling drops a pending logout task; if the task already ran, the login fragment
        // stays in place.
        if (timer != null) {
            timer.cancel();
            Log.i("Main", "cancel timer");
            timer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i("MainActivity", "onStop: ");

        //Stop Service
        stopService(new Intent(MainActivity.this, SoldeUpdateService.class));

        // register connection status listener
        ConnectivityReceiver.connectivityReceiverListener = this;
    }

    /**
     * Runs on the Timer's thread 20 seconds after onPause. By then the activity may have saved its
     * state, and a plain commit would throw IllegalStateException, so commitAllowingStateLoss is
     * used.
     */
    public class LogOutTimerTask extends TimerTask {
        @Override
        public void run() {
            try {

                Fragment loginFragment = new LoginActivityFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.target_container, loginFragment).commitAllowingStateLoss();

            } catch (Exception e) {
                Log.i("Exception LogOut", "Exception Found");
                e.printStackTrace();
            }
        }

    }
    /**
     * Left empty; onCreate fetches the token itself.
     */
    @Override
    public void onNewToken(@NonNull String s) {

    }
    /**
     * Connectivity changes trigger nothing here.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
    }
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }
}
