/*
 * Robolectric tests of TTPPlugin's socket methods, called by name through WebLayer as the page
 * would. Each outcome is checked from two sides: the replies and events handed back to the page,
 * and what the shared officer Peer receives or the server writes to its log. startServer fills the
 * static URL, log and officer once for the class, and connected must come first in any test that
 * needs the socket.
 */
package tourist.police.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * TTPPlugin's socket jobs, through MainActivity's bridge as the web layer calls them, against the
 * signaling server's stand-in (stubs/server.js) on a free port of 127.0.0.1. SocketIOManager keeps
 * its first connection for the life of the process, so one server serves the whole run and every
 * test connects as the same user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLayer.RecordingWebView.class)
public class SignalingTest {

    /**
     * Every line the server prints after its first, added by the log thread while tests read it,
     * hence a synchronized list; tests wait for exact lines in it.
     */
    private static final List<String> serverLog = Collections.synchronizedList(new ArrayList<>());
    private static String socketUrl;
    private static Peer officer;

    @BeforeClass
    public static void startServer() throws Exception {
        if (socketUrl != null) {
            return;
        }
        // The server's stderr is merged into its stdout so that one reader sees all output.
        Process server = new ProcessBuilder("node", "stubs/server.js", "0").redirectErrorStream(true).start();
        // Nothing else stops the node process, so the hook destroys it when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String first = output.readLine();
        socketUrl = "http://127.0.0.1:" + first.substring(first.lastIndexOf(' ') + 1);
        // The rest of the output is read on a daemon thread into serverLog, which keeps the pipe
        // drained and does not hold the JVM open at exit.
        Thread log = new Thread(() -> output.lines().forEach(serverLog::add));
        log.setDaemon(true);
        log.start();
        officer = new Peer(socketUrl, "officer-7", "INC-7");
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 seconds, then asserts the condition once
     * more, so a condition that is still false fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A new start of the app, connected as tourist-1 of incident INC-7, with the officer connected too. */
    private static WebLayer connected() throws Exception {
        WebLayer web = new WebLayer();
        JSONObject options = new JSONObject().put("socketUrl", socketUrl)
                .put("incidentID", "INC-7").put("userType", "tourist").put("userID", "tourist-1");
        // establishConnection must report success first; the wait then covers sockets that are
        // still opening when the reply comes.
        assertTrue(web.await(web.call("establishConnection", options)).getBoolean("success"));
        waitFor(() -> SocketIOManager.getInstance(null, null).getSocket().connected() && officer.socket.connected());
        return web;
    }

    private static JSONObject data(WebLayer web, String callbackId) throws Exception {
        JSONObject message = web.await(callbackId);
        assertTrue(message.toString(), message.getBoolean("success"));
        return message.getJSONObject("data");
    }

    private static void assertRejected(WebLayer web, String methodName, String error) throws Exception {
        // Empty options stand for a call missing its required parameter, and the rejection's
        // error.message must match exactly.
        JSONObject message = web.await(web.call(methodName, new JSONObject()));
        assertFalse(message.getBoolean("success"));
        assertEquals(error, message.getJSONObject("error").getString("message"));
    }

    @Test
    public void connectingSendsTheHandshakeQuery() throws Exception {
        connected();
        // The server logs the query the client sent, which shows the handshake carried incidentID,
        // userType and userID.
        waitFor(() -> serverLog.contains("tourist-1: connected with incidentID=INC-7 userType=tourist userID=tourist-1"));
        assertRejected(new WebLayer(), "establishConnection", "Socket URL and authentication data are required.");
    }

    @Test
    public void aChatMessageComesBackToMessageReceived() throws Exception {
        WebLayer web = connected();
        // The listener is added before the send so the echoed message has a callbackId to come
        // back under.
        String received = web.listen("messageReceived");
        web.call("listenForMessages", new JSONObject());
        web.call("sendMessage", new JSONObject().put("message", "Where is my hotel?"));
        // The sender gets its own message back through messageReceived, and the officer gets it as
        // newMessage.
        assertEquals("Where is my hotel?", data(web, received).getString("message"));
        waitFor(() -> officer.received.contains("newMessage Where is my hotel?"));
        assertRejected(web, "sendMessage", "Missing message parameter");
    }

    @Test
    public void theVoiceRoomIsCreatedAndJoined() throws Exception {
        WebLayer web = connected();
        String created = web.listen("voiceCreateResponse");
        web.call("emitVoiceCreate", new JSONObject());
        // The room id comes back as the data field inside the event's data.
        String room = data(web, created).getString("data");
        // The officer joins first, and the wait below needs both joins in the server log before
        // ready is sent.
        officer.socket.emit("join", room);
        web.call("emitVoiceJoin", new JSONObject().put("roomId", room));
        waitFor(() -> serverLog.contains("officer-7: join: room " + room + " joined")
                && serverLog.contains("tourist-1: join: room " + room + " joined"));
        web.call("emitVoiceReady", new JSONObject());
        // The bare string "ready" means the officer got the event with no argument, as Peer
        // records it.
        waitFor(() -> officer.received.contains("ready"));
        assertRejected(web, "emitVoiceJoin", "Missing roomId parameter");
    }

    @Test
    public void offerAnswerAndCandidateReachTheSecondParty() throws Exception {
        WebLayer web = connected();
        web.call("emitVoiceOffer", new JSONObject().put("offerData",
                new JSONObject().put("type", "offer").put("sdp", "v=0 o").put("receiver", "officer-7")));
        web.call("emitVoiceAnswer", new JSONObject().put("answerData",
                new JSONObject().put("type", "answer").put("sdp", "v=0 a").put("caller", "officer-7")));
        web.call("emitVoiceCandidate", new JSONObject().put("candidateData", new JSONObject().put("type", "candidate")
                .put("label", 1).put("id", "audio").put("candidate", "candidate:2").put("sendTo", "officer-7")));
        // Each payload arrives reshaped: the offer is wrapped with the tourist as caller, the
        // answer gains callee and loses caller, and the candidate loses sendTo.
        waitFor(() -> officer.received.contains("offer {\"caller\":\"tourist-1\",\"event\":{\"type\":\"offer\",\"sdp\":\"v=0 o\"}}")
                && officer.received.contains("answer {\"type\":\"answer\",\"sdp\":\"v=0 a\",\"callee\":\"tourist-1\"}")
                && officer.received.contains("candidate {\"type\":\"candidate\",\"label\":1,\"id\":\"audio\",\"candidate\":\"candidate:2\"}"));
        assertRejected(web, "emitVoiceOffer", "Invalid offer data");
        assertRejected(web, "emitVoiceAnswer", "Invalid answer data");
        assertRejected(web, "emitVoiceCandidate", "Invalid candidate data");
    }

    @Test
    public void offerAnswerAndCandidateOfTheSecondPartyReachTheirEvents() throws Exception {
        WebLayer web = connected();
        String offer = web.listen("offerReceived");
        String answer = web.listen("answerReceived");
        String candidate = web.listen("candidateReceived");
        web.call("onVoiceOffer", new JSONObject());
        web.call("onVoiceAnswer", new JSONObject());
        web.call("onVoiceCandidate", new JSONObject());
        officer.socket.emit("offer", new JSONObject().put("type", "offer").put("sdp", "v=0 o7").put("receiver", "tourist-1"));
        officer.socket.emit("answer", new JSONObject().put("type", "answer").put("sdp", "v=0 a7").put("caller", "tourist-1"));
        officer.socket.emit("candidate", new JSONObject().put("type", "candidate").put("label", 0)
                .put("id", "audio").put("candidate", "candidate:7").put("sendTo", "tourist-1"));
        // The tourist gets the officer as caller of the offer and as callee of the answer, and
        // only label and candidate of the candidate.
        assertEquals("{\"caller\":\"officer-7\",\"event\":{\"type\":\"offer\",\"sdp\":\"v=0 o7\"}}", data(web, offer).toString());
        assertEquals("{\"event\":{\"type\":\"answer\",\"sdp\":\"v=0 a7\",\"callee\":\"officer-7\"}}", data(web, answer).toString());
        assertEquals("{\"label\":0,\"candidate\":\"candidate:7\"}", data(web, candidate).toString());
    }

    @Test
    public void closeConnectionDisconnectsAndUnregistersTheReceiver() throws Exception {
        WebLayer web = connected();
        // closeConnection has to disconnect the shared socket and unregister the receiver that the
        // start registered for message.received.
        assertTrue(web.await(web.call("closeConnection", new JSONObject())).getBoolean("success"));
        waitFor(() -> !SocketIOManager.getInstance(null, null).getSocket().connected());
        assertFalse(shadowOf(web.activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(receiver -> receiver.getIntentFilter().hasAction("message.received")));
    }
}
