/*
 * Keeps one Socket.IO client socket for the app inside a lazily created shared instance, built
 * from a server URL plus query parameters. Callers get the instance, register listeners, then
 * connect, and sending and receiving all go through that socket. Each listener call adds a handler
 * with socket.on, so registering twice gives two handlers.
 */
package tourist.police.app;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.global.Global;

import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketIOManager {
  private Socket socket;

  /**
   * Set on the first successful getInstance call and then kept for the life of the class.
   */
  private static SocketIOManager instance;
  private SocketIOManager(String url, Map<String, String> params) {
    try {
      IO.Options options = new IO.Options();
      // For example {"user":"a b"} becomes the query user=a%20b.
      options.query = buildQuery(params);
      socket = IO.socket(url, options);
    } catch (URISyntaxException e) {
      // A malformed url surfaces as an unchecked exception, leaving instance null so a later call
      // can retry.
      throw new RuntimeException(e);
    }

    socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
      @Override
      public void call(Object... args) {
        System.out.println("Socket Connected: Good!!");
      }
    });
  }

  /**
   * Joins entries as key=value pairs separated by '&', in the map's iteration order, with each
   * value URI-encoded. Entries with a null value are left out. An empty map gives an empty query.
   */
  private String buildQuery(Map<String, String> params) {
    StringBuilder query = new StringBuilder();
    for (Map.Entry<String, String> param : params.entrySet()) {
      if (param.getValue() == null) {
        continue;
      }
      if (query.length() > 0) {
        query.append('&');
      }
      query.append(param.getKey());
      query.append('=');
      query.append(Global.encodeURIComponent(param.getValue()));
    }
    return query.toString();
  }

  /**
   * Only the first call's url and params are used; later calls return the existing instance
   * unchanged, and synchronization stops two threads building two sockets.
   */
  public static synchronized SocketIOManager getInstance(String url, Map<String, String> params) {
    if (instance == null) {
      instance = new SocketIOManager(url, params);
    }
    return instance;
  }

  public void establishConnection() {
    socket.connect();
  }

  public void closeConnection() {
    socket.disconnect();
  }

  public void sendMessage(String message) {
    socket.emit("message", message);
  }

  public void listenForMessages(MessageListener listener) {
    socket.on("newMessage", new Emitter.Listener() {
      @Override
      public void call(Object... args) {
        // Takes the first event argument as the message text.
        String message = (String) args[0];
        listener.onMessageReceived(message);
      }
    });
  }

  public void listenForEvents(String eventName, EventListener listener) {
    socket.on(eventName, args -> {
      try {
        Object data = args[0];
        // Payloads that are not a JSONObject are logged and never reach the listener.
        if (data instanceof JSONObject) {
          listener.onEventReceived((JSONObject) data);
        } else {
          // Handle unexpected data type
          System.out.println("Received data is not in JSONObject format");
        }
      } catch (JSONException e) {
        // Handle potential JSONException
        System.err.println("JSONException in listener for event " + eventName + ": " + e.getMessage());
      }
    });
  }

  public interface MessageListener {
    void onMessageReceived(String message);
  }
  public interface EventListener {
    /**
     * A JSONException thrown here is caught and logged by listenForEvents.
     */
    void onEventReceived(JSONObject data) throws JSONException;
  }

  public Socket getSocket() {
    return socket;
  }
}
