/*
 * Keeps the last visited remote id and step id in the app-private "ideal_settings" preferences
 * file. saveLastVisit writes both keys through one editor, so they are stored together;
 * getLastVisit returns a new map keyed by the same two names, and clear wipes every key in the
 * file.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SettingsStore {
    private SharedPreferences preferences;

    public SettingsStore(Context context) {
        preferences = context.getSharedPreferences("ideal_settings",
                Context.MODE_PRIVATE);
    }

    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public void saveLastVisit(String remoteId, String stepId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LAST_VISIT_REMOTE_ID", remoteId);
        editor.putString("LAST_VISIT_STEP_ID", stepId);
        editor.apply();
    }

    public Map<String, String> getLastVisit() {
        Map<String, String> lastVisit = new HashMap<String, String>();
        // Keys that were never saved, or were removed by clear, read back as the empty default, so
        // the map always holds both entries.
        String remoteId = preferences.getString("LAST_VISIT_REMOTE_ID", "");
        String stepId = preferences.getString("LAST_VISIT_STEP_ID", "");

        lastVisit.put("LAST_VISIT_REMOTE_ID", remoteId);
        lastVisit.put("LAST_VISIT_STEP_ID", stepId);

        return lastVisit;
    }
}
