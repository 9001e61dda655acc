/*
 * Starts the app with no session and checks that the first screen's login button opens sign-in. It
 * also checks a refused accounts permission: the test answers the activity's own request, denying
 * only GET_ACCOUNTS. No second request may follow, and tapping login must show a toast and close
 * the activity.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final AppRobot robot = new AppRobot();

    @Test
    public void startShowsTheAccountScreenWhoseLoginButtonOpensSignIn() {
        robot.launch();
        assertTrue(robot.screen(), robot.current() instanceof AccountActivityFragment);

        robot.click(R.id.login);
        robot.waitForScreen(LoginActivityFragment.class);
    }

    @Test
    public void aRefusedPermissionKeepsSignInLockedAndIsNotAskedAgainAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        robot.launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(robot.activity).getLastRequestedPermission();
        assertNotNull(asked);

        // The user allows the phone's state, asked first, and the others, but refuses the accounts
        int[] answers = new int[asked.requestedPermissions.length];
        // Answers follow the order of the requested permissions, denied only where the entry is
        // GET_ACCOUNTS.
        for (int i = 0; i < answers.length; i++) {
            boolean accounts = asked.requestedPermissions[i].equals(Manifest.permission.GET_ACCOUNTS);
            answers[i] = accounts ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        robot.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        robot.settle();
        // assertSame shows the last request is still the first one, so the refusal did not lead to
        // a new request.
        assertSame(asked, shadowOf(robot.activity).getLastRequestedPermission());

        robot.click(R.id.login);
        assertEquals("Acceptez les demandes d'autorisation pour accéder à l'application", ShadowToast.getTextOfLatestToast());
        assertTrue(robot.activity.isFinishing());
    }
}
