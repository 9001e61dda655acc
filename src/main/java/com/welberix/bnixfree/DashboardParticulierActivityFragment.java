/*
 * Runs the home dashboard for an individual client. It shows the stored balance and bonus, opens
 * any pending alert or advertising dialogs once, and loads the home background, the image slider
 * and the favourites list from the backend. Each button is sent to another screen through
 * Utils.switchFragmentWithAnimation. Most shared state sits in static Utils fields (user_data,
 * notifications, pub_carousel, sous_service, showPub) that other screens also read and write. A
 * background thread re-reads the balance from Utils.user_data every minute while
 * SoldeUpdateService is bound. onStart and onResume start these, while onPause, onStop, onDestroy,
 * onDetach and signout stop them, and mSoldeUpdateService records whether an unbind is still owed.
 */
package com.welberix.bnixfree;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.TextSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.Favoris;
import com.welberix.bnixfree.models.Notification;
import com.welberix.bnixfree.models.Sous_service;
import com.welberix.bnixfree.services.SoldeUpdateService;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fichier contenant le centre de toutes les fonctions et opérations du dashboard
 *
 */
public class DashboardParticulierActivityFragment extends Fragment implements  BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener{

    /**
     * Set by the first Back release and cleared by mRunnable two seconds later. While it is true,
     * a second Back release finishes the activity instead of showing the toast again.
     */
    public boolean doubleBackToExitPressedOnce; //Retour
    /**
     * Posts mRunnable with a delay so the double-back flag resets itself; mKeyListener also uses
     * it to cancel that reset.
     */
    public Handler mHandler;

    public LinearLayout ln_cpte, ln_invite, ln_scan, ln_scan_retrait, ln_code;
    public SliderLayout sliderLayout;
    /**
     * Final and assigned only in the constructor, so mKeyListener can post and remove this same
     * instance.
     */
    public final Runnable mRunnable;
    /**
     * Maps each slide title to its image link. It is rebuilt on every successful response from the
     * slider request. Because it is a HashMap, a repeated title keeps only its last link, and
     * slides follow hash order, not server order.
     */
    public HashMap<String, String> Hash_file_maps ;
    /**
     * Becomes true only in onServiceConnected and false again whenever the service is unbound.
     * Each teardown path checks it before calling unbindService, because unbinding a connection
     * that is not bound throws IllegalArgumentException. It also decides whether the refresh
     * thread recomputes soldeSep.
     */
    public boolean mSoldeUpdateService = false;
    /**
     * The current balance-refresh thread. startSoldeThread replaces it each time, so the old one
     * must be interrupted first or two loops would update the text.
     */
    public Thread thread;

    public ImageButton ib_help, ibInvite;

    public CarouselView carouselView;

    /**
     * Result of the most recent local favourites lookup; GetAndInsertFav overwrites it for every
     * favourite it checks.
     */
    public ArrayList<Favoris> listFavoris2 = new ArrayList<>();

    public ScrollView scrollView2;
    public TextView tvSolde,tv_bonus;
    /**
     * Formatted balance strings are kept in fields so the refresh thread can show the last value
     * again on ticks where it does not recompute soldeSep.
     */
    public String soldeSep, soldeSepbonus;


    /**
     * Fragments need a public no-argument constructor, because the framework recreates them by
     * reflection when restoring state. The runnable and Handler are built here so the back-key
     * listener can use them as soon as the view exists.
     */
    public DashboardParticulierActivityFragment() {

        super();

        mRunnable = new Runnable() {
            @Override
            public void run() {

                doubleBackToExitPressedOnce = false;

            }

        };

        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // mRunnable runs on that thread.
        mHandler = new Handler();

    }

