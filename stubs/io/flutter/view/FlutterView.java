package io.flutter.view;

/** Stand-in for Flutter's view, named only by PluginRegistry.ViewDestroyListener. */
public class FlutterView {
}
