/*
 * Holds the app's shared static state and helpers. Every HTTP entry point ends in the Map-based
 * api_call or in api_fresdeskJson. Both pass the URL through target(), use one lazily built Volley
 * queue, allow 30 seconds with no retry, and deliver results on the main thread. Every fragment
 * switch builds its transaction in transaction(), which picks the four animations from
 * AnimationType. The waiting dialog is a single static instance: showLoader and dismissLoader do
 * nothing until loader() has run.
 */
package com.welberix.bnixfree.Util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Transformation;
import com.welberix.bnixfree.R;
import com.welberix.bnixfree.models.Carte_banque;
import com.welberix.bnixfree.models.Compte;
import com.welberix.bnixfree.models.ContactVO;
import com.welberix.bnixfree.models.Favoris;
import com.welberix.bnixfree.models.InfosInscription;
import com.welberix.bnixfree.models.Notification;
import com.welberix.bnixfree.models.Reseau;
import com.welberix.bnixfree.models.Sous_service;
import com.welberix.bnixfree.models.Titre;
import com.welberix.bnixfree.models.User_data;
import com.welberix.bnixfree.models.Ville;
import com.welberix.bnixfree.models.VisaParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Session state shared by the screens, the HTTP calls to the servers, fragment switching and the
 * small helpers the screens share.
 */
public final class Utils {

    // Session: the signed-in client and what the screens hand on to each other.
    public static User_data user_data;
    /**
     * Fields with no initializer stay null until some screen sets them, and nothing in this class
     * clears them. The initialized objects and lists below can be read without a null check, and
     * all screens share the same mutable instances.
     */
    public static String actu_solde;
    public static String actu_solde_bonus;
    public static Sous_service sous_service;
    public static InfosInscription infosInsriptions = new InfosInscription();
    public static Reseau reseau = new Reseau();
    public static Carte_banque carte;
    public static VisaParams visaParams;
    public static Ville villeD;
    public static Ville villeA;
    public static String idVilleD;
    public static String idVilleA;
    public static ArrayList<ContactVO> contactVOList = new ArrayList<>();
    public static ArrayList<Compte> compteBNIS = new ArrayList<>();
    public static ArrayList<Titre> titres = new ArrayList<>();
    public static ArrayList<Notification> notifications = new ArrayList<>();
    public static ArrayList<Notification> pub_carousel = new ArrayList<>();
    public static Bitmap temp_bitmap;
    /** "1" arms MainActivity's lock timer on pause; screens that hand over to the camera set "0". */
    public static String active = "0";
    /** "1" makes MainActivity show the note prompt with smsRetrait. */
    public static String notesms = "0";
    public static String smsRetrait = "";
    /** The dashboard shows the server's popups once per sign-in. */
    public static boolean showPub = true;
    public static String sortie = "";
    /** The page FavorisFragment goes back to; "normal" means none. */
    public static String pageFav = "normal";
    public static String numero_support = "";
    public static String client_auth = "";
    public static String airtime_token;
    public static String CnamToken;
    public static String lastdigits;
    public static String custumerId;
    public static String pan;
    public static String pin;
    public static String mpin;
    public static String infosRecever;
    /**
     * Private, unlike the rest of the session, so the password is read and written only through
     * getUser_mdp and setUser_mdp.
     */
    private static String user_mdp;

    // Servers and codes.
    public static final String server_url = "https://backend.example/";
    /**
     * Full addresses such as this one still pass through target() inside api_call, so the server
     * property can redirect them.
     */
    public static final String verifPaie = "https://backend.example/v4-003/verif_paie.php";
    /** The code typed by the user is appended. */
    public static final String checkOtp = "https://backend.example/v4-003/check_otp.php?code=";
    public static final String urlEmirates = "https://emirates.example/";
    public static final String Recharge = "recharge";
    public static final String Transfert_Bq = "transfert_bq";
    public static final int REQUEST_WEBVIEW_CODE = 1001;
    /** AES key and IV shared with the Visa gateway for the card numbers it is sent. */
    public static final String encryptionKey = "b2k7Vx9QmT4sLp8e";
    public static final String iv = "Zr5wN1cF8hJ3uY6a";

    /**
     * The one setting that points every request at another server: when the system property
     * bnixfree.server holds a base such as http://127.0.0.1:8080, it replaces the scheme, host
     * and port of each URL, keeping path and query. Without it the URLs are used as written.
     */
    public static final String SERVER_PROPERTY = "bnixfree.server";

