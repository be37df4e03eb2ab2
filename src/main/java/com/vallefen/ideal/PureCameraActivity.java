/*
 * Runs a full-screen camera screen: it previews the camera on a SurfaceView, takes a JPEG when the
 * shot button is pressed, and hands the bytes to a background task that scales, rotates, stamps
 * and saves the image at the path given by the starting Intent's "photo_path" extra. A
 * rotation-vector sensor listener moves the control strip to the screen edge that matches how the
 * device is held, without rotating the activity itself. CameraController is rebuilt in onStart and
 * released in onPause and onStop, and every resume after a pause recreates the whole activity, so
 * flash and focus choices are kept in the FlashMode singleton rather than in fields. After a save,
 * the screen switches to a preview where the user either accepts the photo (RESULT_OK) or deletes
 * the file and shoots again.
 */
package com.vallefen.ideal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.github.chrisbanes.photoview.PhotoView;
import com.vallefen.ideal_audit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import storage.FlashMode;

public class PureCameraActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Edge index 0 to 3 last produced by updateOrientation; the controls are relaid out only when
     * a new reading changes it.
     */
    private int orientationIndex = 0;
    private Sensor rotationVectorSensor;
    private SensorManager sensorManager;
    View controls;
    ImageView orientationButton;
    ImageButton shotButton;
    SurfaceHolder surfaceHolder;
    /**
     * Both start at 0. They are read through getLatitude and getLongitude at the moment each
     * picture is taken.
     */
    private double latitude = 0, longitude = 0;
    PreviewCallback previewCallback;
    private CameraController cameraController;
    /**
     * Set by onPause and cleared by onResume, so each pause causes exactly one recreate().
     */
    private boolean wasPaused = false;
    /**
     * Mirrors the "HAS_IMG" extra. showPhoto writes that extra back into this activity's own
     * Intent, and recreate() keeps the Intent, so after a recreate the flag tells onCreate to open
     * straight into the saved-photo preview.
     */
    private boolean hasImage = false;
    /**
     * Stamp texts taken from the Intent; readIntentExtras replaces a missing value with "" so the
     * stamp never prints "null".
     */
    private String outletTitle;
    private String employee;

    private String photoPath;
    private FrameLayout photoLayout;
    private ConstraintLayout previewLayout;
    private PhotoView photoPreview;
    private ImageButton reloadButton;
    private ImageButton successButton;
    private ImageButton flashButton;
    private ImageButton focusButton;

    /**
     * Returns null when the file does not exist or cannot be decoded, so callers must check the
     * result.
     */
    private Bitmap loadBitmap(String pathName) {
        Bitmap bmp = null;
        File file = new File(pathName);
        if (file.exists()) {
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bmp;
    }

    /**
     * Handles one captured JPEG off the UI thread: decode, scale and rotate, stamp, save, then
     * read coordinates back through ExifInterface. A normal run ends in onPostExecute, which shows
     * the preview. A cancel raised by saveJpeg ends in onCancelled, which finishes the activity
     * instead.
     */
    class PhotoSaveTask extends AsyncTask<Object, Object, Object> {
        private Context context;
        private String stampSource;
        private int pictureId;
        private String pictureName;
        private String savePath;
        final double latitude, longitude;

        /**
         * The coordinates and stamp source are fixed at construction, so later changes to the
         * activity's values do not affect a task that is already running.
         */
        public PhotoSaveTask(Context context, double latitude, double longitude, String stampSource) {
            setContext(context);
            this.latitude = latitude;
            this.longitude = longitude;
            this.stampSource = stampSource;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Formats the current time with the pattern from the simple_date_format resource in a
         * Russian locale. Its hashCode becomes pictureId, and the photo directory plus the
         * timestamp plus ".jpg" becomes pictureName; onCancelled reports both. The path returned
         * for writing is the activity's "photo_path" extra. getPhotoDirectory also creates the
         * directory as a side effect.
         */
        private String resolvePhotoPath() {
            String path = getPhotoDirectory(getContext());
            String timestamp = new SimpleDateFormat(getContext().getResources().getString(R.string.simple_date_format), new Locale("ru", "RU")).format(new Date());
            pictureId = timestamp.hashCode();
            pictureName = path + timestamp + ".jpg";
            return getIntent().getStringExtra("photo_path");
        }

        private void setContext(Context context) {
            this.context = context;
        }

        /**
         * Writes the bitmap at JPEG quality 90. If compress returns false or an IOException
         * occurs, cancel(true) is called, which sends completion to onCancelled instead of
         * onPostExecute.
         */
        private void saveJpeg(Bitmap bitmap, String path) {
            try {
                FileOutputStream out = new FileOutputStream(path);
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    cancel(true);
                }
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                cancel(true);
            }
        }

        /**
         * Builds three lines of text (the date as dd.MM.yyyy, the outlet title, the employee) and
         * paints them over a filled band along the top edge of the bitmap.
         */
        private void drawStamp(Bitmap bitmap, Date date, String stampSource) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", new Locale("ru", "RU"));
            String time = "Дата: " + dateFormat.format(date);

            // отрисовываем полученный данные
            String stampText = time + "\n"
                    + "ТТ: " + outletTitle + "\n"
                    + "Сотрудник: " + employee;


            Canvas canvas = new Canvas(bitmap);

            TextPaint paint = new TextPaint();
            // The size is in bitmap pixels, so the stamp looks smaller on higher-resolution
            // photos.
            paint.setTextSize(18);
            paint.setARGB(0xFF, 0, 00, 00);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);
            // Wrap width leaves 16 px of margin to allow for the 10 px shift applied before
            // drawing. For a bitmap 840 px wide, lines wrap at 824 px.
            int width = canvas.getWidth() - 16;
            StaticLayout textLayout = new StaticLayout(stampText, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, false);
            Rect background = new Rect();
            // The band spans the full width and exactly the height of the laid-out text, so a long
            // outlet title that wraps onto extra lines makes the band taller.
            background.set(0, 0, bitmap.getWidth(), textLayout.getHeight());

            Paint paintbg = new Paint();
            paintbg.setARGB(0xFF, 0xff, 00, 00);
            paintbg.setAntiAlias(true);
            canvas.drawRect(background, paintbg);

            // save/restore keeps the 10 px translation from affecting anything drawn on this
            // canvas afterwards.
            canvas.save();
            canvas.translate(10, 0);
            textLayout.draw(canvas);
            canvas.restore();
        }

        /**
         * Opens the EXIF block of the saved file and parses the coordinate strings that
         * doInBackground put into the map. An IOException while opening the file is logged and
         * swallowed.
         */
        private void writeGpsExif(String path, Map<String, String> attr) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(path);
                double latitude = Double.parseDouble(attr.get(ExifInterface.TAG_GPS_LATITUDE));
                double longitude = Double.parseDouble(attr.get(ExifInterface.TAG_GPS_LONGITUDE));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private Context getContext() {
            return context;
        }

        /**
         * params[0] must be the JPEG byte array that onPictureTaken passes in.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            byte[] imgData = (byte[]) params[0];

            Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            Matrix rotationMatrix = new Matrix();
            // Scaling is applied before rotation. For example, a 1600x1200 capture becomes
            // 1120x840, and with a 90 degree rotation it ends up 840x1120.
            rotationMatrix.postScale(0.7f, 0.7f);
            // Queries camera id 0 against the current display rotation, so the saved image is
            // turned the same way as the preview.
            rotationMatrix.postRotate(computeDisplayRotation(0));
            // Filtering is on for smoother scaling; the decoded original is replaced by the
            // transformed copy.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
            // The stamp is drawn after rotation so its band lies along the top of the final,
            // upright image.
            drawStamp(bitmap, new Date(), stampSource);

            savePath = resolvePhotoPath();
            saveJpeg(bitmap, savePath);

            // Only the two GPS entries carry values. latitude + "" gives the Double.toString form,
            // for example "0.0", which Double.parseDouble in writeGpsExif reads back.
            Map<String, String> exifProps = new HashMap<>();
            exifProps.put(ExifInterface.TAG_F_NUMBER, "");
            exifProps.put(ExifInterface.TAG_DATETIME, "");
            exifProps.put(ExifInterface.TAG_EXPOSURE_TIME, "");
            exifProps.put(ExifInterface.TAG_FLASH, "");
            exifProps.put(ExifInterface.TAG_FOCAL_LENGTH, "");
            exifProps.put(ExifInterface.TAG_GPS_ALTITUDE, "");
            exifProps.put(ExifInterface.TAG_GPS_ALTITUDE_REF, "");
            exifProps.put(ExifInterface.TAG_GPS_DATESTAMP, "");
            exifProps.put(ExifInterface.TAG_GPS_LATITUDE, latitude + "");
            exifProps.put(ExifInterface.TAG_GPS_LATITUDE_REF, "");
            exifProps.put(ExifInterface.TAG_GPS_LONGITUDE, longitude + "");
            exifProps.put(ExifInterface.TAG_GPS_LONGITUDE_REF, "");
            exifProps.put(ExifInterface.TAG_GPS_PROCESSING_METHOD, "");
            exifProps.put(ExifInterface.TAG_GPS_TIMESTAMP, "");
            exifProps.put(ExifInterface.TAG_IMAGE_LENGTH, "");
            exifProps.put(ExifInterface.TAG_IMAGE_WIDTH, "");
            exifProps.put(ExifInterface.TAG_ISO_SPEED_RATINGS, "");
            exifProps.put(ExifInterface.TAG_MAKE, "");
            exifProps.put(ExifInterface.TAG_MODEL, "");
            exifProps.put(ExifInterface.TAG_ORIENTATION, "");
            exifProps.put(ExifInterface.TAG_WHITE_BALANCE, "");

            writeGpsExif(savePath, exifProps);
            // Frees the pixel memory once the file is written; the bitmap must not be touched
            // after this call.
            bitmap.recycle();
            return null;
        }

        /**
         * Runs on the UI thread after a run that was not cancelled, and reloads the written file
         * from "photo_path" into the preview.
         */
        @Override
        protected void onPostExecute(Object o) {
            showSavedPhoto();
        }

        /**
         * Runs on the UI thread after saveJpeg cancels the task. It shows a toast, releases the
         * camera, and returns RESULT_CANCELED carrying the pictureId and pictureName computed in
         * resolvePhotoPath before it finishes.
         */
        @Override
        protected void onCancelled(Object o) {
            Toast.makeText(getContext(), "Не удалось обработать изображение (не сохраненно)", Toast.LENGTH_LONG).show();
            if (cameraController != null) cameraController.release();
            Intent intent = new Intent();
            intent.putExtra("picture_id", pictureId);
            intent.putExtra("picture", pictureName);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Owns the single Camera instance. Each startCamera creates a new controller, and the
     * constructor opens and configures the camera at once. The controller is also the JPEG
     * PictureCallback given to takePicture, so captured bytes arrive in onPictureTaken.
     */
    public class CameraController implements Camera.PictureCallback {
        private Camera camera;
        private Context context;

        public CameraController(Context context) {
            setContext(context);
            initCamera();
        }

        /**
         * Picks the first supported size between 1.9 and 2.1 megapixels, in the order the driver
         * lists them. For example, 1600x1200 gives 1.92 and qualifies, and 1920x1080 gives 2.07
         * and also qualifies. If no size matches, the currently configured picture size is kept.
         */
        private Camera.Size pickPictureSize() {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            for (Camera.Size size : sizes) {
                float mpx = ((float) size.width * size.height / 1000000);
                if (mpx > 1.9f && mpx < 2.1f)
                    return size;
            }
            return parameters.getPictureSize();
        }

        /**
         * Any failure, whether no camera feature, a null result from open, or a parameter error,
         * is rethrown as a RuntimeException with its cause. It escapes the constructor and
         * startCamera, so onStart fails.
         */
        private void initCamera() {
            try {
                if (!hasCamera()) {
                    throw new RuntimeException("Device's camera initialization error");
                }
                // Releases a camera this controller still holds before opening again, since
                // Camera.open fails while the device is in use.
                release();
                camera = Camera.open();
                // Camera.open() returns null when the device has no back-facing camera.
                if (isReleased()) {
                    throw new RuntimeException("Device's camera initialization error");
                }

                Camera.Size size = pickPictureSize();
                Camera.Parameters params = camera.getParameters();
                params.setJpegQuality(90);
                if (hasFlash()) {
                    // The flash mode string comes from the FlashMode singleton and is set only
                    // when the device reports a flash feature.
                    params.setFlashMode(FlashMode.getInstance().getLabel());
                }
                if (hasAutoFocus()) {
                    // Auto focus is requested only when the device supports it and the user's
                    // toggle is on; otherwise the driver's default focus mode stays.
                    if (FlashMode.getInstance().isAutoFocus())
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                params.setPictureSize(size.width, size.height);
                // All changes are applied in one setParameters call after the picture size is set.
                camera.setParameters(params);
            } catch (Exception e) {
                throw new RuntimeException("Device's camera initialization error", e);
            }

        }

        private boolean hasCamera() {
            return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        }

        public Camera getCamera() {
            return camera;
        }

        void setContext(Context context) {
            this.context = context;
        }

        Context getContext() {
            return context;
        }

        /**
         * Returns false when no context is set.
         */
        public boolean hasFlash() {
            return context != null ? context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) : false;
        }

        /**
         * A null camera means the controller was either never opened or has already been released.
         */
        public boolean isReleased() {
            return this.camera == null;
        }

        public boolean hasAutoFocus() {
            boolean result = false;
            if (context != null) {
                result = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
            }
            return result;
        }

        /**
         * Stops the preview and detaches the preview callback before releasing. The field is then
         * nulled, so repeated calls from onPause, onStop, onCancelled, startCamera and initCamera
         * do nothing.
         */
        void release() {
            if (!isReleased()) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Reads the coordinates and label at capture time and passes the JPEG bytes as
            // params[0].
            new PhotoSaveTask(PureCameraActivity.this, getLatitude(), getLongitude(), getLabel()).execute(new Object[]{data});
        }
    }

    /**
     * Uses the second external files directory, a secondary storage volume that is null when
     * unavailable, only when exactly two are reported and the second exists. Otherwise it falls
     * back to a folder in shared external storage. The directory is created if missing, and the
     * returned path ends in "/" so a file name can be appended.
     */
    public static String getPhotoDirectory(Context context) {
        String photoDir;
        File[] externalDirs = ContextCompat.getExternalFilesDirs(context, null);
        if (externalDirs.length == 2 && externalDirs[1] != null) {
            photoDir = externalDirs[1] + "/download/ru.example.sfs/";
        } else {
            photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/ru.camera/";
        }
        File directory = new File(photoDir);
        if (!directory.exists()) directory.mkdirs();
        Log.d(PureCameraActivity.class.getSimpleName(), "path to photo-->" + photoDir);
        return photoDir;
    }

    /**
     * Switches between the camera layout and the saved-photo layout. The choice is stored in this
     * activity's Intent so it survives recreate().
     */
    private void showPhoto(boolean show) {
        getIntent().putExtra("HAS_IMG", show);
        if (show) {
            photoLayout.setVisibility(View.INVISIBLE);
            previewLayout.setVisibility(View.VISIBLE);
        } else {
            photoLayout.setVisibility(View.VISIBLE);
            previewLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Remapping X onto X and Z onto Y treats the phone as held upright with the camera facing
     * forward. orientation[2] is roll in radians; multiplying by -57 turns it into roughly degrees
     * and flips the sign. For example, a roll of -1.57 rad gives 89.5, which updateOrientation
     * maps to index 1.
     */
    private void handleRotationVector(float[] values) {
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, values);
        float[] adjustedRotationMatrix = new float[9];
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X,
                SensorManager.AXIS_Z, adjustedRotationMatrix);
        float[] orientation = new float[3];
        SensorManager.getOrientation(adjustedRotationMatrix, orientation);

        float incl = SensorManager.getInclination(adjustedRotationMatrix);
        // The inclination in radians is converted to degrees the same way.
        float tilt = incl * -57;
        // ignore readings while the device is held nearly flat
        if (tilt < 80 || tilt > 100) {
            updateOrientation(orientation[2] * -57);
        }
    }

    /**
     * Index 0 places the controls in a column on the right edge, 1 in a row at the bottom, 2 in a
     * column on the left and 3 in a row at the top. Any other value keeps the current gravity.
     * controls must be a LinearLayout inside a FrameLayout, or the casts throw.
     */
    private void applyControlsGravity(int orientationIndex) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) controls.getLayoutParams();
        switch (orientationIndex) {
            case 0:
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                ((LinearLayout) controls).setOrientation(LinearLayout.VERTICAL);
                break;
            case 1:
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                ((LinearLayout) controls).setOrientation(LinearLayout.HORIZONTAL);
                break;
            case 2:
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                ((LinearLayout) controls).setOrientation(LinearLayout.VERTICAL);
                break;
            case 3:
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                ((LinearLayout) controls).setOrientation(LinearLayout.HORIZONTAL);
                break;
        }
        // The layout params are set again so the changed gravity triggers a new layout pass.
        controls.setLayoutParams(params);
    }

    /**
     * Needs the "photo_path" extra to be present, because File's constructor rejects null.
     */
    private void deletePhotoFile() {
        photoPath = getIntent().getStringExtra("photo_path");
        File forDeletion = new File(photoPath);
        if (forDeletion.exists()) {
            forDeletion.delete();
        }
    }

    /**
     * Must run before any stamp is drawn; onCreate calls it first.
     */
    private void readIntentExtras() {
        hasImage = getIntent().getBooleanExtra("HAS_IMG", false);

        outletTitle = getIntent().getStringExtra("outlet_title");
        if (outletTitle == null) outletTitle = "";
        employee = getIntent().getStringExtra("employee");
        if (employee == null) employee = "";
    }

    /**
     * Flash and focus buttons start hidden; startCamera shows them only when the hardware supports
     * them. Each toggle changes the FlashMode singleton and then recreates the activity, so the
     * new CameraController applies the setting in initCamera.
     */
    private void bindViews() {
        photoLayout = findViewById(R.id.photo_layout);
        previewLayout = findViewById(R.id.preview_layout);
        photoPreview = findViewById(R.id.photo_preview);
        reloadButton = findViewById(R.id.btn_reload);
        successButton = findViewById(R.id.btn_success);
        flashButton = findViewById(R.id.btn_flash);
        focusButton = findViewById(R.id.btn_focus);
        flashButton.setVisibility(View.GONE);
        focusButton.setVisibility(View.GONE);
        flashButton.setOnClickListener(v -> {
            FlashMode.getInstance().cycleMode();
            PureCameraActivity.this.recreate();
        });
        focusButton.setOnClickListener(v -> {
            FlashMode.getInstance().toggleAutoFocus();
            PureCameraActivity.this.recreate();
            // Reads the value after it has been toggled, so the message matches the new state.
            String message = FlashMode.getInstance().isAutoFocus() ? "Автофокус включен" : "Автофокус выключен";
            Toast.makeText(PureCameraActivity.this, message, Toast.LENGTH_SHORT).show();
        });
        // After the recreate, onCreate still sees HAS_IMG as true. However, loadBitmap returns
        // null for the deleted file, so showPhoto is never called and the newly inflated camera
        // layout stays visible.
        reloadButton.setOnClickListener(v -> {
            deletePhotoFile();
            hasImage = getIntent().getBooleanExtra("HAS_IMG", false);
            PureCameraActivity.this.recreate();
        });
        successButton.setOnClickListener(v -> {
            finishWithSuccess();
        });
    }

    /**
     * Returns RESULT_OK with "success" set to true; the photo itself stays at the path the caller
     * supplied.
     */
    private void finishWithSuccess() {
        Intent intent = new Intent();
        intent.putExtra("success", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Mode 1 shows the auto icon, 2 the on icon, and any other mode the off icon. The view is
     * looked up here if bindViews has not run yet.
     */
    private void updateFlashIcon() {
        if (flashButton == null) {
            flashButton = findViewById(R.id.btn_flash);
        }
        switch (FlashMode.getInstance().getMode()) {
            default:
                flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off));
                break;
            case 1:
                flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_auto));
                break;
            case 2:
                flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on));
                break;
        }
    }

    private void updateFocusIcon() {
        if (focusButton == null) {
            focusButton = findViewById(R.id.btn_focus);
        }
        if (FlashMode.getInstance().isAutoFocus()) {
            focusButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_on));
        } else {
            focusButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_off));
        }
    }

    /**
     * Switches to the preview only when the extra is non-empty and the file decodes; otherwise the
     * current layout is left as it is.
     */
    private void showSavedPhoto() {
        String filename = getIntent().getStringExtra("photo_path");
        if (filename != null && !filename.isEmpty()) {
            Bitmap bmp = loadBitmap(filename);
            if (bmp != null) {
                photoPreview.setImageBitmap(bmp);
                showPhoto(true);
            }
        }
    }

    /**
     * Extras are read before the content is inflated. Sensor setup is wrapped in a try block, so a
     * device without the sensor only gets a toast and keeps its controls at the default edge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(PureCameraActivity.class.getSimpleName(), "onCreate");
        readIntentExtras();
        setContentView(R.layout.pure_camera_preview_layout);
        setFinishOnTouchOutside(false);

        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            // 500000 microseconds asks for roughly two orientation updates per second.
            sensorManager.registerListener(this, rotationVectorSensor, 500000);
        } catch (Exception ex) {
            Toast.makeText(this, "Hardware compatibility issue", Toast.LENGTH_LONG).show();
        }
        controls = findViewById(R.id.controls);
        shotButton = findViewById(R.id.shot);
        shotButton.setColorFilter(getResources().getColor(R.color.gold), PorterDuff.Mode.SRC_IN);
        orientationButton = findViewById(R.id.change_orientation_button);
        orientationButton.setColorFilter(getResources().getColor(R.color.gold), PorterDuff.Mode.SRC_IN);
        // Passing ORIENTATION_UNDEFINED leaves the sensor registered and the layout unchanged, so
        // orientation is driven by the sensor.
        setSensorMode(Configuration.ORIENTATION_UNDEFINED);
        bindViews();
        if (hasImage) {
            showSavedPhoto();
        }
    }

    /**
     * Releases the camera as soon as the screen loses focus, so another app can open it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
        wasPaused = true;
        Log.e(PureCameraActivity.class.getSimpleName(), "onPause");
    }

    /**
     * The first resume after creation does nothing; a resume after a pause rebuilds the whole
     * activity, camera and views included.
     */
    @Override
    protected void onResume() {
        Log.e(PureCameraActivity.class.getSimpleName(), "onResume");
        super.onResume();
        if (wasPaused) {
            wasPaused = false;
            recreate();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor == rotationVectorSensor) {
            // Only the first four components (x, y, z, w) are passed on to
            // getRotationMatrixFromVector.
            if (sensorEvent.values.length > 4) {
                float[] truncatedRotationVector = new float[4];
                System.arraycopy(sensorEvent.values, 0, truncatedRotationVector, 0, 4);
                handleRotationVector(truncatedRotationVector);
            } else {
                handleRotationVector(sensorEvent.values);
            }
        }
    }

    /**
     * The camera is opened before super.onStart, after onCreate has bound every view that
     * startCamera uses.
     */
    @Override
    protected void onStart() {
        startCamera();
        super.onStart();
    }

    /**
     * Releases the camera and stops sensor updates; startCamera registers the listener again on
     * the next start.
     */
    @Override
    protected void onStop() {
        if (cameraController != null) cameraController.release();
        if (rotationVectorSensor != null) sensorManager.unregisterListener(this, rotationVectorSensor);
        Log.e(PureCameraActivity.class.getSimpleName(), "onStop");
        super.onStop();
    }

    /**
     * Rounds the angle, shifts negative values into 0 to 359, and splits the circle into four 90
     * degree sectors centered on 0, 90, 180 and 270. For example, -100 becomes 260, which gives
     * index 3, and 44 gives index 0.
     */
    public void updateOrientation(float orientation) {
        int currentOrientation = Math.round(orientation);
        if (currentOrientation < 0) currentOrientation += 360;
        if (currentOrientation >= 45 && currentOrientation < 135) currentOrientation = 1;
        else if (currentOrientation >= 135 && currentOrientation < 225) currentOrientation = 2;
        else if (currentOrientation >= 225 && currentOrientation < 315) currentOrientation = 3;
        else currentOrientation = 0;
        if (currentOrientation != orientationIndex) {
            orientationIndex = currentOrientation;
            applyControlsGravity(orientationIndex);
        }
    }

    /**
     * For a back camera with sensor orientation 90, display rotation 0 gives (90 - 0 + 360) % 360
     * = 90, and rotation 90 gives 0. For a front camera with orientation 270 and rotation 0, (270
     * + 0) % 360 = 270, then (360 - 270) % 360 = 90. Any other facing value gives 0.
     */
    int computeDisplayRotation(int cameraId) {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // компенсируем зеркальность
        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            result = (info.orientation - degrees + 360) % 360;
        } else result = 0;
        return result;
    }

    /**
     * The argument is used as a camera id; PreviewCallback passes CAMERA_FACING_BACK, whose value
     * is 0.
     */
    void setCameraOrientation(int direction) {
        if (getCamera() == null) return;
        getCamera().setDisplayOrientation(computeDisplayRotation(direction));
    }

    public String getLabel() {
        return label;
    }

    /**
     * Passed to each PhotoSaveTask as its stamp source.
     */
    private String label;

    /**
     * Unregisters every registration of this listener before registering again, so repeated starts
     * do not stack sensor listeners. It then replaces the camera controller, attaches a surface
     * callback and re-arms the shot button.
     */
    void startCamera() {
        if (rotationVectorSensor != null) {
            sensorManager.unregisterListener(this);
            sensorManager.registerListener(this, rotationVectorSensor, 500000);
        }
        if (cameraController != null) cameraController.release();
        cameraController = new CameraController(this);
        SurfaceView preview = findViewById(R.id.preview);
        preview.invalidate();
        surfaceHolder = preview.getHolder();
        // Push buffers were required for camera preview on very old platform versions; newer ones
        // ignore the setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewCallback = new PreviewCallback();
        surfaceHolder.addCallback(previewCallback);
        shotButton.setEnabled(true);
        shotButton.setOnClickListener(view -> {
            // The button is disabled at once to block double taps. It is re-enabled here only when
            // auto focus fails; otherwise it stays disabled until the next startCamera.
            view.setEnabled(false);
            if (cameraController == null || cameraController.getCamera() == null) return;
            if (cameraController.hasAutoFocus() && FlashMode.getInstance().isAutoFocus()) {
                Log.e(PureCameraActivity.class.getSimpleName(), "focus on");
                cameraController.getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            Log.e(PureCameraActivity.class.getSimpleName(), "focus SUCCESS. Taking picture");
                            // The shutter and raw callbacks are null; only the JPEG goes to the
                            // controller.
                            camera.takePicture(null, null, cameraController);
                        } else {
                            Log.e(PureCameraActivity.class.getSimpleName(), "focus FAILED. Resuming the button");
                            view.setEnabled(true);
                        }
                    }
                });
            } else {
                Log.e(PureCameraActivity.class.getSimpleName(), "focus off");
                cameraController.getCamera().takePicture(null, null, cameraController);
            }
        });
        if (cameraController != null && cameraController.hasFlash()) {
            updateFlashIcon();
            flashButton.setVisibility(View.VISIBLE);
        }
        if (cameraController != null && cameraController.hasAutoFocus()) {
            updateFocusIcon();
            focusButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ORIENTATION_UNDEFINED does nothing. Any other value stops sensor updates and fixes the
     * controls: portrait uses index 1 (bottom row), anything else uses index 0 (right column).
     */
    void setSensorMode(int orientation) {
        if (orientation != Configuration.ORIENTATION_UNDEFINED && rotationVectorSensor != null)
            sensorManager.unregisterListener(this, rotationVectorSensor);
        if (orientation != Configuration.ORIENTATION_UNDEFINED) {
            applyControlsGravity(orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0);

        }
    }

    public Camera getCamera() {
        return cameraController != null ? cameraController.getCamera() : null;
    }

    /**
     * Ties the preview to the SurfaceView's lifecycle. Each method does nothing once the
     * controller's camera has been released.
     */
    class PreviewCallback implements SurfaceHolder.Callback {

        /**
         * Stops the preview before changing the display orientation and the target surface, then
         * starts it again. Any exception is only logged.
         */
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            try {
                if (!cameraController.isReleased()) {
                    getCamera().stopPreview();
                    setCameraOrientation(Camera.CameraInfo.CAMERA_FACING_BACK);
                    getCamera().setPreviewDisplay(surfaceHolder);
                    getCamera().startPreview();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Starts the preview on the newly created surface; a failure to attach it is logged.
         */
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                if (!cameraController.isReleased()) {
                    getCamera().setPreviewDisplay(surfaceHolder);
                    getCamera().startPreview();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }
    }

    void releaseCamera() {
        if (cameraController != null) cameraController.release();
    }

    /**
     * Returns a picture_id of 0 and an empty picture name. setResult is called before
     * super.onBackPressed, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("picture_id", 0);
        intent.putExtra("picture", "");
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
        finish();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
