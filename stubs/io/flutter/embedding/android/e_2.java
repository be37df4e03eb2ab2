package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for the Flutter host activity (the Flutter engine and the Dart app are the host, not
 * served here). onCreate creates the engine and hands it to b(FlutterEngine), where the app
 * registers its channels; the Dart side reaches the engine through getFlutterEngine().
 */
public class e_2 extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        b(flutterEngine);
    }

    public void b(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
