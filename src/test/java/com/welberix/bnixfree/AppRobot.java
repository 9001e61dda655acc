package com.welberix.bnixfree;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.camera.StandInCamera;
import com.android.providers.contacts.StandInContactsProvider;
import com.android.providers.media.StandInGalleryProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welberix.bnixfree.Util.Utils;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.server.OtpRoutes;
import com.welberix.bnixfree.server.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does: starts the stand-in server, starts MainActivity, taps and types
 * into the real views, and lets the main looper run while the server's answers come back.
 */
public class AppRobot extends ExternalResource {

    public final StandInServer server = new StandInServer();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    /** The phone's gallery: what the scanner's gallery button and the app's picture pickers find. */
    public StandInGalleryProvider gallery;
    /** The app's own activities opened over MainActivity by the phone's part (follow()), the newest last. */
    private final List<Opened> opened = new ArrayList<>();
    private int toastsSeen;

    private static class Opened {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Activity askedBy;
    }

    /**
     * Before each test: the app's process starts afresh, with no session; the stand-in server
     * starts and the app is pointed at it; the user has granted the permissions.
     */
    @Override
    protected void before() throws Exception {
        Utils.user_data = null;
        Utils.notesms = "0";
        System.setProperty(Utils.SERVER_PROPERTY, server.start(0));
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Picasso's provider, which a phone starts with the app (its AAR's manifest entry), gives Picasso its context
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The phone's contacts
        Robolectric.setupContentProvider(StandInContactsProvider.class, ContactsContract.AUTHORITY);
        gallery = Robolectric.setupContentProvider(StandInGalleryProvider.class, MediaStore.AUTHORITY);
        // The phone's back camera, which the QR scanner opens (it gives no frames here)
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // FileProvider keeps each authority's folders for the process; every test has new ones.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    public AppRobot launch() {
        return launch(null);
    }

    /** Starts the app with this intent (none: from the launcher); one that was running is closed first. */
    public AppRobot launch(Intent intent) {
        if (controller != null) waitForAnswers();
        close();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return this;
    }

    /** Starts the app and signs in with this number and password, up to the home screen. */
    public void signIn(String contact, String password) {
        launch();
        click(R.id.login);
        waitForScreen(LoginActivityFragment.class);
        type(R.id.et_mobile, contact);
        type(R.id.et_mdp, password);
        click(R.id.btn_connexion);
        waitForScreen(DashboardParticulierActivityFragment.class);
    }

    /**
     * Closes the app and stops the server; the requests still on their way are cancelled, and the
     * screens' timers end, so no answer and no tick reaches the next test.
     */
    @Override
    protected void after() {
        if (queue() != null) queue().cancelAll(request -> true);
        close();
        server.stop();
        System.clearProperty(Utils.SERVER_PROPERTY);
        Utils.user_data = null;
    }

    /** Waits until every request the screens sent has had its answer handed back to them. */
    public void waitForAnswers() {
        waitFor("the server's answers", () -> {
            if (queue() == null) return true;
            try {
                Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
                current.setAccessible(true);
                Set<?> requests = (Set<?>) current.get(queue());
                synchronized (requests) {
                    // an earlier test's requests were cancelled by after() and stay here unfinished
                    return requests.stream().allMatch(request -> ((com.android.volley.Request<?>) request).isCanceled());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static com.android.volley.RequestQueue queue() {
        try {
            Field queue = Utils.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            return (com.android.volley.RequestQueue) queue.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the app, which ends its screens' timers; its lock timer ends with its process. */
    private void close() {
        for (Opened shown : opened) if (!shown.controller.get().isDestroyed()) shown.controller.destroy();
        opened.clear();
        if (controller != null && !activity.isDestroyed()) controller.destroy();
        if (activity != null && activity.timer != null) activity.timer.cancel();
    }

    /** Lets the main looper (and the screens' animations) run for a moment. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Turns the phone: the system destroys MainActivity and makes it again from its saved state. */
    public void rotate() {
        controller.recreate();
        activity = controller.get();
        settle();
    }

    /**
     * Holds the server's answers on this path, as a slow network would, until the latch given back
     * is counted down (or ten seconds have passed); the other paths keep answering meanwhile.
     */
    @SuppressWarnings("unchecked")
    public CountDownLatch hold(String path) {
        StandInServer.Route route;
        try {
            Field routes = StandInServer.class.getDeclaredField("routes");
            routes.setAccessible(true);
            route = ((Map<String, StandInServer.Route>) routes.get(server)).get(path);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CountDownLatch release = new CountDownLatch(1);
        server.route(path, (fields, body) -> {
            // the server answers holding its bank: wait() lets the bank go to the other paths
            try {
                for (int i = 0; i < 500 && release.getCount() > 0; i++) server.bank.wait(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return route.answer(fields, body);
        });
        return release;
    }

    /** Runs the main looper until the condition holds, while the server answers. */
    public void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                settle();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("Waited in vain for " + what + "; the screen shows:\n" + screen());
    }

    /** The activity on top: MainActivity, or the newest of the app's activities opened over it. */
    public Activity top() {
        return opened.isEmpty() ? activity : opened.get(opened.size() - 1).controller.get();
    }

    /** The screen in MainActivity's container, when a MainActivity is on top. */
    public Fragment current() {
        return top() instanceof MainActivity ? ((MainActivity) top()).getSupportFragmentManager().findFragmentById(R.id.target_container) : null;
    }

    /** Waits until this screen is shown and the server has answered what it asked on opening. */
    public void waitForScreen(Class<? extends Fragment> screen) {
        waitForShown(screen);
        waitForAnswers();
    }

    /** Waits until this screen is shown, whether or not the server has answered yet. */
    public void waitForShown(Class<? extends Fragment> screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(current()) && current().getView() != null);
    }

    /** The view with this id on the current screen, or in the dialog on top when it has one. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        View found = null;
        for (Dialog dialog : showingDialogs()) if (found == null) found = dialog.findViewById(id);
        if (found == null && current() != null && current().getView() != null) found = current().getView().findViewById(id);
        if (found == null) found = top().findViewById(id);
        assertNotNull("no view " + name(id) + " on screen:\n" + screen(), found);
        return (T) found;
    }

    /** What the text view with this id shows. */
    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void click(int id) {
        view(id).performClick();
        settle();
    }

    /** Taps the row at this adapter position of a RecyclerView, once the list shows it, as a finger does (down, then up). */
    public void tapRow(int recyclerId, int position) {
        waitFor("row " + position + " in " + name(recyclerId), () -> {
            RecyclerView list = view(recyclerId);
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        RecyclerView list = view(recyclerId);
        touch(list, list.findViewHolderForAdapterPosition(position).itemView);
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** The dialog on top: the newest of those still showing, or null. */
    public Dialog dialog() {
        return showingDialogs().isEmpty() ? null : showingDialogs().get(0);
    }

    /** The dialogs still showing, the newest first. */
    private static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) showing.add(0, dialog);
        return showing;
    }

    /** What the user sees: the current screen's texts, then the dialog on top, if any. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Fragment fragment = current();
        if (!(top() instanceof MainActivity)) {
            out.append("[").append(top().getClass().getSimpleName()).append("]\n");
            describe(top().getWindow().getDecorView(), out);
        } else {
            out.append("[").append(fragment == null ? "no screen" : fragment.getClass().getSimpleName()).append("]\n");
            if (fragment != null && fragment.getView() != null) describe(fragment.getView(), out);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("[dialog]\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private String name(int id) {
        try {
            return id > 0 ? activity.getResources().getResourceEntryName(id) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (text.getError() != null) shown += " [error: " + text.getError() + "]";
            if (!shown.isEmpty()) {
                out.append("  ").append(view.getClass().getSimpleName()).append(' ').append(name(view.getId())).append(": ").append(shown).append('\n');
            }
        } else if (view.isClickable() && !name(view.getId()).isEmpty()) {
            out.append("  ").append(view.getClass().getSimpleName()).append(' ').append(name(view.getId())).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }

    /** Types a PIN on the PIN pad of a dialog on top, or else in the one-digit boxes on top, one digit a box. */
    public void enterPin(String pin) {
        waitFor("a PIN pad or boxes", () -> pinPad() != null || !boxes().isEmpty());
        PinLockView pad = pinPad();
        if (pad != null) {
            // what an earlier try left on the pad is wiped first
            for (int i = 0; i < 12; i++) key(pad, "Effacer").performClick();
            for (char digit : pin.toCharArray()) key(pad, String.valueOf(digit)).performClick();
        } else {
            List<EditText> boxes = boxes();
            for (EditText box : boxes) box.setText("");
            for (int i = 0; i < pin.length() && i < boxes.size(); i++) boxes.get(i).setText(pin.substring(i, i + 1));
        }
        settle();
    }

    /** The phone's SMS inbox: the code the stand-in's OTP service sent last. */
    public String lastSmsCode() {
        return new OtpRoutes(server.bank).lastCode();
    }

    /** The one-digit boxes of the newest dialog that has some, else of the screen. */
    private List<EditText> boxes() {
        for (Dialog dialog : showingDialogs()) {
            List<EditText> boxes = boxes(dialog.getWindow().getDecorView());
            if (!boxes.isEmpty()) return boxes;
        }
        return boxes(screenView());
    }

    /** The screen's views: the screen in MainActivity's container, or the activity on top. */
    private View screenView() {
        return current() != null && current().getView() != null ? current().getView() : top().getWindow().getDecorView();
    }

    private static List<EditText> boxes(View view) {
        List<EditText> boxes = new ArrayList<>();
        if (view instanceof EditText && view.isShown()) {
            for (InputFilter filter : ((EditText) view).getFilters()) {
                if (filter instanceof InputFilter.LengthFilter && ((InputFilter.LengthFilter) filter).getMax() == 1) boxes.add((EditText) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) boxes.addAll(boxes(((ViewGroup) view).getChildAt(i)));
        }
        return boxes;
    }

    /**
     * Taps what shows this text on top (the dialog on top, else the screen): a row of a list as a
     * finger does, an item of a dialog's list, else the button or tile that holds the text; a
     * control is taken before a title that shows the same text.
     */
    public void tap(String text) {
        waitFor("something showing " + text, () -> showing(text) != null);
        View shown = showing(text);
        for (View view = shown; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.isClickable() && view.hasOnClickListeners()) {
                view.performClick();
                settle();
                return;
            }
            if (view.getParent() instanceof RecyclerView) {
                touch((RecyclerView) view.getParent(), shown);
                return;
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            if (view.isClickable()) {
                view.performClick();
                settle();
                return;
            }
        }
        shown.performClick();
        settle();
    }

    private View showing(String text) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : showingDialogs()) roots.add(dialog.getWindow().getDecorView());
        roots.add(screenView());
        for (View root : roots) {
            List<View> found = new ArrayList<>();
            find(root, text.trim().toLowerCase(), found);
            for (View view : found) if (tappable(view)) return view;
            if (!found.isEmpty()) return found.get(0);
        }
        return null;
    }

    private static void find(View view, String text, List<View> found) {
        if (!view.isShown()) return;
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (shown != null && shown.toString().trim().toLowerCase().equals(text)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    private static boolean tappable(View view) {
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.isClickable() || view.getParent() instanceof RecyclerView || view.getParent() instanceof AdapterView) return true;
        }
        return false;
    }

    /** A finger's tap (down, then up) on this view of a row of the list. */
    private void touch(RecyclerView list, View view) {
        int[] at = new int[2], origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Picks the entry of the spinner with this id that shows this text. */
    public void pick(int spinnerId, String text) {
        Spinner spinner = view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).toLowerCase().contains(text.toLowerCase())) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        fail("no entry " + text + " in " + name(spinnerId));
    }

    /** Swipes the row showing this text out of its list, leftwards, as a finger does. */
    public void swipe(String text) {
        waitFor("a row showing " + text, () -> showing(text) != null);
        View row = showing(text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView list = (RecyclerView) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f, x = row.getRight() - 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
        settle();
    }

    /** Puts a picture of a QR code holding this text in the phone's gallery. */
    public void putQrInGallery(String text) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        File file = File.createTempFile("qrcode", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        gallery.put(file.getPath());
    }

    /** The phone opens a link, as from a mail: the app's activity whose filter takes it. */
    public String openLink(String url) {
        StringBuilder out = new StringBuilder();
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null, out);
        return out + follow();
    }

    /**
     * The phone's part after a step: an activity of the app that the app started opens on top; one
     * that finished closes and its result goes back to the one that asked; the gallery and the
     * camera answer the pictures asked of them. Another app is only named. Gives what it did.
     */
    public String follow() {
        StringBuilder out = new StringBuilder();
        for (boolean moved = true; moved; ) {
            moved = false;
            waitForAnswers();
            settle();
            for (Opened shown : new ArrayList<>(opened)) {
                Activity finished = shown.controller.get();
                if (!finished.isFinishing()) continue;
                opened.remove(shown);
                if (shown.askedBy != null) shadowOf(shown.askedBy).receiveResult(shown.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                for (Dialog left : ShadowDialog.getShownDialogs()) if (left.getOwnerActivity() == finished) left.dismiss();
                shown.controller.pause().stop().destroy();
                out.append("[closed] ").append(finished.getClass().getSimpleName()).append('\n');
                moved = true;
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) continue;
            ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
            boolean forResult = next != null && next.intent == started;
            if (forResult) shadowOf(activity).getNextStartedActivityForResult();
            open(started, forResult ? top() : null, out);
            moved = true;
        }
        return out.toString();
    }

    /** Opens what an intent asks, for the activity that asked for a result (or null). */
    private void open(Intent intent, Activity askedBy, StringBuilder out) {
        Application app = RuntimeEnvironment.getApplication();
        Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        ResolveInfo target = app.getPackageManager().resolveActivity(inner, 0);
        if (target != null && target.activityInfo.packageName.equals(app.getPackageName())) {
            Opened shown = new Opened();
            try {
                shown.controller = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), inner);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shown.intent = intent;
            shown.askedBy = askedBy;
            opened.add(shown);
            shown.controller.setup();
            out.append("[opened] ").append(target.activityInfo.name).append('\n');
        } else if (askedBy != null && (Intent.ACTION_PICK.equals(inner.getAction()) || Intent.ACTION_GET_CONTENT.equals(inner.getAction())) && gallery.newest() != null) {
            shadowOf(askedBy).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(gallery.newest()));
            out.append("[gallery] the newest picture is picked\n");
        } else if (askedBy != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(inner.getAction())) {
            Uri where = inner.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (where != null) {
                try (OutputStream picture = app.getContentResolver().openOutputStream(where)) {
                    picture.write(StandInCamera.picture(800, 600));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            shadowOf(askedBy).receiveResult(intent, Activity.RESULT_OK, null);
            out.append("[camera] a picture is taken\n");
        } else {
            out.append("[another app] ").append(inner.getAction()).append(inner.getData() == null ? "" : " " + inner.getData()).append('\n');
        }
    }

    private PinLockView pinPad() {
        for (Dialog dialog : showingDialogs()) {
            PinLockView pad = pinPad(dialog.getWindow().getDecorView());
            if (pad != null) return pad;
        }
        return null;
    }

    private PinLockView pinPad(View view) {
        if (view instanceof PinLockView) return (PinLockView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PinLockView found = pinPad(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private View key(View view, String digit) {
        if (digit.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), digit);
                if (found != null) return found;
            }
        }
        return null;
    }
}
