package com.welberix.bnixfree;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainActivity under Robolectric (the Android host here), as the phone starts it, with
 * the stand-in server running on this machine; prints what the first screen shows.
 *
 *   mvn -q test -Dtest=StartApp
 *
 * -Dsteps="..." then acts as the user, one step after another, printing the screen after each:
 * "type <view id> <text>", "click <view id>", "back", separated by ';'. For example
 * -Dsteps="click login; type et_mdp Bfree@2024; type et_mobile 0701020304; click btn_connexion".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public final AppRobot robot = new AppRobot();

    @Test
    public void start() throws Exception {
        robot.launch();
        System.out.println(robot.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) continue;
            int id = words.length > 1 ? robot.activity.getResources().getIdentifier(words[1], "id", robot.activity.getPackageName()) : 0;
            if (words[0].equals("type")) robot.type(id, words.length > 2 ? words[2] : "");
            else if (words[0].equals("click")) robot.click(id);
            else if (words[0].equals("back")) robot.activity.onBackPressed();
            for (int i = 0; i < 40; i++) {
                Thread.sleep(25);
                robot.settle();
            }
            System.out.println("> " + step.trim() + "\n" + robot.screen());
        }
    }
}
