package tourist.police.app;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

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
 * A line with "peer" has a second party (see Peer) emit an event through the server that the
 * app's establishConnection named; what each peer gets is printed too.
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

    private final Map<String, Peer> peers = new LinkedHashMap<>();
    private String socketUrl;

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
                JSONObject options = step.optJSONObject("options");
                if (options != null && options.has("socketUrl")) {
                    socketUrl = options.getString("socketUrl");
                }
                web.post(step);
            } else if (step.has("peer")) {
                Peer peer = peers.get(step.getString("peer"));
                if (peer == null) {
                    peer = new Peer(socketUrl, step.getString("peer"), step.getString("incidentID"));
                    peers.put(step.getString("peer"), peer);
                }
                peer.socket.emit(step.getString("emit"), step.has("data") ? new Object[] {step.get("data")} : new Object[0]);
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

    private void print(WebLayer web) throws Exception {
        for (JSONObject message : web.received()) {
            System.out.println("< " + message);
        }
        peers.forEach((name, peer) -> {
            synchronized (peer.received) {
                peer.received.forEach(event -> System.out.println("peer " + name + " < " + event));
                peer.received.clear();
            }
        });
    }
}
