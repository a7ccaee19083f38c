/*
 * Bridges a Capacitor web layer to a Socket.IO signalling connection for voice calls.
 * establishConnection must run first, since it alone sets socketIOManager, which every send and
 * listen method then uses. Outgoing calls copy selected fields from the JS arguments into a
 * JSONObject and emit them on the manager's socket under the events "candidate", "offer",
 * "answer", "create", "join" and "ready". Incoming data reaches JavaScript two ways: listeners
 * registered through the manager notify "messageReceived", "candidateReceived", "offerReceived"
 * and "answerReceived", while a broadcast receiver registered in load forwards local intents as
 * "ready", "candidate", "offer", "answer" and "message.received".
 */
package tourist.police.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import io.socket.client.Ack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "TTPPlugin")
public class TTPPlugin extends Plugin {

    /**
     * Null until establishConnection runs with a socketUrl; closeConnection is the only member
     * that checks for null before using it.
     */
    private SocketIOManager socketIOManager;

    @PluginMethod
    public void establishConnection(PluginCall call) {
        // Only socketUrl is checked; incidentID, userType and userID are put in the map even when
        // absent, so a missing one becomes a null value under its key rather than rejecting the
        // call.
        String socketUrl = call.getString("socketUrl");
        if (socketUrl != null) {
            Map<String, String> initialAuthData = new HashMap<>();
            initialAuthData.put("incidentID", call.getString("incidentID"));
            initialAuthData.put("userType", call.getString("userType"));
            initialAuthData.put("userID", call.getString("userID"));

            // The URL and auth map are handed to SocketIOManager.getInstance, and the call
            // resolves as soon as establishConnection returns.
            socketIOManager = SocketIOManager.getInstance(socketUrl, initialAuthData);
            socketIOManager.establishConnection();
            call.resolve();
        } else {
            call.reject("Socket URL and authentication data are required.");
        }
    }


    @Override
    public void load() {
        // Registering here, when Capacitor loads the plugin, means broadcasts are forwarded from
        // startup, before any connection exists.
        super.load();
        setupNotifications();
    }

