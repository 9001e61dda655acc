package com.welberix.bnixfree;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppRobot robot;

    @Before
    public void start() throws Exception {
        robot = new AppRobot();
    }

    @After
    public void stop() {
        robot.stop();
    }

    @Test
    public void startShowsTheAccountScreenWhoseLoginButtonOpensSignIn() {
        robot.launch();
        assertTrue(robot.screen(), robot.current() instanceof AccountActivityFragment);

        robot.click(R.id.login);
        robot.waitForScreen(LoginActivityFragment.class);
    }
}
