package device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Device stand-in for the camera, named in robolectric.properties: Robolectric's own camera hands
 * the JPEG callback an empty array. This one offers picture sizes from 0.3 to 5 MP (or the sizes
 * set for another device), and takePicture hands the JPEG callback a real JPEG, a plain blue frame
 * of the picture size set in its parameters.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    private static final String PICTURE_SIZES = "640x480,1280x720,1600x1200,1920x1080,2592x1944";
    private static String pictureSizes = PICTURE_SIZES;

    @RealObject
    private Camera camera;

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        parameters.set("picture-size-values", pictureSizes);
        return parameters;
    }

    /** The supported picture sizes of another device, as "WxH,WxH,...". */
    public static void setPictureSizes(String sizes) {
        pictureSizes = sizes;
    }

    /** Back to this device's own sizes. */
    public static void reset() {
        pictureSizes = PICTURE_SIZES;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        super.takePicture(shutter, raw, null);
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(40, 90, 160));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // A real camera delivers the JPEG asynchronously, but here the callback runs before
            // takePicture returns, and every frame is one flat colour.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
