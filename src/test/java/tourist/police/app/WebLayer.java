package tourist.police.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web layer's side of Capacitor's bridge under Robolectric, as a page in the WebView and the
 * rest of a device use it: launches MainActivity, posts plugin calls to the bridge's
 * {@code androidBridge} interface, sends in-app broadcasts, and collects every message that the
 * native side hands back through {@code window.Capacitor.fromNative(…)}.
 * Test and start classes that use it run with {@code @Config(shadows = WebLayer.RecordingWebView.class)}.
 */
public class WebLayer {

    /** ShadowWebView keeps only the last script; this one keeps them all. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    public final MainActivity activity;
    private final RecordingWebView webView;
    private final MessageHandler androidBridge;
    private final List<JSONObject> unclaimed = new ArrayList<>();
    private int read;
    private int nextCallbackId = 1;

    public WebLayer() {
        // The device's installed WebView, which Capacitor's bridge reads as it starts.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = Shadow.extract(activity.getBridge().getWebView());
        androidBridge = (MessageHandler) webView.getJavascriptInterface("androidBridge");
    }

    /** Posts a call of TTPPlugin's method as the web layer does; returns its callbackId. */
    public String call(String methodName, JSONObject options) throws JSONException {
        return post(new JSONObject().put("pluginId", "TTPPlugin").put("methodName", methodName).put("options", options));
    }

    /** Posts {pluginId, methodName, options} with the next callbackId. */
    public String post(JSONObject call) throws JSONException {
        String callbackId = String.valueOf(nextCallbackId++);
        androidBridge.postMessage(new JSONObject(call.toString()).put("type", "message").put("callbackId", callbackId).toString());
        settle();
        return callbackId;
    }

    /** Listens to a plugin event as the web layer does; returns the callbackId its events come back under. */
    public String listen(String eventName) throws JSONException {
        return call("addListener", new JSONObject().put("eventName", eventName));
    }

    /** Sends an in-app broadcast with string extras to the app's package. */
    public void broadcast(String action, JSONObject extras) throws JSONException {
        Intent intent = new Intent(action).setPackage(activity.getPackageName());
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, extras.getString(key));
        }
        activity.sendBroadcast(intent);
        settle();
    }

    /** Runs what the plugin's thread and the main thread have queued. */
    public void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("CapacitorPlugins")) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages handed to the web layer since the last call of this method. */
    public List<JSONObject> received() throws JSONException {
        settle();
        List<JSONObject> messages = new ArrayList<>();
        for (; read < webView.scripts.size(); read++) {
            String script = webView.scripts.get(read);
            messages.add(new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))));
        }
        unclaimed.addAll(messages);
        return messages;
    }

    /** Waits up to millis for the next message under callbackId that no earlier call took; null when none comes. */
    public JSONObject await(String callbackId, long millis) throws JSONException, InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            received();
            for (JSONObject message : unclaimed) {
                if (message.getString("callbackId").equals(callbackId)) {
                    unclaimed.remove(message);
                    return message;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public JSONObject await(String callbackId) throws JSONException, InterruptedException {
        return await(callbackId, 5000);
    }
}