    /***
     * Creation de la vue DashboardParticulier
     * @param inflater //LayoutInflater
     * @param container //ViewGroup
     * @param savedInstanceState //Bundle
     * @return //vue du fragment Dashboard
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_dashboard_particulier, container, false);

        // Implementation du composant de texte pour indiquer le solde du client
        tvSolde = (TextView) rootView.findViewById(R.id.tvSolde);
        tv_bonus = (TextView) rootView.findViewById(R.id.tv_bonus);
        //On vérifie d'abord si les informations de l'utilisateur est initiée
        if (Utils.user_data != null && Utils.user_data.client_solde != null) {
            //On fait une mise à jour en local du solde de l'utilisateur
            Utils.actu_solde = Utils.user_data.client_solde;
            // The bonus is copied and formatted without its own null check; only client_solde is
            // tested above. Both balances are shown as the formatted value followed by " XOF".
            Utils.actu_solde_bonus = Utils.user_data.client_solde_bonus;

            //On crée une variable soldeSep contenant le solde de l'utilisateur formaté avec séparateurs
            soldeSep = Utils.seperateur(Utils.user_data.client_solde);
            soldeSepbonus = Utils.seperateur(Utils.user_data.client_solde_bonus);
            //On l'affiche après dans le champ tvSolde
            tvSolde.setText(String.format("%s XOF", soldeSep));
            tv_bonus.setText(String.format("%s XOF", soldeSepbonus));
        }
        //Sinon on déconnecte l'utilisateur
        else
            signout();

        // Opens one dialog per entry of Utils.notifications, in list order, so the last one ends
        // up on top. Because showPub is cleared right after the loop, the dialogs appear only on
        // the first creation until other code sets the flag again.
        if(Utils.showPub)
        {
            for(Notification notif : Utils.notifications){
                // Only type "A" gets the alert layout with title and text. Any other type, not
                // just "P", takes the advertising branch, which shows only the image.
                if(notif.type_notif.equals("A")){ //notification de type alerte
                    //on créé une alerte contenant les informations
                    //on charge l'icone
                    String url = notif.image_notif;
                    String titre = notif.titre_notif;
                    String description = notif.texte_notif;


                    // Each notification gets its own builder and dialog, so closing one leaves the
                    // others open.
                    androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(getContext());

                    //on charge les textes
                    View linear = getLayoutInflater().inflate(R.layout.dialog_alerte, null);
                    ImageView icon = linear.findViewById(R.id.iv_image_alerte);
                    TextView tvTitre = linear.findViewById(R.id.tv_titre_alerte);
                    TextView tvDescription = linear.findViewById(R.id.tv_description_alerte);
                    ImageView btn = linear.findViewById(R.id.iv_close);

                    builder1.setView(linear);
                    // Glide loads the image asynchronously, so the dialog can appear before its
                    // image arrives.
                    Glide.with(getContext()).load(url).into(icon);
                    tvTitre.setText(titre);
                    tvDescription.setText(description);

                    // The dialog is created after setView and kept final so the close image's
                    // listener can dismiss this exact instance.
                    final androidx.appcompat.app.AlertDialog dialog= builder1.create();
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });



                    // With setCancelable not called, these dialogs can also be closed with Back or
                    // an outside tap, besides the close image.
                    dialog.show();
                }else { //notification de type P publicite
                    //on charge l'icone
                    String url = notif.image_notif;


                    androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(getContext());

                    //on charge les textes
                    View linear = getLayoutInflater().inflate(R.layout.dialog_pub, null);
                    ImageView icon = linear.findViewById(R.id.iv_image_pub);
                    ImageView loader = linear.findViewById(R.id.iv_image_load);
                    ImageView btn = linear.findViewById(R.id.iv_close);

                    // A spinning drawable (stroke 5, centre radius 30) is set in the loader view
                    // and shown while Glide fetches the advertising image.
                    CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(getContext());
                    circularProgressDrawable.setStrokeWidth(5f);
                    circularProgressDrawable.setCenterRadius(30f);
                    circularProgressDrawable.start();

                    loader.setImageDrawable(circularProgressDrawable);

                    builder1.setView(linear);
                    // The advertising image loads into icon while the loader view keeps spinning.
                    Glide.with(getContext()).load(url).into(icon);

                    final androidx.appcompat.app.AlertDialog dialog= builder1.create();
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });



                    dialog.show();
                }
            }
        }
        // Cleared even when the list was empty or showPub was already false.
        Utils.showPub = false;

        // Implementations des objets composants de représentation graphique

        Button btnRecharger = (Button) rootView.findViewById(R.id.btRecharger);

        // Bouton de déconnexion
        ImageButton btn_deconnexion = (ImageButton) rootView.findViewById(R.id.ib_sign_out);
        // Kept in fields rather than locals, although only the click listener below uses them in
        // this class.
        ln_cpte = (LinearLayout) rootView.findViewById(R.id.ln_cpte);
        ln_invite = (LinearLayout) rootView.findViewById(R.id.ln_invite);
        ln_scan = (LinearLayout) rootView.findViewById(R.id.ln_scan_payer);
        ln_scan_retrait = (LinearLayout) rootView.findViewById(R.id.ln_scan_retrait);
        ln_code = (LinearLayout) rootView.findViewById(R.id.ln_code);;
        sliderLayout = rootView.findViewById(R.id.slider);
        carouselView = (CarouselView) rootView.findViewById(R.id.carouselView);
        ib_help = (ImageButton) rootView.findViewById(R.id.ib_help);
        ibInvite = (ImageButton) rootView.findViewById(R.id.ibInvite);
        scrollView2 = (ScrollView) rootView.findViewById(R.id.scrollView2);

        //Gestionnaires d'evenements

        btnRecharger.setOnClickListener(mEventListener);
        btn_deconnexion.setOnClickListener(mEventListener);
        ln_cpte.setOnClickListener(mEventListener);
        ln_scan.setOnClickListener(mEventListener);
        ln_scan_retrait.setOnClickListener(mEventListener);
        ln_code.setOnClickListener(mEventListener);
        ln_invite.setOnClickListener(mEventListener);
        ib_help.setOnClickListener(mEventListener);
        // ib_help and ibInvite are the only ImageButtons wired here besides sign-out; ibInvite
        // opens the same screen as ln_invite.
        ibInvite.setOnClickListener(mEventListener);



        Button btn_transfert = (Button) rootView.findViewById(R.id.bt_transfert);
        Button btn_erecharge = (Button) rootView.findViewById(R.id.bt_erecharge);
        Button btn_assurance = (Button) rootView.findViewById(R.id.bt_assurance);
        Button btn_scolarite = (Button) rootView.findViewById(R.id.bt_scolarite);
        Button btn_finance = (Button) rootView.findViewById(R.id.bt_finance);
        Button btn_loyer = (Button) rootView.findViewById(R.id.bt_loyer);
        Button btn_don = (Button) rootView.findViewById(R.id.bt_don);
        Button btn_transport = (Button) rootView.findViewById(R.id.bt_transport);
        Button btn_taxe = (Button) rootView.findViewById(R.id.bt_taxe);

        btn_transfert.setOnClickListener(mEventListener);
        btn_erecharge.setOnClickListener(mEventListener);
        btn_assurance.setOnClickListener(mEventListener);
        btn_scolarite.setOnClickListener(mEventListener);
        btn_finance.setOnClickListener(mEventListener);
        btn_loyer.setOnClickListener(mEventListener);
        btn_don.setOnClickListener(mEventListener);
        btn_transport.setOnClickListener(mEventListener);
        btn_taxe.setOnClickListener(mEventListener);
        //Events pour le retour

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(mKeyListener);

        //Fond de l'accueil selon la réponse du serveur
        final ScrollView sl = scrollView2;
        // This request only chooses the home background; its result changes nothing else.
        HashMap<String, String> params6 = new HashMap<>();
        params6.put("", "");
        params6.put("", "");
        String APIURL = "https://backend.example/v4-003/get_moment.php";
        Utils.api_call(getContext(), APIURL, 0, params6, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                // The callback can arrive after the fragment has been detached, and getContext()
                // is then null, so the response is ignored.
                if (getContext() == null) return;
                try {
                    Log.i("affichecan", result);

                    JSONObject jObject = new JSONObject(result);
                    boolean status = jObject.getBoolean("status");
                    if (status) {
                        // A true status gives the terrain_home drawable. A false status or an
                        // unparsable body both give a plain white background.
                        sl.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.terrain_home));
                    } else {
                        sl.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    }
                } catch (JSONException e){
                    sl.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    e.printStackTrace();
                }

            }

            @Override
            public void OnError(String error) {
                // On a network error only MainActivity's progress dialog is dismissed; the
                // background keeps the layout's default.
                if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
            }
        });

        try {
            HashMap<String, String> params005 = new HashMap<>();
            params005.put("", "");
            params005.put("", "");

            String APIURL1 = "https://backend.example/v4-003/pub_get.php";

            Utils.api_call(getContext(), APIURL1, 0, params005, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {
                    // As with the background request, a late response after detachment is dropped
                    // before touching views.
                    if (getContext() == null) return;

                    try {

                        Log.i("Dashboard", "result pub: " + result);

                        JSONObject jsonObject = new JSONObject(result);
                        boolean status = jsonObject.getBoolean("status");
                        String data = "data";


                        if (status) {

                            // A fresh map is built for each successful response. Each element must
                            // carry both "title" and "link", or the JSONException ends the loop
                            // and slider() is not called.
                            Hash_file_maps = new HashMap<>();
                            JSONArray jsonArray = jsonObject.getJSONArray(data);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject object = jsonArray.getJSONObject(i);

                                Hash_file_maps.put(object.getString("title"), object.getString("link"));
                            }
                            // slider() runs only when status is true and every element parsed.
                            slider();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void OnError(String error) {

                }
            });

        }catch (Exception exp){
            // This catch covers only exceptions thrown while issuing the request; failures inside
            // the callbacks are handled there.
            Toast.makeText(getContext(), "Une erreur est survenue", Toast.LENGTH_LONG).show();
        }

        // Utils.pub_carousel is filled elsewhere. When it is null or empty, the carousel is left
        // as the layout sets it.
        ArrayList<Notification> list = Utils.pub_carousel;

        if (list != null) {
            int size = list.size();
            if (size > 0) {
                carouselView.setVisibility(getView().VISIBLE);
                // The page count is fixed from the list size now, and viewListener later reads
                // Utils.pub_carousel by position, so the list must not shrink while the carousel
                // is shown.
                carouselView.setPageCount(size);
                carouselView.setViewListener(viewListener);
                // Taps on carousel pages are received but trigger nothing.
                carouselView.setImageClickListener(new ImageClickListener() {
                    @Override
                    public void onClick(int position) {

                    }
                });
            }
        }


        Log.i("Dashboard", "user_data: " + Utils.user_data);

        try {
            // Both preference files get the client contact, or null when no user is loaded.
            // commit() writes synchronously, so the values are on disk before the next step.
            SharedPreferences pref = getContext().getSharedPreferences("User_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("mobile", (Utils.user_data != null) ? Utils.user_data.client_contact : null);
            editor.commit();

            SharedPreferences sharedPreferences = getContext().getSharedPreferences("UserConnexion", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor01 = sharedPreferences.edit();
            // Each time the dashboard is created, the "tentative" counter in UserConnexion is
            // reset to 0.
            editor01.putInt("tentative", 0);

            editor01.putString("mobile", (Utils.user_data != null) ? Utils.user_data.client_contact : null);
            editor01.commit();
        } catch (Exception e) {
            Toast.makeText(getContext(), "Oups! une petite erreur survenue ", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // Refreshes the displayed balances once a minute (60000 ms). An interrupt from onPause,
        // onStop, onDestroy, onDetach or signout lands in sleep as InterruptedException and ends
        // the loop. A finished Thread cannot be restarted, so onResume starts a new one.
        startSoldeThread();

        try{
            // Freshchat must be initialised with this config before getUser, setUser and the other
            // calls below.
            FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID","YOUR_FRESHCHAT_APP_KEY");
            freshchatConfig.setCameraCaptureEnabled(true);
            freshchatConfig.setGallerySelectionEnabled(true);
            Freshchat.getInstance(getContext()).init(freshchatConfig);

            FreshchatUser user = Freshchat.getInstance(getContext()).getUser();
            if (Utils.user_data != null) {
                user.setFirstName(Utils.user_data.client_name);
                user.setLastName(Utils.user_data.client_prenom);
                user.setEmail(Utils.user_data.client_email);
                // The phone is set as a fixed country prefix plus the stored contact number.
                user.setPhone("+225", Utils.user_data.client_contact);
            }else
                signout();

            Freshchat.getInstance(getContext()).setUser(user);
            // The client contact serves as the Freshchat external id; null is passed as the
            // restore id.
            Freshchat.getInstance(getContext()).identifyUser(Utils.user_data.client_contact, null);

            // When READ_CONTACTS is not granted, the request is made through the hosting activity
            // with request code 200. The call returns at once and the user's answer arrives
            // asynchronously.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS},200);
            }

            FirebaseMessaging firebaseInstance = FirebaseMessaging.getInstance();

            // The context is captured in a final local so the token callback, which can fire
            // later, does not depend on the fragment still being attached.
            final Context context = getContext();
            //Configuring the push token with FreshchatSDK once it is available
            firebaseInstance.getToken().addOnSuccessListener(deviceToken ->
                    Freshchat.getInstance(context).setPushRegistrationToken(deviceToken));
            //Configuration des notifications Freshchat (son activé)
            FreshchatNotificationConfig notificationConfig = new FreshchatNotificationConfig()
                    .setNotificationSoundEnabled(true);
            // Enables sound on Freshchat notifications; set after the user is identified.
            Freshchat.getInstance(getContext()).setNotificationConfig(notificationConfig);

            // Syncs server favourites into the local store; this runs only if every Freshchat step
            // above completed without throwing.
            GetAndInsertFav(Utils.user_data.client_id);

            // Utils.active is set to "1" only when the whole block succeeded; any exception skips
            // it and shows the toast.
            Utils.active = "1";
        }catch (Exception exp){
            Toast.makeText(getContext(), "Oups! une petite erreur survenue ", Toast.LENGTH_SHORT).show();
            exp.printStackTrace();
        }

        return rootView;
    }

    /**
     * Re-shows the main balance and restarts the refresh loop each time the fragment returns to
     * the foreground. The bonus text waits for the thread's first tick.
     */
    @Override
    public void onResume() {
        super.onResume();

        // With no logged-in user, nothing is refreshed and the thread and service are not
        // restarted.
        if (Utils.user_data == null)
            return;

        soldeSep = Utils.seperateur(Utils.user_data.client_solde);
        tvSolde.setText(String.format("%s XOF", soldeSep));

        // The previous thread, created in onCreateView or an earlier onResume, is interrupted
        // before a new one is started, so only one loop writes to the views.
        thread.interrupt();
        startSoldeThread();

        // The flag becomes true only once onServiceConnected has run, so this check sees only
        // bindings that have already connected.
        if (!mSoldeUpdateService) {
            Intent intent = new Intent(getContext(), SoldeUpdateService.class);
            getContext().startService(intent);
            getContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Creates and starts a new refresh thread and stores it in thread; callers must interrupt the
     * previous one before calling this.
     */
    private void startSoldeThread() {
        thread = new Thread(){
            @Override
            public void run() {
                try {
                    // An interrupt that arrives between sleeps is caught by this check at the next
                    // pass; one that arrives during the sleep throws InterruptedException, and the
                    // catch ends run().
                    while(!isInterrupted()) {
                        Thread.sleep(60000);
                        // View updates must happen on the main thread, so the work is posted
                        // through the activity; getActivity() is read on this background thread
                        // each tick.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // The if has no braces, so only the soldeSep recomputation depends
                                // on the service being bound. The lines after it run on every tick
                                // and reuse the last soldeSep when the service is not bound.
                                if(mSoldeUpdateService)
                                    soldeSep = Utils.seperateur(Utils.user_data.client_solde);
                                tvSolde.setText(String.format("%s XOF", soldeSep));
                                // Each tick copies both balances back into Utils.actu_solde and
                                // Utils.actu_solde_bonus, keeping them equal to Utils.user_data.
                                Utils.actu_solde = Utils.user_data.client_solde;
                                Utils.actu_solde_bonus = Utils.user_data.client_solde_bonus;
                                soldeSepbonus = Utils.seperateur(Utils.user_data.client_solde_bonus);
                                tv_bonus.setText(String.format("%s XOF", soldeSepbonus));
                            }
                        });
                    }
                } catch (InterruptedException e) {

                }
            }
        };

