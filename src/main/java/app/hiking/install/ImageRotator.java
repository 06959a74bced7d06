package app.hiking.install;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.io.IOException;

public class ImageRotator {
    /**
     * Orientations other than 6, 3 and 8, including the default 1, return img itself; only those
     * three values reach TransformationUtils.rotateImage with an angle.
     */
    public static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {
        ExifInterface ei = new ExifInterface(selectedImage.getPath());
        // EXIF orientation values: 6 = 90°, 3 = 180°, 8 = 270°; anything else is left as is
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotationAngle = 0;
        if (orientation == 6) {
            rotationAngle = 90;
        } else if (orientation == 3) {
            rotationAngle = 180;
        } else if (orientation == 8) {
            rotationAngle = 270;
        } else {
            return img;
        }
        return TransformationUtils.rotateImage(img, rotationAngle);
    }
}
