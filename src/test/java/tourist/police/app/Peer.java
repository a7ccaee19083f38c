package tourist.police.app;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

/**
 * A second party on the signaling server, as another user's app would be: one connection of its
 * own with its userID and incidentID, which emits events and keeps those it gets.
 */
public class Peer {
    /** Each event received, as "name data". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final Socket socket;

    public Peer(String socketUrl, String userID, String incidentID) throws URISyntaxException {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.query = "incidentID=" + incidentID + "&userType=officer&userID=" + userID;
        socket = IO.socket(socketUrl, options);
        for (String event : new String[] {"newMessage", "ready", "offer", "answer", "candidate"}) {
            socket.on(event, args -> received.add(event + (args.length > 0 ? " " + args[0] : "")));
        }
        socket.connect();
    }
}
