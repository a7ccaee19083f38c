package tourist.police.app;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (README): runs the app under Robolectric as a device and its web layer would. Launches
 * MainActivity, plays the calls file named on the command line, one JSON object a line, and prints
 * each line it plays ("> ") and every message that the native side hands to the web layer ("< ").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLayer.RecordingWebView.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("calls", args[0]);
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        WebLayer web = new WebLayer();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            JSONObject step = new JSONObject(line);
            if (step.has("pluginId")) {
                web.post(step);
            } else if (step.has("broadcast")) {
                web.broadcast(step.getString("broadcast"), step.optJSONObject("extras") == null ? new JSONObject() : step.getJSONObject("extras"));
            } else if (step.has("wait")) {
                for (long end = System.currentTimeMillis() + step.getLong("wait"); System.currentTimeMillis() < end; Thread.sleep(20)) {
                    print(web);
                }
            }
            print(web);
        }
    }

    private static void print(WebLayer web) throws Exception {
        for (JSONObject message : web.received()) {
            System.out.println("< " + message);
        }
    }
}
