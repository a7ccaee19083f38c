package tourist.police.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Capacitor loads a local plugin only when it is registered before the bridge is built.
        registerPlugin(TTPPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
