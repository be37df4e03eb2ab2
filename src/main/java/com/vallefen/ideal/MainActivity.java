/*
 * Connects Flutter code to native Android through several method channels. One channel opens a
 * camera activity or launches the app whose package matches a given APK. One moves and resolves
 * file paths between internal storage and the first non-emulated storage volume. One replays a
 * saved visit, and one starts an external app for a visit. Calls that start an activity store
 * their pending result in a field, and onActivityResult completes it later. For visits, a
 * broadcast receiver registered just before launch captures a JSON payload that is appended to the
 * returned content after a semicolon.
 */
package com.vallefen.ideal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import plugin.registry.MethodCall;
import plugin.registry.MethodChannel;

import storage.StorageHelper;
import storage.SettingsStore;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FlutterActivity {

  /**
   * Pending replies held until onActivityResult. Each is overwritten by the next call on its
   * channel, so only the latest caller is answered.
   */
  private MethodChannel.Result visitResult;
  private MethodChannel.Result cameraResult;

  private String photoChannelName = "channel.vallefen.com/photo";
  private String pathChannelName = "channel.vallefen.com/path";

  /**
   * Values for the extras sent to the external app. Every openApp call overwrites them with the
   * Flutter arguments.
   */
  String method = "";
  String login = "demo_user";
  String password = "PASSWORD_PLACEHOLDER";

  /**
   * JSON text captured by the share receiver. It is reset to empty on each launch, so a payload
   * from an earlier visit is not appended to a new result.
   */
  private String broadcastResult;

  private BroadcastReceiver shareReceiver;

  private SettingsStore preferences;

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    // Must be created before registerChannels, because registerVisitChannel reads it straight
    // away.
    preferences = new SettingsStore(this);

    GeneratedPluginRegistrant.registerWith(flutterEngine);
    registerChannels(flutterEngine);
  }

  private void registerChannels(FlutterEngine flutterEngine) {
    registerOpenAppChannel(flutterEngine);
    registerPathChannel(flutterEngine);
    registerVisitChannel(flutterEngine);

    registerPhotoChannel(flutterEngine);
  }

  private void registerPhotoChannel(FlutterEngine flutterEngine) {
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), photoChannelName)
        .setMethodCallHandler((call, result) -> {
          // Method names are compared exactly, so any other name, including one with extra spaces,
          // gets notImplemented.
          if (call.method.equals("OpenCameraActivity")) {
            openCamera(call, result);
          } else if (call.method.equals("OPEN_FILE")) {
            String filePath = call.argument("file_path");
            openInstalledApk(filePath, result);
          } else {
            result.notImplemented();
          }
        });
  }

  /**
   * Reads the package name from the APK archive and answers true only when an installed app has
   * the same name (ignoring surrounding whitespace), and it launches that app. A missing file, an
   * unparsable archive or a package that is not installed all answer false.
   */
  private void openInstalledApk(String path, MethodChannel.Result result) {
    File apk = new File(path);
    if (apk.exists()) {
      String packageName = null;

      PackageManager manager = getPackageManager();
      List<ApplicationInfo> packages =
          manager.getInstalledApplications(PackageManager.GET_META_DATA);

      boolean exists = false;
      // Returns null when the archive cannot be parsed, and the null check in the loop then leaves
      // exists false.
      packageName = getArchivePackageName(this, apk.getAbsolutePath());
      for (ApplicationInfo packageInfo : packages) {
        if (packageName != null && packageInfo.packageName.trim().equals(packageName.trim())) exists = true;
      }

      if (!exists) result.success(false);
      else {
        Log.e(MainActivity.class.getSimpleName(), packageName);
        launchPackage(packageName);
        result.success(true);
      }
    } else {
      Log.e(MainActivity.class.getSimpleName(), "Не получилось");
      result.success(false);
    }
  }

  private static String getArchivePackageName(Context context, String apkPath) {
    PackageInfo info =
        context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
    if (info != null) return info.packageName;
    else return null;
  }

  private void launchPackage(String packageName) {
    // When the package has no launcher intent, falls back to viewing its market details URI.
    // NEW_TASK is added in both branches because the intent is started from an activity for a
    // separate app.
    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
    if (launchIntent != null) {
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    } else {
      launchIntent = new Intent(Intent.ACTION_VIEW);
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      launchIntent.setData(Uri.parse("market://details?id=" + packageName));
    }
    startActivity(launchIntent);
  }

  private void openCamera(MethodCall call, MethodChannel.Result result) {
    String photoPath = call.argument("photo_path");
    String outletTitle = call.argument("outlet_title");
    String employee = call.argument("employee");

    // Kept so that onActivityResult can answer it under request code 1001 when the camera activity
    // finishes.
    cameraResult = result;
    Intent intent = new Intent(this, PureCameraActivity.class);
    intent.putExtra("photo_path", photoPath);
    intent.putExtra("outlet_title", outletTitle);
    intent.putExtra("employee", employee);
    startActivityForResult(intent, 1001);
  }

  private void registerPathChannel(FlutterEngine flutterEngine) {
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), pathChannelName)
        .setMethodCallHandler(
            (call, result) -> {
              if (call.method.equals("MOVE_FILE")) {
                String path = call.argument("FILE_PATH");

                // With more than one volume, take the first one that is not emulated storage
                String sdCardPath = null;
                List<String> paths = new ArrayList<>();
                paths.addAll(
                    StorageHelper.getInstance().getStorageVolumePaths(getApplicationContext(), true));
                // A single volume counts as built-in storage, so sdCardPath stays null and nothing
                // is moved.
                if (paths.size() > 1) {
                  for (String item : paths) {
                    if (!item.contains("emulated")) {
                      sdCardPath = item;
                      break;
                    }
                  }
                }
                boolean moved = false;
                String internalPath = getApplication().getFilesDir().getPath();
                String newPath = null;
                if (sdCardPath != null && !sdCardPath.isEmpty()) {
                  // Keeps the part of the path below the internal files dir. Example: internal
                  // /data/user/0/com.vallefen.ideal/files, path …/files/photos/a.jpg and volume
                  // /storage/AB12 give
                  // /storage/AB12/Android/data/com.vallefen.ideal/files/photos/a.jpg.
                  newPath =
                      sdCardPath + "/Android/data/com.vallefen.ideal/files" + path.replace(internalPath, "");
                  moved = StorageHelper.getInstance().copyFile(path, newPath);
                  // The source is deleted only after a successful copy, so a failed copy leaves
                  // the original in place.
                  if (moved) {
                    File file = new File(path);
                    if (file.exists()) {
                      file.delete();
                      Log.i(MainActivity.class.getSimpleName(), "Файл по пути " + path + " удален");
                    }
                  }
                }
                // Flutter always gets a path back: the new one if the move succeeded, otherwise
                // the unchanged input.
                if (moved) {
                  result.success(newPath);
                } else {
                  result.success(path);
                }
              } else if (call.method.trim().equals("GET_FILE_PATH")) {
                String path = call.argument("FILE_PATH");
                String sdCardPath = null;
                List<String> paths = new ArrayList<>();
                paths.addAll(
                    StorageHelper.getInstance().getStorageVolumePaths(getApplicationContext(), true));
                if (paths.size() > 1) {
                  for (String item : paths) {
                    if (!item.contains("emulated")) {
                      sdCardPath = item;
                      break;
                    }
                  }
                }
                // Maps the path onto the removable volume by removing the external storage root.
                // Example: /storage/emulated/0/Pictures/x.jpg becomes <volume>/Pictures/x.jpg.
                String newPath =
                    sdCardPath + path.replace(Environment.getExternalStorageDirectory().getPath(), "");
                File sdFile = new File(newPath);
                File file = new File(path);
                // The copy on the removable volume wins over the original, and null is returned
                // when neither exists.
                if (sdFile.exists()) {
                  result.success(sdFile.getAbsolutePath());
                } else if (file.exists()) {
                  result.success(file.getAbsolutePath());
                } else {
                  result.success(null);
                }
              } else if (call.method.trim().equals("GET_SD_CARD_PATH")) {
                String path = call.argument("FILE_PATH");
                String sdCardPath = null;
                List<String> paths = new ArrayList<>();
                paths.addAll(
                    StorageHelper.getInstance().getStorageVolumePaths(getApplicationContext(), true));
                if (paths.size() > 1) {
                  for (String item : paths) {
                    if (!item.contains("emulated")) {
                      sdCardPath = item;
                      break;
                    }
                  }
                }
                // With no removable volume the input comes back unchanged. Otherwise the mapped
                // path is returned only if that file exists.
                if (sdCardPath == null || sdCardPath.isEmpty()) result.success(path);
                else {
                  String newPath =
                      sdCardPath + path.replace(Environment.getExternalStorageDirectory().getPath(), "");
                  File file = new File(newPath);
                  if (file.exists()) {
                    result.success(newPath);
                  } else {
                    result.success(path);
                  }
                }
              } else if (call.method.trim().equals("GET_REMOVABLE_PATH")) {
                String path = null;
                List<String> paths = new ArrayList<>();
                paths.addAll(
                    StorageHelper.getInstance().getStorageVolumePaths(getApplicationContext(), true));
                if (paths.size() > 1) {
                  for (String item : paths) {
                    if (!item.contains("emulated")) {
                      path = item;
                      break;
                    }
                  }
                }
                // Returns null when there is no second, non-emulated volume. Otherwise returns the
                // app's files directory on that volume.
                if (path == null || path.isEmpty()) result.success(path);
                else {
                  String newPath = path + "/Android/data/com.vallefen.ideal/files";
                  result.success(newPath);
                }
              } else {
                result.notImplemented();
              }
            });
  }

  /**
   * Runs once while the engine is configured. The channel is registered only when a saved visit
   * has both ids, so in every other case calls on it find no handler. Every call, whatever its
   * method, gets the same string.
   */
  private void registerVisitChannel(FlutterEngine flutterEngine) {
    Map<String, String> lastVisit = preferences.getLastVisit();
    if (lastVisit != null) {
      String lastVisitRemoteId = lastVisit.get("LAST_VISIT_REMOTE_ID");
      String lastVisitStepId = lastVisit.get("LAST_VISIT_STEP_ID");
      if (isNotEmpty(lastVisitRemoteId) && isNotEmpty(lastVisitStepId)) {
        // Example: remote id V7 and step 3 give {"VISIT_REMOTE_ID":"V7","STEP_ID":"3"}.
        String jsonVisit =
            String.format(
                "{\"VISIT_REMOTE_ID\":\"%s\",\"STEP_ID\":\"%s\"}",
                lastVisitRemoteId, lastVisitStepId);
        // Cleared only after the ids have been copied into jsonVisit, which the handler keeps in
        // its closure.
        preferences.clear();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "app.ideal.vallefen.com/cnannel")
            .setMethodCallHandler((call, result) -> result.success(jsonVisit));
      }
    }
  }

  private boolean isNotEmpty(String item) {
    return item != null && !item.isEmpty();
  }

  private void registerOpenAppChannel(FlutterEngine flutterEngine) {
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "channel.vallefen.com/openapp")
        .setMethodCallHandler(
            (call, result) -> {
              if (call.method.equals("openApp")) {
                int userId = call.argument("USER_ID");
                String visitId = call.argument("VISIT_REMOTE_ID");
                Integer stepId = call.argument("STEP_ID");
                String outletId = call.argument("IR_OUTLET_CODE");

                // launchIntelligenceRetail reads these fields when it builds the intent, so they
                // must be set before the call below.
                method = call.argument("METHOD");
                login = call.argument("IR_LOGIN");
                password = call.argument("IR_PASSWORD");

                // Saved before launch so that both the failure path of the launch and
                // onActivityResult can answer it.
                visitResult = result;
                launchIntelligenceRetail(userId, visitId, outletId, stepId);
              } else {
                result.notImplemented();
              }
            });
  }

  /**
   * Unregisters any earlier receiver first, so at most one is registered at a time and repeated
   * launches do not stack receivers.
   */
  private void registerShareReceiver() {
    broadcastResult = "";
    if (shareReceiver != null) unregisterReceiver(shareReceiver);
    registerReceiver(
        shareReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            Bundle result = intent.getExtras();
            if (result != null) {
              try {
                // Parsing only validates the text. The string is stored only if it is valid JSON;
                // otherwise the previous value stays.
                new JSONObject(result.getString("json"));
                broadcastResult = result.getString("json");
                Log.e(MainActivity.class.getSimpleName(), "broadCastResult: " + broadcastResult);
              } catch (JSONException e) {
                Log.e(MainActivity.class.getSimpleName(), "Error: " + e.getMessage());
              }
            }
          }
        },
        new IntentFilter("IR_BROADCAST_SHARESHELF"));
  }

  /**
   * A NameNotFoundException means the package manager has no such package, so the answer is false.
   */
  private static boolean isPackageInstalled(Context context, String packagename) {
    PackageManager packageManager = context.getPackageManager();
    try {
      packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Returns false both for a package that is not found and for one that is disabled.
   */
  private static boolean isPackageEnabled(Context context, String packagename) {
    boolean enabled = false;
    try {
      ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packagename, 0);
      if (applicationInfo != null) {
        enabled = applicationInfo.enabled;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return enabled;
  }

  /**
   * Launches only when the target is installed, enabled and has a launcher intent. In every other
   * case the pending visit result gets notImplemented. The receiver is registered first so that a
   * broadcast sent during the session is caught.
   */
  private void launchIntelligenceRetail(
      int userId, String visitId, String outletId, int stepId) {
    registerShareReceiver();
    PackageManager pm = getPackageManager();
    Intent intent = pm.getLaunchIntentForPackage("com.intelligenceretail.www.pilot");
    if (isPackageInstalled(getApplicationContext(), "com.intelligenceretail.www.pilot")) {
      if (isPackageEnabled(getApplicationContext(), "com.intelligenceretail.www.pilot")) {
        if (intent != null) {
          intent.setAction("android.intent.action.RUN");
          // Clears the flags set by getLaunchIntentForPackage. Starting a NEW_TASK activity for a
          // result returns RESULT_CANCELED at once, so without this the 1002 result would never
          // carry data.
          intent.setFlags(0);

          intent.putExtra("method", method);
          intent.putExtra("login", login);
          intent.putExtra("password", password);

          intent.putExtra("id", userId);
          intent.putExtra("visit_id", visitId);
          intent.putExtra("store_id", outletId);
          // Saved before starting, so that a later configureFlutterEngine can offer this visit
          // through registerVisitChannel.
          preferences.saveLastVisit(visitId, String.valueOf(stepId));
          startActivityForResult(intent, 1002);
          return;
        }
      }
    }
    visitResult.notImplemented();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // A visit result must carry a URI whose text parses as JSON. Unreadable or invalid content
    // makes the visit reply notImplemented.
    if (resultCode == RESULT_OK && requestCode == 1002 && intent != null && intent.getData() != null) {
      String content = readContentUri(intent.getData());
      try {
        if (content == null) throw new JSONException("The result could not be read");
        JSONObject jObject = new JSONObject(content);
        jObject.put("report", "Для отчета...");

        if (visitResult != null) {
          // Example: content {"a":1} and broadcast {"b":2} give {"a":1};{"b":2}. If no broadcast
          // arrived, the string ends with a bare semicolon.
          content += ";" + broadcastResult;
          visitResult.success(content);
        }
      } catch (JSONException jsonException) {
        if (visitResult != null) visitResult.notImplemented();
        Log.e(MainActivity.class.getSimpleName(), "Error: " + jsonException.getMessage());
      }
    } else if (resultCode == RESULT_OK && requestCode == 1001) {
      // The camera activity reports through the success extra, which defaults to false.
      boolean success = intent.getBooleanExtra("success", false);
      cameraResult.success(success);
    } else {
      // Cancelled or failed results answer the pending reply: false for the camera, notImplemented
      // for a visit. super is called only when the intent has no extras.
      if (requestCode == 1001 && cameraResult != null) cameraResult.success(false);
      if (requestCode == 1002 && visitResult != null) visitResult.notImplemented();
      if (intent != null && intent.getExtras() != null) {
        Log.e(
            MainActivity.class.getSimpleName(),
            "ERROR_ACTIVITY_RESULT " + intent.getExtras().getString("error"));
      } else {
        super.onActivityResult(requestCode, resultCode, intent);
      }
    }
  }

  /**
   * Joins the lines without separators, so "{\n\"a\":1\n}" becomes {"a":1}. Any exception returns
   * null, which onActivityResult turns into a JSONException.
   */
  private String readContentUri(final Uri uri) {
    String result = null;
    String line;
    StringBuffer sb = new StringBuffer();
    InputStream is;
    InputStreamReader isr;
    BufferedReader br;
    try {
      is = getContentResolver().openInputStream(uri);
      isr = new InputStreamReader(is);
      br = new BufferedReader(isr);
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      br.close();
      result = sb.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return result;
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    String action = intent.getAction();
    // VIEW intents reaching the running activity are handed to the share receiver, so a payload
    // delivered this way is captured like the broadcast. They are ignored until a launch has
    // registered a receiver.
    if (Intent.ACTION_VIEW.equals(action)) {
      if (shareReceiver != null) shareReceiver.onReceive(getApplicationContext(), intent);
    }
  }
}
