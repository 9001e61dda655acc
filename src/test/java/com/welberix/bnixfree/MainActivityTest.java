/*
 * Checks that the first screen after launch is the account screen and that its login button opens
 * sign-in.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final AppRobot robot = new AppRobot();

    @Test
    public void startShowsTheAccountScreenWhoseLoginButtonOpensSignIn() {
        robot.launch();
        // The current screen's text is passed as the failure message.
        assertTrue(robot.screen(), robot.current() instanceof AccountActivityFragment);

        robot.click(R.id.login);
        robot.waitForScreen(LoginActivityFragment.class);
    }
}
