package com.welberix.bnixfree;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.contacts.StandInContactsProvider;
import com.welberix.bnixfree.Util.Utils;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.server.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does: starts the stand-in server, starts MainActivity, taps and types
 * into the real views, and lets the main looper run while the server's answers come back.
 */
public class AppRobot extends ExternalResource {

    public final StandInServer server = new StandInServer();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    private int toastsSeen;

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
        if (controller != null && !activity.isDestroyed()) controller.destroy();
        if (activity != null && activity.timer != null) activity.timer.cancel();
    }

    /** Lets the main looper (and the screens' animations) run for a moment. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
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

    public Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.target_container);
    }

    /** Waits until this screen is shown and the server has answered what it asked on opening. */
    public void waitForScreen(Class<? extends Fragment> screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(current()) && current().getView() != null);
        waitForAnswers();
    }

    /** The view with this id on the current screen, or in the dialog on top when it has one. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        View found = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && found == null; i--) {
            if (dialogs.get(i).isShowing()) found = dialogs.get(i).findViewById(id);
        }
        if (found == null && current() != null && current().getView() != null) found = current().getView().findViewById(id);
        if (found == null) found = activity.findViewById(id);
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
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        float x = holder.itemView.getLeft() + holder.itemView.getWidth() / 2f;
        float y = holder.itemView.getTop() + holder.itemView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What the user sees: the current screen's texts, then the dialog on top, if any. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Fragment fragment = current();
        out.append("[").append(fragment == null ? "no screen" : fragment.getClass().getSimpleName()).append("]\n");
        if (fragment != null && fragment.getView() != null) describe(fragment.getView(), out);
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
            if (!shown.isEmpty()) {
                out.append("  ").append(view.getClass().getSimpleName()).append(' ').append(name(view.getId())).append(": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }

    /** Types a PIN on the PIN pad of the dialog on top. */
    public void enterPin(String pin) {
        waitFor("a PIN pad", () -> pinPad() != null);
        PinLockView pad = pinPad();
        for (char digit : pin.toCharArray()) key(pad, String.valueOf(digit)).performClick();
        settle();
    }

    private PinLockView pinPad() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            PinLockView pad = shown.get(i).isShowing() ? pinPad(shown.get(i).getWindow().getDecorView()) : null;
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
