package io.flutter.embedding.engine;

import d.a.c.a.b_2;

/**
 * Stand-in for the Flutter engine: d() gives its Dart executor, whose a() gives the messenger
 * that the channels are registered on and that the Dart side sends its calls through.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor d() {
        return dartExecutor;
    }

    public static class DartExecutor {
        private final b_2 messenger = new b_2();

        public b_2 a() {
            return messenger;
        }
    }
}