        thread.start();
    }

    @Override
    public void onAttach(Context context) {
        // The cast makes attaching to any context that is not a FragmentActivity throw
        // ClassCastException before super.onAttach runs.
        final FragmentActivity activity = (FragmentActivity) context;
        super.onAttach(context);
    }
    /**
     * The service is started as well as bound, so it keeps running after an unbind until
     * stopService is called. The slider's auto-cycle runs only between onStart and onStop.
     */
    public void onStart() {
        super.onStart();
        sliderLayout.startAutoCycle();
        Intent intent = new Intent(getContext(), SoldeUpdateService.class);
        getContext().startService(intent);
        getContext().bindService(intent, mServiceConnection,Context.BIND_AUTO_CREATE);
    }
    /**
     * Stops the slider first, then repeats the teardown done in onPause; that teardown runs only
     * if the flag is still set.
     */
    public void onStop() {
        sliderLayout.stopAutoCycle();

        super.onStop();

        thread.interrupt();

        // Unbind, clear the flag, then stop the service. Clearing the flag keeps later lifecycle
        // callbacks and signout from unbinding a second time.
        if(mSoldeUpdateService) {
            getContext().unbindService(mServiceConnection);
            mSoldeUpdateService= false;
            Intent intent = new Intent(getContext(),SoldeUpdateService.class );
            getContext().stopService(intent);
        }
    }

    /**
     * The refresh loop and the service are stopped as soon as the fragment leaves the foreground;
     * onResume starts them again.
     */
    public void onPause() {
        super.onPause();

        thread.interrupt();

        if(mSoldeUpdateService) {
            getContext().unbindService(mServiceConnection);
            mSoldeUpdateService= false;
            Intent intent = new Intent(getContext(),SoldeUpdateService.class );
            getContext().stopService(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only onDestroy and signout test thread for null before interrupting it.
        if(thread != null)
            thread.interrupt();

        if(mSoldeUpdateService) {
            getContext().unbindService(mServiceConnection);
            mSoldeUpdateService= false;
            Intent intent = new Intent(getContext(),SoldeUpdateService.class );
            getContext().stopService(intent);
        }
    }

    /**
     * Last teardown point. The try block keeps any exception thrown during this teardown from
     * leaving the lifecycle callback.
     */
    public void onDetach() {
        super.onDetach();

        try {
            thread.interrupt();

            if(mSoldeUpdateService) {
                getContext().unbindService(mServiceConnection);
                mSoldeUpdateService= false;
                Intent intent = new Intent(getContext(),SoldeUpdateService.class );
                getContext().stopService(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * evenements liés à l'interface
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id. Most cases replace R.id.target_container with a
            // new fragment instance using the SLIDE_DOWN animation.
            switch (v.getId()) {
                //Evenements Ecouteurs des boutons
                case R.id.btRecharger:

                    // The string passed with each fragment does not always match its class name;
                    // for example bt_finance and bt_scolarite both pass
                    // "ERechargeActivityFragment".
                    Utils.switchFragmentWithAnimation(R.id.target_container, new RechargementActivityFragment(), getActivity(), "VerifNumberActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.bt_assurance:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new AssuranceActivityFragment(), getActivity(), "AssuranceActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.bt_don:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new DevotionActivityFragment(), getActivity(), "DevotionActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.bt_erecharge:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new AirtimeActivityFragment(), getActivity(), "AirtimeActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.bt_finance:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new TelevisionActivityFragment(), getActivity(), "ERechargeActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.bt_loyer:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new LoyerActivityFragment(), getActivity(), "LoyerActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.bt_scolarite:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new ScolariteActivityFragment(), getActivity(), "ERechargeActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.bt_taxe:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new TaxeActivityFragment(), getActivity(), "TaxeActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.bt_transfert:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new TransfertActivityFragment(), getActivity(), "TransfertActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.bt_transport:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new TransportActivityFragment(), getActivity(), "TransportActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                // Signs out immediately, with no confirmation.
                case R.id.ib_sign_out:
                    signout();
                    break;

                case R.id.ln_cpte:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new CompteActivityFragment2(), getActivity(), "CompteActivityFragment2", Utils.AnimationType.SLIDE_DOWN);
                    break;

                // Opens the withdrawal mode chooser instead of switching screens directly.
                case R.id.ln_scan_retrait:
                    menu_retrait();
                    break;

                case R.id.ln_invite:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new ParrainageFragment(), getActivity(), "EditUserActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;
                case R.id.ibInvite:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new ParrainageFragment(), getActivity(), "EditUserActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                // Builds a support request dialog. Its send button posts a help-desk ticket
                // through gettNotification.
                case R.id.ib_help:
                    final FragmentActivity activity = getActivity();
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Not cancelable, so only the close image or the send button can dismiss it.
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_demd_info);
                    final EditText desc = (EditText) dialog.findViewById(R.id.et_msgDemd);
                    final Spinner spinnerTheme =(Spinner) dialog.findViewById(R.id.spinner_Theme);
                    final Spinner spinnerPriorite =(Spinner)dialog.findViewById(R.id.sp_priority);
                    final TextView subject = (TextView)dialog.findViewById(R.id.tv_subjet);
                    final TextView priority = (TextView)dialog.findViewById(R.id.tv_p);

                    Button btnEnvoyer = (Button) dialog.findViewById(R.id.btnEnvoyer);

                    spinnerTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                       @Override
                       public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                          // Choosing the "Type de pièce" entry leaves the subject text unchanged;
                          // any other choice copies its text into subject.
                          if("Type de pièce".equals(spinnerTheme.getSelectedItem()))
                          {
                          }
                          else
                          {
                              subject.setText(spinnerTheme.getSelectedItem().toString());
                              Log.i("Sujet", subject.getText().toString());
                          }
                       }

                       @Override
                       public void onNothingSelected(AdapterView<?> arg0) {

                       }

                    });

                    spinnerPriorite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                       @Override
                       public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                           // The priority spinner uses the same placeholder check as the theme
                           // spinner, this time writing into priority.
                           if("Type de pièce".equals(spinnerPriorite.getSelectedItem()))
                           {
                           }
                           else
                           {
                               priority.setText(spinnerPriorite.getSelectedItem().toString());
                               Log.i("Priority", priority.getText().toString());
                           }
                       }

                       @Override
                       public void onNothingSelected(AdapterView<?> arg0) {

                       }

                    });
                    btnEnvoyer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Maps the shown label to a number: "Faible" 1, "Moyenne" 2, "Elevée"
                            // 3, "Urgente" 4. Any other text keeps the default 0.
                            Integer pririitny=0;
                            if(priority.getText().toString().equals("Faible")){
                                pririitny = 1;
                            }
                            else if(priority.getText().toString().equals("Moyenne")){
                                pririitny = 2;
                            }
                            else if(priority.getText().toString().equals("Elevée")){
                                pririitny = 3;
                            }else if(priority.getText().toString().equals("Urgente")){
                                pririitny = 4;
                            }

                            // The second argument carries the chosen subject text and the third
                            // the client email; gettNotification sends them as "subject" and
                            // "email". Utils.user_data must be non-null here.
                            gettNotification(desc.getText().toString(),subject.getText().toString(),Utils.user_data.client_email,pririitny);
                            // The dialog closes at once; the outcome appears later as a success
                            // dialog or a toast.
                            dialog.dismiss();
                        }
                    });

                    ImageView btnCnanel = (ImageView) dialog.findViewById(R.id.btn_cnl);
                    btnCnanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    };

    /*Création du gestion sur les evenements du clavier (appuie sur les boutons matériels/fixes sur le téléphone
     */
    public View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Only ACTION_UP is checked, so each physical Back press is counted once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (doubleBackToExitPressedOnce) {

                        if (mHandler != null) {
                            // Removing the pending reset keeps mRunnable from running after the
                            // activity has been finished.
                            mHandler.removeCallbacks(mRunnable);
                        }
                        getActivity().finish();

                    } else {

                        doubleBackToExitPressedOnce = true;

                        Toast.makeText(getActivity(), "Appuyez une seconde fois pour quitter", Toast.LENGTH_SHORT).show();

                        // The second press must come within 2000 ms; after that mRunnable clears
                        // the flag and the toast shows again.
                        mHandler.postDelayed(mRunnable, 2000);

                    }
                }
            }

            // Returns true for every key event, so no key event that reaches the root view is
            // passed on, including Back presses that do not finish the activity.
            return true;
        }
    };

    /**
     * Deconnecte l'utilisateur de la session
     */
    public void signout(){

        //on utilise le loader mis en place par le MainActiviy pour éviter de refaire le code
        if(getActivity()!= null) {
            ((MainActivity) getActivity()).progressDialog.show();
        }else{
            // Falls back to treating the context as MainActivity when getActivity() is null; both
            // paths assume the host is MainActivity.
            if(getContext()!= null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
        }


        // The application context is used to obtain WifiManager. The IP from the current Wi-Fi
        // connection is turned into dotted text for the trace record.
        WifiManager wifiMgr = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiMgr.getConnectionInfo();

        int ipAddress = connectionInfo.getIpAddress();
        String ipString = Formatter.formatIpAddress(ipAddress);

        // A sign-out trace is sent only when a user is loaded. The params capture client_id now,
        // so clearing user_data below does not affect the request.
        if(Utils.user_data!= null) {

            HashMap<String, String> params01 = new HashMap<>();
            params01.put("trace_action", "Client Déconnecté");
            params01.put("user_id", Utils.user_data.client_id);
            params01.put("trace_adresse_ip", ipString);
            params01.put("trace_complement", "RAS");

            String APIURL = "https://backend.example/v4-003/ecrire_trace.php";

            // Both callbacks only dismiss the progress dialog; the sign-out continues the same way
            // whether or not the trace is stored.
            Utils.api_call(getContext(), APIURL, 1, params01, new Utils.ResponseCallback() {
                @Override
                public void OnSuccess(String result) {

                    if(getActivity()!= null && ((MainActivity) getActivity()).progressDialog != null ) {
                        //et on ferme le loader
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    }
                }
                @Override
                public void OnError(String error) {
                    if(getActivity()!= null && ((MainActivity) getActivity()).progressDialog != null ) {
                        //et on ferme le loader
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else {
                            if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    }
                }
            });
        }

        // Cleared before the trace response arrives, so every other reader of Utils.user_data sees
        // no user from this point on.
        Utils.user_data = null;


        if(thread != null)
            thread.interrupt();

        // The same guarded unbind-and-stop sequence as in the lifecycle callbacks, so the service
        // is not left bound after sign-out.
        if(mSoldeUpdateService) {
            getContext().unbindService(mServiceConnection);
            mSoldeUpdateService= false;
            Intent intent = new Intent(getContext(),SoldeUpdateService.class );
            getContext().stopService(intent);
        }

        //on utilise le loader mis en place par le MainActiviy pour éviter de refaire le code
        if(getActivity()!= null && ((MainActivity) getActivity()).progressDialog != null ) {
            //et on ferme le loader
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.dismiss();
            } else {
                if (getContext() != null) {
                    ((MainActivity) getContext()).progressDialog.dismiss();
                }
            }
        }

        // popBackStack is asynchronous and leaves the dashboard by returning to the previous
        // back-stack entry.
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    /***
     * Menu pour le retrait
     */
    public void menu_retrait(){

        // The choice is made by comparing options[item] with these same literals below, so
        // renaming a label means changing its comparison too.
        final CharSequence[] options = { "Retrait sans carte", "Depuis la caisse", "Annuler" };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Mode de retrait");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Retrait sans carte")) //retrait sans carte avec le sercice retrait gab
                {
                    //on utilise le loader mis en place par le MainActiviy pour éviter de refaire le code
                    if(getActivity()!= null)
                        ((MainActivity) getActivity()).progressDialog.show();
                    else
                    if(getContext()!= null)
                        ((MainActivity) getContext()).progressDialog.show();


                    HashMap<String, String> params3 = new HashMap<>();

                    // The sub-services request is built from a fixed service id and the user's
                    // country; Utils.user_data must be non-null when this option is chosen.
                    String APIURL = "https://backend.example/v4-003/sous_services.php?service_id=16&pays="+Utils.user_data.id_pays;

                    Utils.api_call(getContext(), APIURL, 0, params3, new Utils.ResponseCallback()
                    {

                        @Override
                        public void OnSuccess(String result) {

                            try {
                                JSONObject jObject = new JSONObject(result);

                                Log.i("Retrait", "result retrait: "+result);

                                // Here the server signals success with an integer "success" field
                                // equal to 1, not the boolean "status" used by the other requests.
                                int success = jObject.getInt("success");

                                if (success == 1) {

                                    String sous_service_data = "data";

                                    JSONArray jsonArray = jObject.getJSONArray(sous_service_data);

                                    Sous_service sous_service;
                                    // Reset before the scan so a match left over from an earlier
                                    // request cannot open the withdrawal screen.
                                    Utils.sous_service = null;

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject object = jsonArray.getJSONObject(i);

                                        sous_service = new Sous_service(object);

                                        // Only the first sub-service with id "105" is kept; the
                                        // loop stops there.
                                        if(sous_service.Id_sous_service.equals("105")) //id retrait gab est 105
                                        {
                                            Utils.sous_service = sous_service;
                                            break;
                                        }
                                    }

                                    // With no matching sub-service, the loader is dismissed and
                                    // nothing else happens; the user gets no message.
                                    if(Utils.sous_service != null)
                                        Utils.switchFragmentWithAnimation(R.id.target_container, new RetraitGabFragment(), getActivity(), "RetraitGabFragment", Utils.AnimationType.SLIDE_DOWN);

                                    //on utilise le loader mis en place par le MainActiviy pour éviter de refaire le code
                                    if(getActivity()!= null)
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    else
                                    if(getContext()!= null)
                                        ((MainActivity) getContext()).progressDialog.dismiss();

                                } else {
                                    Toast.makeText(getContext(), "Une erreur s'est produite lors du chargement, veuillez réessayer svp!", Toast.LENGTH_LONG).show();
                                    //on utilise le loader mis en place par le MainActiviy pour éviter de refaire le code
                                    if(getActivity()!= null)
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    else
                                    if(getContext()!= null)
                                        ((MainActivity) getContext()).progressDialog.dismiss();

                                }
                            } catch (JSONException e) {
                                Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                                //on utilise le loader mis en place par le MainActiviy pour éviter de refaire le code
                                if(getActivity()!= null)
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                else
                                if(getContext()!= null)
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void OnError(String error) {
                            if(getActivity()!= null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else
                            if(getContext()!= null)
                                ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    });

                }
                else if (options[item].equals("Depuis la caisse")) //retrait depuis la caisse
                {
                    // Cashier withdrawal needs no request and opens RetraitCaisseFragment
                    // directly.
                    Utils.switchFragmentWithAnimation(R.id.target_container, new RetraitCaisseFragment(), getActivity(), "ScanActivityFragment", Utils.AnimationType.SLIDE_DOWN);

                }
                else if (options[item].equals("Annuler")) {
                    // Cancel only closes the chooser.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Called by the carousel for each position from 0 up to the page count set in onCreateView.
     * Each call inflates a new page and fills it from the matching Utils.pub_carousel entry.
     */
    public ViewListener viewListener = new ViewListener() {
        @Override
        public View setViewForPosition(final int position) {
            View customView = getLayoutInflater().inflate(R.layout.template_carousel_haut, null);
            // set view attributes here

            Notification notification = Utils.pub_carousel.get(position);

            ImageView icon = customView.findViewById(R.id.iv_image);

            TextView titre = customView.findViewById(R.id.tv_titre);
            TextView description = customView.findViewById(R.id.tv_description);

            // The image loads asynchronously into the page; title and text are set right away.
            Glide.with(getContext()).load(notification.image_notif).into(icon);
            titre.setText(notification.titre_notif);
            description.setText(notification.texte_notif);

            return customView;
        }
    };

    /**
     * Sends a support ticket as JSON. Parameter auth is written as "subject" and parameter subject
     * as "email", matching the caller's order of subject text then email.
     */
    private void gettNotification(String message,String auth,String subject,Integer priority){

        JSONObject jsonObject = new JSONObject();


        try {
            jsonObject.put("description", message);
            jsonObject.put("subject", auth);
            jsonObject.put("email",  subject);
            jsonObject.put("priority", priority);
            // Every ticket is sent with a fixed status of 2.
            jsonObject.put("status", 2);

        } catch (JSONException e) {
            // A JSONException here is only printed; the request is still sent with whatever fields
            // were set.
            e.printStackTrace();
        }
        Log.i("description", "description: " + message);
        Log.i("subject", "subject :" + auth);
        Log.i("Priority", "priority: " + priority);

        // The Utils loader is created for this activity and shown until the callback dismisses it.
        Utils.loader(getActivity());
        Utils.showLoader();

        String APIURL = "https://helpdesk.example/api/v2/tickets";
        Utils.api_fresdeskJson(getActivity(), APIURL, 1, jsonObject, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {

                try{


                    JSONObject jObject = new JSONObject(result);
                    // A response without "priority" throws JSONException, which leads to the error
                    // toast instead of the success dialog.
                    String priorityy= jObject.getString("priority");
                    Log.i("ticket crée",jObject.getString("priority"));
                    Utils.dismissLoader();
                    // The success dialog cannot be closed with Back or an outside tap; only its OK
                    // button, which closes the dialog by default, closes it.
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setTitle("Succès");
                    builder.setMessage("Demande envoyée avec succès");
                    //sortie du dialogue
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            //on autorise la sortie du dialogue et on ferme
                            builder.setCancelable(true);

                        }
                    });

                    final androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                }  catch (JSONException e) {
                    Toast.makeText(getContext(), "Erreur lors de la connexion", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    Utils.dismissLoader();

                }
            }

            @Override
            public void OnError(String error) {
                // On a network error the loader is dismissed with no message to the user.
                Utils.dismissLoader();
            }
        });
    }

    /**
     * Tracks the binding to SoldeUpdateService through mSoldeUpdateService; the binder is only
     * cast, and its methods are not called here.
     */
    public ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to the service, cast the IBinder
            SoldeUpdateService.MyBinder binder = (SoldeUpdateService.MyBinder) service;

            // Set asynchronously once binding completes; until then the teardown paths and the
            // refresh thread treat the service as unbound.
            mSoldeUpdateService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The system calls this only when a bound service's connection is lost unexpectedly,
            // not after unbindService, which is why the teardown paths clear the flag themselves.
            mSoldeUpdateService= false;
        }
    };

    /**
     * slider() registers this fragment for page changes, but all three callbacks take no action.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled() {

    }

    @Override
    public void onPageScrollStateChanged() {

    }

    /**
     * Adds one text slide per entry of Hash_file_maps, then sets the slider's transition,
     * indicator, description animation and duration. Each call adds slides without removing
     * earlier ones.
     */
    public void slider() {

        // Slides follow the HashMap's key order; the title is the caption and its mapped link is
        // the image.
        for (String name : Hash_file_maps.keySet()) {

            TextSliderView textSliderView = new TextSliderView(getContext());

            textSliderView
                    // initialize a SliderLayout
                    .description(name)
                .image(Hash_file_maps.get(name))
                .setOnSliderClickListener(this)
                .progressBarVisible(true)
            ;


            //add your extra information
            textSliderView.bundle(new Bundle());
            // The title is also stored under "extra" in each slide's bundle, so a click handler
            // can tell which slide was tapped.
            textSliderView.getBundle()
                    .putString("extra", name);

            sliderLayout.addSlider(textSliderView);

        }

        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // The slider duration is set to 3000 ms.
        sliderLayout.setDuration(3000);
        sliderLayout.addOnPageChangeListener(this);

    }

    /**
     * Fetches the client's favourites from the server and copies each one into the local store if
     * it is not already there. MainActivity's progress dialog is shown until a callback ends.
     */
    public void GetAndInsertFav(String id_client){

        try {
            HashMap<String, String> params2 = new HashMap<>();

            // id_client is the only request field; the caller passes Utils.user_data.client_id.
            params2.put("id_client", id_client);

            Log.i("DashboardFragment", "param: " + params2);

            //on utilise le loader mis en place par le MainActiviy pour éviter de refaire le code
            if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.show();
            else if (getContext() != null) ((MainActivity) getContext()).progressDialog.show();

            String APIURL = "https://backend.example/v4-003/fav_get.php";

            Utils.api_call(getContext(), APIURL, 1, params2, new Utils.ResponseCallback() {

                @Override
                public void OnSuccess(String result) {

                    try {

                        Log.i("DashboardFragment", "resultset get Favoris infos: " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        boolean status = jsonObject.getBoolean("status");

                        // A false status means no favourites to sync; the loader is dismissed and
                        // the local store is left unchanged.
                        if (status) {
                            String data = "data";

                            JSONArray jsonArray = jsonObject.getJSONArray(data);

                            JSONObject object;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                object = jsonArray.getJSONObject(i);

                                // Each element must carry "num_favoris", "ss_favoris" and
                                // "nom_favoris"; if one is missing the loop stops and later
                                // favourites are not synced.
                                String numfav = object.getString("num_favoris");
                                String ssfav = object.getString("ss_favoris");
                                String nom_fav = object.getString("nom_favoris");

                                // Replaced for every favourite, so after the loop it holds the
                                // local lookup for the last one only. A favourite already on
                                // the phone is not inserted again.
                                listFavoris2 = new Favoris(getContext()).getFavorisByParam2(Utils.user_data.client_id, ssfav, numfav);
                                Log.i("DashboardFragment", "listfavorisSS: " + listFavoris2.toString());

                                // An empty lookup means this client, sub-service and number pair
                                // is new, so it is written to the local store. Running the sync
                                // again therefore adds no duplicates.
                                if (listFavoris2.size() == 0) {
                                    Log.i("DashboardFragment", "Insertion des favoris ds dans la BD locale");
                                    Utils.setFavorisLocal(getContext(), ssfav, nom_fav, numfav, Utils.user_data.client_id);
                                } else {
                                    Log.i("DashboardFragment", "Pas de nouveaux elements");
                                }

                            }
                            if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();

                        } else {
                            if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // Reached when the body is not valid JSON or an expected field is missing;
                        // favourites handled before the error are kept.
                        Log.i("DashboardFragment", "Pas de favoris");
                        e.printStackTrace();

                            if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnError(String error) {

                    // A network error only dismisses the loader; local favourites stay as they
                    // were.
                    if (getActivity() != null) ((MainActivity) getActivity()).progressDialog.dismiss();
                    else if (getContext() != null) ((MainActivity) getContext()).progressDialog.dismiss();
                }
            });

        }catch (Exception exp){
        }

    }

}
