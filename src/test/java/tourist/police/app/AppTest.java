/*
 * Robolectric tests that launch MainActivity through WebLayer and act as the web page. One test
 * checks that the start leaves TTPPlugin on the bridge and a receiver for message.received
 * registered. The other two send each broadcast in BROADCASTS to an event listener named after its
 * action, once with the extra it reads and once without.
 */
package tourist.police.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start and the in-app broadcasts, through MainActivity's bridge as the web layer uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLayer.RecordingWebView.class)
public class AppTest {

    /** Each broadcast action, the extra it reads and a value of that extra. */
    private static final String[][] BROADCASTS = {
        {"ready", "code", "4711"},
        {"candidate", "candidateInfo", "{\"label\":0,\"candidate\":\"candidate:1 1 udp 2122260223 192.0.2.5 54321 typ host\"}"},
        {"offer", "offerInfo", "{\"type\":\"offer\",\"sdp\":\"v=0 offer\"}"},
        {"answer", "answerInfo", "{\"type\":\"answer\",\"sdp\":\"v=0 answer\"}"},
        {"message.received", "messageReveivedInfo", "{\"message\":\"Where is the nearest station?\"}"},
    };

    @Test
    public void startsWithTTPPluginLoadedAndItsReceiverRegistered() {
        WebLayer web = new WebLayer();
        assertNotNull(web.activity.getBridge().getPlugin("TTPPlugin"));
        assertTrue(shadowOf(web.activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(receiver -> receiver.getIntentFilter().hasAction("message.received")));
    }

    @Test
    public void eachBroadcastReachesTheListenerOfItsName() throws Exception {
        WebLayer web = new WebLayer();
        for (String[] broadcast : BROADCASTS) {
            // The listener is added before the broadcast so that await knows the callbackId the
            // event comes back under.
            String listener = web.listen(broadcast[0]);
            web.broadcast(broadcast[0], new JSONObject().put(broadcast[1], broadcast[2]));
            JSONObject event = web.await(listener);
            // For ready the extra is a plain code, so the expected data is {"code": value}; for
            // the other actions the extra is JSON text, and the event's data must equal it parsed,
            // compared as strings.
            JSONObject expected = broadcast[0].equals("ready") ? new JSONObject().put("code", broadcast[2]) : new JSONObject(broadcast[2]);
            assertEquals(expected.toString(), event.getJSONObject("data").toString());
        }
    }

    @Test
    public void aBroadcastWithoutItsExtraGivesNoEvent() throws Exception {
        WebLayer web = new WebLayer();
        for (String[] broadcast : BROADCASTS) {
            String listener = web.listen(broadcast[0]);
            web.broadcast(broadcast[0], new JSONObject().put("other", broadcast[2]));
            // With zero millis, the do-while in await still settles and scans once, so this checks
            // that nothing arrived without waiting 5 seconds per action.
            assertNull(web.await(listener, 0));
        }
    }
}