    private void setupNotifications() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ready");
        intentFilter.addAction("candidate");
        intentFilter.addAction("offer");
        intentFilter.addAction("answer");
        intentFilter.addAction("message.received");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions, and only the five
        // actions added above reach onReceive.
        ContextCompat.registerReceiver(getContext(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Turns each received intent into a JS event named after its action. For "ready" the code
     * extra is wrapped as {"code": ...}; for the others the extra must already be a JSON object
     * string and is parsed as is, e.g. an offerInfo of {"sdp":"x"} becomes the event payload
     * {"sdp":"x"}. An intent without its extra is ignored, and text that fails to parse is
     * rethrown as a RuntimeException.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JSONObject data = new JSONObject();
            switch (action) {
                case "ready":
                    String code = intent.getStringExtra("code");
                    if (code != null) {
                        try {
                            data.put("code", code);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        try {
                            notifyListeners("ready", new JSObject(data.toString()));
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    break;
                case "candidate":
                    String candidateInfo = intent.getStringExtra("candidateInfo");
                    if (candidateInfo != null) {
                        try {
                            notifyListeners("candidate", new JSObject(candidateInfo));
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    break;
                case "offer":
                    String offerInfo = intent.getStringExtra("offerInfo");
                    if (offerInfo != null) {
                        try {
                            notifyListeners("offer", new JSObject(offerInfo));
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    break;
                case "answer":
                    String answerInfo = intent.getStringExtra("answerInfo");
                    if (answerInfo != null) {
                        try {
                            notifyListeners("answer", new JSObject(answerInfo));
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    break;
                case "message.received":
                    // The payload is read from the extra key spelled messageReveivedInfo, so the
                    // sender must use that exact key for the event to fire.
                    String messageReceivedInfo = intent.getStringExtra("messageReveivedInfo");
                    if (messageReceivedInfo != null) {
                        try {
                            notifyListeners("message.received", new JSObject(messageReceivedInfo));
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    break;
            }
        }
    };

    @PluginMethod
    public void closeConnection(PluginCall call) {
        // The manager's connection is closed before the receiver is unregistered; after this no
        // broadcast events reach JavaScript until the plugin is loaded again, since only load
        // registers the receiver.
        super.handleOnDestroy();
        if (socketIOManager != null) {
            socketIOManager.closeConnection();
        }
        getContext().unregisterReceiver(broadcastReceiver);
        call.resolve();
    }

    // When sending a message to the server
    @PluginMethod
    public void sendMessage(PluginCall call) {
        String message = call.getString("message");
        if (message != null) {
            // Only a null message is rejected; an empty string is sent as is.
            socketIOManager.sendMessage(message);
            call.resolve();
        } else {
            call.reject("Missing message parameter");
        }
    }

    // When receiving a message from the server
    @PluginMethod
    public void listenForMessages(PluginCall call) {
        // Every message the manager reports is wrapped as {"message": ...} and sent to JS as
        // messageReceived, a different event from the broadcast-driven message.received.
        socketIOManager.listenForMessages(new SocketIOManager.MessageListener() {
            @Override
            public void onMessageReceived(String message) {
                JSObject ret = new JSObject();
                ret.put("message", message);
                notifyListeners("messageReceived", ret);
            }
        });
        call.resolve();
    }

    @PluginMethod
    public void emitVoiceReady(PluginCall call) {
        // Emits ready with no payload and resolves immediately; no acknowledgement is requested.
        socketIOManager.getSocket().emit("ready");
        call.resolve();
    }


    // Listen for voice candidate
    @PluginMethod
    public void onVoiceCandidate(PluginCall call) {
        // Reshapes the server's candidate payload to just label, read as an int, and candidate; if
        // either key is missing, getInt or getString throws JSONException out of onEventReceived,
        // so no candidateReceived event is sent.
        socketIOManager.listenForEvents("candidate", new SocketIOManager.EventListener()
        {
            @Override
            public void onEventReceived(JSONObject data) throws JSONException {
                JSObject ret = new JSObject();
                ret.put("label", data.getInt("label"));
                ret.put("candidate",  data.getString("candidate"));
                notifyListeners("candidateReceived", ret);
            }
        });
        call.resolve();
    }

    // Listen for voice offer
    @PluginMethod
    public void onVoiceOffer(PluginCall call) {
        // Listen for voice offer event
        socketIOManager.listenForEvents("offer", new SocketIOManager.EventListener() {
            @Override
            public void onEventReceived(JSONObject data) throws JSONException {
                JSObject ret = new JSObject();
                // caller must be a string and event a nested JSON object; any other fields in the
                // server payload are dropped.
                ret.put("caller", data.getString("caller"));
                ret.put("event",  data.getJSONObject("event"));
                notifyListeners("offerReceived", ret);
            }
        });
        call.resolve();
    }

    // Listen for voice answer
    @PluginMethod
    public void onVoiceAnswer(PluginCall call) {
        // Listen for voice answer event
        socketIOManager.listenForEvents("answer", new SocketIOManager.EventListener() {
            @Override
            public void onEventReceived(JSONObject data) {
                JSObject ret = new JSObject();
                // Unlike the candidate and offer handlers, the whole server payload is forwarded
                // untouched under event, so nothing here reads a key that could be missing.
                ret.put("event", data);
                notifyListeners("answerReceived", ret);
            }
        });
        call.resolve();
    }

    // Emit voice create
    @PluginMethod
    public void emitVoiceCreate(PluginCall call) {
        // The call resolves as soon as create is emitted; the server's reply arrives later through
        // the Ack, and only a first argument that is a String is forwarded as {"data": ...} in
        // voiceCreateResponse. Any other reply shape produces no event.
        socketIOManager.getSocket().emit("create", new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0 && args[0] instanceof String) {
                    JSObject ret = new JSObject();
                    ret.put("data", args[0]);
                    notifyListeners("voiceCreateResponse", ret);
                }
            }
        });
        call.resolve();
    }

    // Emit voice join
    @PluginMethod
    public void emitVoiceJoin(PluginCall call) {
        String roomId = call.getString("roomId");
        if (roomId != null) {
            // The room id is sent as a bare string, not wrapped in an object.
            socketIOManager.getSocket().emit("join", roomId);
            call.resolve();
        } else {
            call.reject("Missing roomId parameter");
        }
    }

    @PluginMethod
    public void emitVoiceCandidate(PluginCall call) {
        // Rebuilds the payload from exactly five fields, so extra keys in candidateData are not
        // sent. For example {type:"candidate", label:0, id:"audio", candidate:"c", sendTo:"u1",
        // x:1} is emitted without x.
        JSObject candidateData = call.getObject("candidateData");
        if (candidateData != null) {
            try {
                // Parse the candidate data and emit it to the server
                String type = candidateData.getString("type");
                int label = candidateData.getInteger("label");
                String id = candidateData.getString("id");
                String candidate = candidateData.getString("candidate");
                String sendTo = candidateData.getString("sendTo");

                // Create a JSONObject from the candidate data
                JSONObject candidateObj = new JSONObject();
                candidateObj.put("type", type);
                candidateObj.put("label", label);
                candidateObj.put("id", id);
                candidateObj.put("candidate", candidate);
                candidateObj.put("sendTo", sendTo);

                // Emit the JSONObject to the server
                socketIOManager.getSocket().emit("candidate",candidateObj);
                call.resolve();
            } catch (JSONException e) {
                // A JSONException while reading or building the payload rejects the call with its
                // message, and nothing is emitted because emit comes after all the puts.
                call.reject("JSONException occurred: " + e.getMessage());
            }
        } else {
            call.reject("Invalid candidate data");
        }
    }


    @PluginMethod
    public void emitVoiceOffer(PluginCall call) {
        // Same pattern as emitVoiceCandidate but with type, sdp and receiver; the peer is named
        // receiver here, whereas the answer payload names it caller.
        JSObject data = call.getObject("offerData");
        if (data != null) {
            try {
                // Parse the offer data and emit it to the server
                String type = data.getString("type");
                String sdp = data.getString("sdp");
                String receiver = data.getString("receiver");

                // Create a JSONObject from the received data
                JSONObject offerData = new JSONObject();
                offerData.put("type", type);
                offerData.put("sdp", sdp);
                offerData.put("receiver", receiver);

                // Emit the JSONObject to the server
                socketIOManager.getSocket().emit("offer", offerData);
                call.resolve();
            } catch (JSONException e) {
                call.reject("JSONException occurred: " + e.getMessage());
            }
        } else {
            call.reject("Invalid offer data");
        }
    }


    @PluginMethod
    public void emitVoiceAnswer(PluginCall call) {
        // Mirrors emitVoiceOffer, copying type, sdp and caller; caller uses the same key that
        // onVoiceOffer reads from incoming offers.
        JSObject answerData = call.getObject("answerData");
        if (answerData != null) {
            try {
                // Parse the answer data and emit it to the server
                String type = answerData.getString("type");
                String sdp = answerData.getString("sdp");
                String caller = answerData.getString("caller");

                // Create a JSONObject from the received data
                JSONObject answerObj = new JSONObject();
                answerObj.put("type", type);
                answerObj.put("sdp", sdp);
                answerObj.put("caller", caller);

                // Emit the JSONObject to the server
                socketIOManager.getSocket().emit("answer", answerObj);
                call.resolve();
            } catch (JSONException e) {
                call.reject("JSONException occurred: " + e.getMessage());
            }
        } else {
            call.reject("Invalid answer data");
        }
    }





}
