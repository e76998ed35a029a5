/*
 * Reads a photo's EXIF orientation tag and applies a matrix that undoes it, returning a new
 * upright bitmap. Callers read the tag with getExifOrientation first and then pass it to
 * rotateBitmap.
 */
package helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the EXIF orientation of a photo and turns a decoded bitmap upright to match it.
 */
public class ExifUtil {

    public static int getExifOrientation(String path) throws IOException {
        // A missing tag counts as ORIENTATION_NORMAL; a file that cannot be read throws
        // IOException.
        return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    public static Bitmap rotateBitmap(int orientation, String path, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                // postScale mirrors after the rotation; setScale here would replace the rotation.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                // NORMAL, UNDEFINED and any unknown value return the same bitmap object, with no
                // new bitmap made.
                return bitmap;
        }
        // For 90 and 270 degree turns the result swaps width and height, so a 400x200 photo
        // becomes 200x400; filter=true smooths the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
