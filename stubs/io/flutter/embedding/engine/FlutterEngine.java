package io.flutter.embedding.engine;

import plugin.registry.BinaryMessenger;

/**
 * Stand-in for the Flutter engine: its Dart executor gives the messenger that the channels are
 * registered on and that the Dart side sends its calls through.
 */
public class FlutterEngine {
    /**
     * The real engine needs a Context and native code; this one needs neither.
     */
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public static class DartExecutor {
        private final BinaryMessenger messenger = new BinaryMessenger();

        public BinaryMessenger getBinaryMessenger() {
            return messenger;
        }
    }
}
