/*
 * Runs the Utils helpers under Robolectric: number grouping, form and password checks, fragment
 * switching with back-stack tags, and the server setting that api_call follows. The last test
 * starts a local HttpServer on a free port and points Utils.SERVER_PROPERTY at it. It then idles
 * the main looper until the callback fires. The @After method clears that system property, so
 * later tests send requests to their own URLs again.
 */
package com.welberix.bnixfree.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @After
    public void clearSetting() {
        // System properties are shared by the whole JVM, so a value left behind would reroute the
        // requests of every later test in the same run.
        System.clearProperty(Utils.SERVER_PROPERTY);
    }

    @Test
    public void seperateurGroupsThousandsAndDropsEmptyDecimals() {
        // A trailing ".0" is dropped and the integer part is grouped by threes with spaces:
        // 10000.0 becomes 10 000.
        assertEquals("10 000", Utils.seperateur("10000.0"));
        assertEquals("1 500 000", Utils.seperateur("1500000"));
        // A non-zero decimal part stays after the dot while the integer part is still grouped:
        // 1500.5 becomes 1 500.5.
        assertEquals("1 500.5", Utils.seperateur("1500.5"));
        // Text that is not a number comes back unchanged.
        assertEquals("abc", Utils.seperateur("abc"));
    }

    @Test
    public void formIsValidOnlyWhenEveryFieldIsFilled() {
        EditText filled = new EditText(RuntimeEnvironment.getApplication());
        filled.setText("5000");
        EditText blank = new EditText(RuntimeEnvironment.getApplication());
        blank.setText("  ");

        // A null entry is skipped rather than counted as empty, so a filled field plus null is
        // still valid.
        assertTrue(Utils.isformValid(new ArrayList<>(Arrays.asList(filled, null))));
        // Text made only of spaces counts as empty, and only the blank field gets an error
        // message.
        assertFalse(Utils.isformValid(new ArrayList<>(Arrays.asList(filled, blank))));
        assertNotNull(blank.getError());
        assertNull(filled.getError());
    }

    @Test
    public void passwordNeedsDigitLowerUpperAndSpecialSign() {
        assertTrue(Utils.isValidPassword("Abcdef1!"));
        // Each false case lacks one kind of character: uppercase, then lowercase, then a digit,
        // then a special sign.
        assertFalse(Utils.isValidPassword("abcdef1!"));
        assertFalse(Utils.isValidPassword("ABCDEF1!"));
        assertFalse(Utils.isValidPassword("Abcdefg!"));
        assertFalse(Utils.isValidPassword("Abcdefg1"));
    }

    @Test
    public void switchingFragmentsPutsEachOnTheBackStackUnderItsTag() {
        // setup() takes the activity through create, start and resume, so fragment transactions
        // can be committed on it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(4242);
        activity.setContentView(container);

        Fragment first = new Fragment();
        Fragment second = new Fragment();
        Utils.switchFragmentWithAnimation(4242, first, activity, "First", Utils.AnimationType.SLIDE_LEFT);
        Utils.switchFragmentWithAnimationAnddata(4242, second, activity, "Second", Utils.AnimationType.SLIDE_DOWN, "transfert");
        // The transactions are committed asynchronously, and idling the main looper runs them
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        FragmentManager manager = activity.getSupportFragmentManager();
        assertEquals(2, manager.getBackStackEntryCount());
        assertEquals("Second", manager.getBackStackEntryAt(1).getName());
        assertEquals(second, manager.findFragmentById(4242));
        // The extra argument of the Anddata variant arrives in the fragment's arguments under the
        // key "page".
        assertEquals("transfert", second.getArguments().getString("page"));

        // Popping the second entry brings back the first fragment, which can still be found by the
        // tag it was added under.
        manager.popBackStackImmediate();
        assertEquals(first, manager.findFragmentByTag("First"));
    }

    @Test
    public void theServerSettingSendsEveryRequestToThisMachineKeepingPathAndQuery() throws Exception {
        // With no property set, target returns the URL unchanged.
        assertEquals("https://backend.example/v4-003/a.php?x=1", Utils.target("https://backend.example/v4-003/a.php?x=1"));

        AtomicReference<String> seen = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // property is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Records the method, the path with its query, and the body, so one assertion can
            // check that all three arrived.
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] answer = "{\"status\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            // The setting gives only scheme, host and port, and the path /v4-003/fav_get.php?x=1
            // of the request is expected to arrive unchanged.
            System.setProperty(Utils.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
            HashMap<String, String> params = new HashMap<>();
            params.put("id_client", "7");
            AtomicReference<String> answer = new AtomicReference<>();
            Utils.api_call(RuntimeEnvironment.getApplication(), "https://backend.example/v4-003/fav_get.php?x=1", 1, params,
                    new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String response) {
                            answer.set(response);
                        }

                        @Override
                        public void OnError(String error) {
                            answer.set("error " + error);
                        }
                    });
            // Up to 200 rounds of 25 ms, about 5 seconds, wait for the callback. Each round idles
            // the main looper so that a result posted to the main thread is delivered.
            for (int i = 0; i < 200 && answer.get() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("{\"status\":true}", answer.get());
            // startsWith allows more text after id_client=7, and seen is passed as the failure
            // message, so a mismatch shows what the server got.
            assertTrue(seen.get(), seen.get().startsWith("POST /v4-003/fav_get.php?x=1 id_client=7"));
        } finally {
            // The finally block stops the server even when an assertion fails, and stop(0) does so
            // without waiting.
            server.stop(0);
        }
    }
}