    /**
     * Built on first use from the application context, so it outlives any activity that asked for
     * it; every request shares it.
     */
    private static RequestQueue requestQueue;
    /**
     * At most one waiting dialog is held at a time; loader() dismisses the old one before
     * replacing it.
     */
    private static Dialog loaderDialog;

    private Utils() {
    }

    /**
     * api_call catches a JSONException thrown from OnSuccess and only logs it, so a screen's parse
     * failure never reaches OnError.
     */
    public interface ResponseCallback {
        void OnSuccess(String response) throws JSONException;

        void OnError(String error);
    }

    /**
     * SLIDE_LEFT is the default case in transaction(). SLIDE_IN_SLIDE_OUT and ROTATE_OPPOSITE keep
     * its forward animations and change only the pop pair to fades.
     */
    public enum AnimationType {
        SLIDE_LEFT, SLIDE_RIGHT, SLIDE_DOWN, SLIDE_IN_SLIDE_OUT, ROTATE_OPPOSITE
    }

    // ---------------------------------------------------------------- HTTP

    public static String target(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.isEmpty()) return url;
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", server.replaceAll("/+$", ""));
    }

    private static RequestQueue queue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Sends the request with Volley: method 0 is a GET (the params, if any, go into the query),
     * 1 a POST with the params as a form. The body reaches OnSuccess, a failure OnError, both on
     * the main thread.
     */
    public static void api_call(Context context, String url, int method, Map<String, String> params, final ResponseCallback callback) {
        // A null map becomes an empty one. Otherwise the caller's own map is kept and read again
        // when Volley builds the POST body, so it must not be changed after this call.
        final Map<String, String> form = params == null ? new HashMap<String, String>() : params;
        String address = target(url);
        // Only a GET with params gets them in the query, added with ? or & depending on whether
        // the URL already has a ?. A POST leaves the URL alone and sends the params through
        // getParams.
        if (method == Request.Method.GET && !form.isEmpty()) {
            address += (address.contains("?") ? "&" : "?") + query(form);
        }
        StringRequest request = new StringRequest(method, address, response -> {
            try {
                callback.OnSuccess(response);
            } catch (JSONException e) {
                // The log names the URL as passed in, not the rewritten address.
                Log.e("Utils", "api_call: " + url, e);
            }
        }, error -> callback.OnError(String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() {
                // Null values are sent as empty strings because Volley's form encoding cannot take
                // a null value. Volley writes no body for a GET, so this matters only for a POST.
                Map<String, String> clean = new HashMap<>();
                for (Map.Entry<String, String> e : form.entrySet()) {
                    clean.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
                return clean;
            }
        };
        // A payment must not be sent twice because an answer was slow.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        queue(context).add(request);
    }

    /** The same request, with the body handed over as JSON: null when it fails or isn't JSON. */
    public static void api_call(Context context, String url, int method, HashMap<String, String> params, final VolleyCallback callback) {
        // A network error, a body that is not a JSON object (a JSON array included) and a parse
        // failure all arrive as onSuccess(null). Callers cannot tell these cases apart and must
        // check for null.
        api_call(context, url, method, params, new ResponseCallback() {
            @Override
            public void OnSuccess(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    json = null;
                }
                callback.onSuccess(json);
            }

            @Override
            public void OnError(String error) {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * api_callSolde and api_call_utb add nothing of their own: same URL rewriting, timeout and
     * single attempt as api_call.
     */
    public static void api_callSolde(Context context, String url, int method, Map<String, String> params, ResponseCallback callback) {
        api_call(context, url, method, params, callback);
    }

    public static void api_call_utb(Context context, String url, int method, Map<String, String> params, ResponseCallback callback) {
        api_call(context, url, method, params, callback);
    }

    /** Asks the URL read from a QR code for what it stands for. */
    public static void api_call_qr(Context context, String url, HashMap<String, String> params, ResponseCallback callback) {
        // Always a GET. The URL read from the QR code also goes through target(), so with the
        // property set even its host is replaced.
        api_call(context, url, Request.Method.GET, params, callback);
    }

    /** Sends a JSON body (the helpdesk's ticket API) and hands the JSON answer to OnSuccess. */
    public static void api_fresdeskJson(Activity activity, String url, int method, JSONObject body, final ResponseCallback callback) {
        // A null body sends no content. A reply that is not a JSON object fails parsing inside
        // Volley and arrives at OnError. A valid reply is reserialized by toString, so its spacing
        // and key order may differ from what the server sent.
        JsonObjectRequest request = new JsonObjectRequest(method, target(url), body, response -> {
            try {
                callback.OnSuccess(response.toString());
            } catch (JSONException e) {
                Log.e("Utils", "api_fresdeskJson: " + url, e);
            }
        }, error -> callback.OnError(String.valueOf(error)));
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        queue(activity).add(request);
    }

    /**
     * Keys and values are form-encoded in the map's iteration order, which a HashMap does not fix.
     * For example, {q: "a b&c"} gives q=a+b%26c, and a null value gives q=.
     */
    private static String query(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    // ---------------------------------------------------------------- fragments

    /** Replaces the fragment in the container, with the animation named, on the back stack under the tag. */
    public static void switchFragmentWithAnimation(int containerId, Fragment fragment, FragmentActivity activity, String tag, AnimationType type) {
        // commit() performs the switch later on the main thread and throws if the activity has
        // already saved its state. Pressing back restores the fragment that was replaced.
        transaction(activity, type, false).replace(containerId, fragment, tag).addToBackStack(tag).commit();
    }

    /** The same, handing the fragment data under the argument "page". */
    public static void switchFragmentWithAnimationAnddata(int containerId, Fragment fragment, FragmentActivity activity, String tag, AnimationType type, String data) {
        // The argument is added before the transaction so the fragment finds it when it is
        // created; arguments() keeps any arguments already set, while the Serializable variant
        // below writes the same "page" key.
        arguments(fragment).putString("page", data);
        switchFragmentWithAnimation(containerId, fragment, activity, tag, type);
    }

    public static void switchFragmentWithAnimationAndobject(int containerId, Fragment fragment, FragmentActivity activity, String tag, AnimationType type, Serializable object) {
        arguments(fragment).putSerializable("page", object);
        switchFragmentWithAnimation(containerId, fragment, activity, tag, type);
    }

    /** The same, with the tapped view carried over to the new screen when it has a transition name. */
    public static void switchFragmentWithAnimationAndSharedElem(int containerId, Fragment fragment, FragmentActivity activity, String tag, AnimationType type, View sharedElement) {
        FragmentTransaction transaction = transaction(activity, type, false);
        // A view without a transition name is not shared; the switch still happens, with the
        // animations only.
        if (sharedElement != null && sharedElement.getTransitionName() != null) {
            transaction.addSharedElement(sharedElement, sharedElement.getTransitionName());
        }
        transaction.replace(containerId, fragment, tag).addToBackStack(tag).commit();
    }

    /** The same as switchFragmentWithAnimation, with the animation played backwards. */
    public static void switchFragmentWithAnimationBack(int containerId, Fragment fragment, FragmentActivity activity, String tag, AnimationType type) {
        // back=true makes transaction() swap the forward and pop pairs. With SLIDE_LEFT, the new
        // fragment then enters with the platform's slide_in_left and the old one exits with
        // slide_out_right.
        transaction(activity, type, true).replace(containerId, fragment, tag).addToBackStack(tag).commit();
    }

    private static android.os.Bundle arguments(Fragment fragment) {
        if (fragment.getArguments() == null) fragment.setArguments(new android.os.Bundle());
        return fragment.getArguments();
    }

    private static FragmentTransaction transaction(FragmentActivity activity, AnimationType type, boolean back) {
        // These defaults serve SLIDE_LEFT as they stand: the app's own slides going forward, the
        // platform's slide_in_left and slide_out_right on pop.
        int in = R.anim.anim_slide_in_left, out = R.anim.anim_slide_out_left;
        int popIn = android.R.anim.slide_in_left, popOut = android.R.anim.slide_out_right;
        switch (type) {
            case SLIDE_RIGHT:
                in = android.R.anim.slide_in_left;
                out = android.R.anim.slide_out_right;
                popIn = R.anim.anim_slide_in_left;
                popOut = R.anim.anim_slide_out_left;
                break;
            case SLIDE_DOWN:
                in = R.anim.anim_slide_in_top;
                out = android.R.anim.fade_out;
                popIn = android.R.anim.fade_in;
                popOut = R.anim.anim_slide_out_top;
                break;
            case SLIDE_IN_SLIDE_OUT:
            case ROTATE_OPPOSITE:
                popIn = android.R.anim.fade_in;
                popOut = android.R.anim.fade_out;
                break;
            default:
                break;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // setCustomAnimations takes enter, exit, popEnter and popExit in that order; going back
        // passes the pop pair in the first two places.
        return back ? transaction.setCustomAnimations(popIn, popOut, in, out)
                : transaction.setCustomAnimations(in, out, popIn, popOut);
    }

    // ---------------------------------------------------------------- dialogs

    /** Prepares the waiting dialog over the activity; showLoader and dismissLoader act on it. */
    public static void loader(Activity activity) {
        // Dismissing first keeps an earlier dialog from being left on screen once its reference is
        // overwritten.
        dismissLoader();
        loaderDialog = new Dialog(activity);
        loaderDialog.setContentView(R.layout.loader);
        // Not cancelable: neither back nor a tap outside closes it, only dismissLoader does.
        loaderDialog.setCancelable(false);
    }

    public static void showLoader() {
        // Does nothing before loader() and while the dialog is already showing, so repeated calls
        // still show just one dialog.
        if (loaderDialog != null && !loaderDialog.isShowing()) loaderDialog.show();
    }

    public static void dismissLoader() {
        // The reference is kept after dismissal, so showLoader can show the same dialog again
        // until loader() replaces it.
        if (loaderDialog != null && loaderDialog.isShowing()) {
            try {
                loaderDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity that held it is gone.
            }
        }
    }

    public static void showAlert(Context context, String title, String message) {
        new androidx.appcompat.app.AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    /** The password prompt of the note: its VALIDER button is wired by the caller once shown. */
    public static android.app.AlertDialog showCodeValidation(Activity activity, LayoutInflater inflater) {
        // Created but not shown. getButton returns the VALIDER button only after show(). A
        // listener set directly on that button replaces the default one that would close the
        // dialog on every tap.
        return new android.app.AlertDialog.Builder(activity)
                .setTitle("B.FREE")
                .setMessage("Saisissez votre mot de passe")
                .setView(inflater.inflate(R.layout.dialog_code_validation, null))
                .setCancelable(false)
                .setPositiveButton("VALIDER", null)
                .create();
    }

    // ---------------------------------------------------------------- forms and formats

    /** True when every field is filled; each empty one gets an error. */
    public static boolean isformValid(List<? extends EditText> fields) {
        // The loop does not stop at the first empty field, so every empty field shows its error.
        // Null entries are skipped, whitespace counts as empty, and an empty list is valid.
        boolean valid = true;
        for (EditText field : fields) {
            if (field != null && field.getText().toString().trim().isEmpty()) {
                field.setError("Ce champ est obligatoire");
                valid = false;
            }
        }
        return valid;
    }

    /** A password needs a digit, a lower case letter, an upper case letter and a special sign. */
    public static boolean isValidPassword(String password) {
        // Four separate whole-string tests and no length rule: "Abc1!" passes and "abc123" fails.
        // A space or an accented letter counts as the special sign.
        return password != null && password.matches(".*\\d.*") && password.matches(".*[a-z].*")
                && password.matches(".*[A-Z].*") && password.matches(".*[^A-Za-z0-9].*");
    }

    public static boolean arePasswordsConformed(EditText password, EditText confirmation) {
        if (password.getText().toString().equals(confirmation.getText().toString())) return true;
        confirmation.setError("Les mots de passe ne correspondent pas");
        return false;
    }

    /** An amount with its thousands apart: "1500000.0" gives "1 500 000", "1500.5" gives "1 500.5". */
    public static String seperateur(String amount) {
        // Null gives "0", and a string that does not parse comes back unchanged, for example
        // "12,5". At most two decimals are kept, rounded half-even, so "1234.567" gives "1
        // 234.57".
        if (amount == null) return "0";
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            symbols.setGroupingSeparator(' ');
            return new DecimalFormat("#,##0.##", symbols).format(Double.parseDouble(amount.trim()));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public static String derniersCaractères(String text, int count) {
        // Null stays null, and a text no longer than count comes back whole; ("1234567890", 4)
        // gives "7890".
        return text == null || text.length() <= count ? text : text.substring(text.length() - count);
    }

    /** A bank date "yyyy-MM-dd" (any time after it is ignored); null when it isn't one. */
    public static Date convertStrToDate2(String date) {
        if (date == null) return null;
        // The ParsePosition form returns null instead of throwing and ignores whatever follows the
        // pattern. Being lenient by default, it rolls out-of-range fields into the next unit. The
        // time comes out as midnight in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).parse(date, new ParsePosition(0));
    }

    // ---------------------------------------------------------------- secrets

    public static String getUser_mdp() {
        // In this class the password exists only in this static field, for the life of the process
        // or until it is set again.
        return user_mdp;
    }

    public static void setUser_mdp(String mdp) {
        user_mdp = mdp;
    }

    /** The password as the servers take it: AES with the shared key, in Base64. */
    public static String encryptPassword(String password) {
        // The same encryptionKey and iv are used on every call, so a given password always gives
        // the same string.
        return Java_AES_Cipher.encrypt(encryptionKey, iv, password);
    }

    /**
     * Each of the 20 digest bytes becomes two lower-case hex digits, 40 in all. %02x reads a
     * negative byte as unsigned, so -1 gives "ff" and 10 gives "0a".
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // ---------------------------------------------------------------- favourites

    /** Keeps a new favourite on the phone and on the server. */
    public static void setFavoris2(Context context, String service, String nom, String numero, String id_user) {
        // The phone copy is written before the request is sent and is not undone here if the
        // request fails. insertFavBD2 takes name, number, service and client, an order unlike this
        // method's own parameters.
        new Favoris(context).insertFavBD2(nom, numero, service, id_user);
        HashMap<String, String> params = new HashMap<>();
        params.put("ss_favoris", service);
        params.put("nom_favoris", nom);
        params.put("num_favoris", numero);
        params.put("id_client", id_user);
        api_call(context, "https://backend.example/v4-003/fav_add.php", Request.Method.POST, params, new NoOpResponseCallback());
    }

    /** Keeps on the phone a favourite that the server sent. */
    public static void setFavorisLocal(Context context, String service, String nom, String numero, String id_user) {
        // The same local write as setFavoris2, with no request, so nothing is sent back to the
        // server.
        new Favoris(context).insertFavBD2(nom, numero, service, id_user);
    }

    /** Removes a favourite from the server (the phone's copy is already gone). */
    public static void delete_fav(Context context, String numero, String service, String id_user) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ss_favoris", service);
        params.put("num_favoris", numero);
        params.put("id_client", id_user);
        api_call(context, "https://backend.example/v4-003/fav_delete.php", Request.Method.POST, params, new NoOpResponseCallback());
    }

    // ---------------------------------------------------------------- device

    /** The phone's first IPv4 address other than the loopback one. */
    public static String getMobileIP(Context context) {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // getNetworkInterfaces can return null when there are no interfaces, and
            // Collections.list turns that into the NullPointerException caught here.
            Log.w("Utils", "getMobileIP", e);
        }
        return "0.0.0.0";
    }

    /** True when the camera may be used; otherwise asks for it (request code 1). */
    public static boolean checkPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Without an activity nothing is requested and the result is simply false. With an
        // activity, the answer arrives later in its onRequestPermissionsResult with request code
        // 1, so false here only means not granted yet.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 1);
        }
        return false;
    }

    /** Greys out the image of an option that can't be chosen. */
    public static void setLocked(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns the image grey, and alpha 128 out of 255 makes it about half opaque.
        // Both stay until the view's filter and alpha are reset.
        matrix.setSaturation(0);
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
        view.setImageAlpha(128);
    }

    // ---------------------------------------------------------------- images and lists

    /** Picasso transformation that crops the picture to a circle. */
    public static class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Crops the centre to a square: a 300x200 source gives size 200, x offset 50 and y
            // offset 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            // Picasso expects the source to be recycled when a different bitmap is returned. If
            // createBitmap handed back the source itself, the squared.recycle() below recycles it
            // instead.
            if (squared != source) source.recycle();
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            squared.recycle();
            return result;
        }

        @Override
        public String key() {
            // Picasso caches the result under this key; one fixed key is enough because the circle
            // takes no settings.
            return "circle";
        }
    }

    /** Picasso transformation that rounds the corners, inside a margin. */
    public static class RoundedTransformation implements Transformation {
        private final int radius;
        private final int margin;

        public RoundedTransformation(int radius, int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The margin shrinks the drawn rectangle on every side: a 100x100 source with margin
            // 10 draws from 10 to 90 and leaves a transparent border. The output keeps the
            // source's size.
            new Canvas(result).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);
            // result is always a new bitmap, so the source is always recycled.
            if (source != result) source.recycle();
            return result;
        }

        @Override
        public String key() {
            return "rounded(" + radius + ", " + margin + ")";
        }
    }

    /** Leaves room under the last row of a list. */
    public static class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
        private final int bottomOffset;

        public BottomOffsetDecoration(int bottomOffset) {
            this.bottomOffset = bottomOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the view at the adapter's last position gets the offset, position 4 when there
            // are 5 items; all other views keep what super set.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.set(0, 0, 0, bottomOffset);
            }
        }
    }
}
