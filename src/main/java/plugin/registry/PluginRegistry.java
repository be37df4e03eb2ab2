package plugin.registry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Interfaces used by plugins to register with the host and receive activity callbacks.
 */
public interface PluginRegistry {

    /**
     * Gives a plugin access to its contexts, activity and messenger, and lets it register
     * listeners for activity callbacks.
     */
    @Deprecated
    interface Registrar {

        BinaryMessenger getMessenger();

        Context getContext();

        Activity getActivity();

        Context getApplicationContext();

        @Deprecated
        Registrar addViewDestroyListener(ViewDestroyListener listener);

        /**
         * Each add method returns a Registrar, so several listeners can be registered in one
         * chained expression.
         */
        Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener);

        Registrar addActivityResultListener(ActivityResultListener listener);
    }

    /**
     * Callback for {@link Activity#onActivityResult(int requestCode, int resultCode, Intent intent)}.
     */
    interface ActivityResultListener {
        /**
         * requestCode is the value the activity was started with; per Android, data may be null.
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Callback for {@link
     * Activity#onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)}.
     */
    interface RequestPermissionsResultListener {
        /**
         * Per Android, grantResults[i] is the outcome for permissions[i], and both arrays can be
         * empty when the request is interrupted.
         */
        boolean onRequestPermissionsResult(
                int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Callback invoked when a view is destroyed.
     */
    @Deprecated
    interface ViewDestroyListener {
        boolean onViewDestroy(io.flutter.view.FlutterView view);
    }

    /**
     * Callback that receives a new intent.
     */
    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }

    /**
     * Callback invoked when the user leaves the activity.
     */
    interface UserLeaveHintListener {
        void onUserLeaveHint();
    }
}
