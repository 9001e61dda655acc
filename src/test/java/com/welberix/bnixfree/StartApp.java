/*
 * Starts the app on a large phone-sized screen with native graphics and a camera shadow, prints
 * the first screen, then plays the steps from the "steps" property one at a time. Each step is a
 * verb, an optional view id name and free text. After each step the robot settles for about a
 * second, then the test prints the step, any note, what the robot followed and the new screen.
 */
package com.welberix.bnixfree;

import com.android.camera.StandInCamera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: MainActivity under Robolectric (the Android host here), as the phone starts it, with
 * the stand-in server running on this machine; prints what the first screen shows.
 *
 *   mvn -q test -Dtest=StartApp
 *
 * -Dsteps="..." then acts as the user, one step after another, separated by ';', printing the
 * screen after each (the README lists the steps). The phone's part is done after each step: an
 * activity of the app that the app starts opens on top, and its result goes back when it finishes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = StandInCamera.class)
public class StartApp {

    @Rule
    public final AppRobot robot = new AppRobot();

    @Test
    public void start() throws Exception {
        robot.launch();
        System.out.println(robot.follow() + robot.screen());
        // With no property, the split gives one empty step, which the empty-word check skips.
        for (String step : System.getProperty("steps", "").split(";")) {
            // Splitting into at most three parts keeps spaces in the text: "type et_mdp ab cd"
            // gives the verb, the id name "et_mdp" and the text "ab cd". rest is everything after
            // the verb.
            String[] words = step.trim().split(" ", 3);
            String rest = step.trim().substring(words[0].length()).trim();
            // getIdentifier returns 0 for an unknown name, and a verb without a second word also
            // gets 0.
            int id = words.length > 1 ? robot.activity.getResources().getIdentifier(words[1], "id", robot.activity.getPackageName()) : 0;
            String done = "";
            if (words[0].equals("type")) {
                robot.view(id).requestFocus();
                robot.type(id, words.length > 2 ? words[2] : "");
            } else if (words[0].equals("click")) robot.click(id);
            else if (words[0].equals("back")) {
                // Back goes to the showing dialog if there is one, otherwise to the top activity.
                if (robot.dialog() != null) robot.dialog().onBackPressed();
                else robot.top().onBackPressed();
            } else if (words[0].equals("tap")) robot.tap(rest);
            else if (words[0].equals("pick")) robot.pick(id, words.length > 2 ? words[2] : "");
            else if (words[0].equals("pin")) robot.enterPin(rest);
            else if (words[0].equals("sms")) robot.enterPin(robot.lastSmsCode());
            else if (words[0].equals("swipe")) robot.swipe(rest);
            else if (words[0].equals("open")) done = robot.openLink(rest);
            else if (words[0].equals("qr")) robot.putQrInGallery(rest);
            else if (!words[0].isEmpty()) done = "[unknown step]\n";
            if (words[0].isEmpty()) continue;
            // Forty rounds of a 25 ms sleep plus a settle give background replies about a second
            // of real time to arrive and be handled.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(25);
                robot.settle();
            }
            System.out.println("> " + step.trim() + "\n" + done + robot.follow() + robot.screen());
        }
    }
}
