package helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;

import com.symelin.ImageSliderEditorActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Static bitmap helpers for loading, subsampling, scaling and cropping images from assets,
 * resources, files and URLs.
 */
public class ImageHelper {
    /*Metoda za dobavljanje bitmape iz asset-a */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {

        AssetManager assetManager = context.getAssets();

        // Stays null when the asset cannot be opened or decodeStream cannot decode it, so callers
        // must handle null.
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException ex) {
        }

        return bitmap;
    }

    /*Metoda predstavlja alternativu za ScaleType.centerCrop()
    * */
    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // Taking the larger factor makes the scaled image cover both target sides. For example,
        // 100x50 into 200x200 gives xScale 2 and yScale 4, so scale is 4 and the scaled size is
        // 400x200.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        // Offsets are zero or negative, so the overflow is split evenly and cropped. In the
        // example, left is (200-400)/2 = -100 and top is 0.
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        // A null source rectangle draws the whole source, stretched into targetRect. The parts
        // outside dest are clipped.
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /*Vraca manji od odnosa trazene i stvarne sirine, odnosno visine*/
    public static float calculate(int width, int height, int reqWidth, int reqHeight) {
        // Fit factor that keeps aspect ratio inside the requested box. For example, 2000x1000 into
        // 1000x1000 gives min(0.5, 1.0) = 0.5.
        return  Math.min((float) reqWidth / width, (float) reqHeight / height);
    }

    /*Ova metoda treba pronaci ideal velilinu inSampleSize kako bismo dobili
     * sto bolju rezoluciju i sto kvalitetnije prikazali postojece slajdere
     * with interpolation ceil method
     * */

    public static int calculateInSampleSize(int sourceWidth, int sourceHeight, int reqWidth, int reqHeight, float angle) {
        // Raw height and width of image = ORIGINAL DIMENSIONS
        final int originalHeight = sourceHeight;
        final int originalWidth = sourceWidth;
        int inSampleSize;
        // Both branches compute the same thing, so the result is the larger rounded-up ratio
        // whatever the orientation. For example, 4000x3000 into 1080x1920 gives max(ceil(3.70),
        // ceil(1.56)) = 4. angle does not affect the result.
        if (originalHeight > originalWidth) {
            int heightRatio = (int) Math.ceil((float) originalHeight / (float) reqHeight);
            int widthRatio = (int) Math.ceil((float) originalWidth / (float) reqWidth);
            if(heightRatio > widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        } else {
            int heightRatio = (int) Math.ceil((float) originalHeight / (float) reqHeight);
            int widthRatio = (int) Math.ceil((float) originalWidth / (float) reqWidth);
            if(heightRatio > widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }



    /*Racuna faktor skaliranja bitmape u zavisnosti od slucaja koji odredjuje readImage
     * */

    public static float calculateFactor(int _case, Bitmap newBitmap, int reqWidth, int reqHeight) {
        float factor = 1.0f;
        // Case numbers come from readImage, where 0 means no case matched and falls to default.
        switch (_case) {
            //kvadratna slika
            case 1:
                // Case 1 is a square, so dividing by height equals dividing by width.
                factor = reqWidth / (float) newBitmap.getHeight();
                break;
            //sirina je veca od sirine ekrana, visina jednaka visini ekrana
            case 2:
                factor = reqWidth / (float) newBitmap.getWidth();
                break;
            //sirina je manja ili jednaka sirini ekrana, visina jednaka visini ekrana
            case 3:
                factor = 1;
                break;
            //sirina jednaka sirini ekrana, visina je veca od visine ekrana
            case 4:
                factor = (float) reqWidth / (float) newBitmap.getHeight();
                break;
            //sirina jednaka sirini ekrana, visina je manja ili jednaka visini ekrana
            case 5:
                factor = 1;
                break;
            default:
                Log.v("Visina ekrana je", String.valueOf(reqWidth));
                // Branches are tried in order: width over reqWidth first, then height over
                // reqWidth, otherwise the smaller fit factor against reqWidth on both sides.
                if (newBitmap.getWidth() > reqWidth) {
                    Log.v("GetScaleFactor", "sirina veca od visine bmp i sirine ekrana");
                    factor = (float) reqWidth / newBitmap.getWidth();
                } else if (newBitmap.getHeight() > reqWidth) {
                    Log.v("GetScaleFactor drugi uslov", "visina" + String.valueOf(newBitmap.getHeight()) + "veca od sirine bmp i visine ekrana");
                    Log.v("GetScaleFactor", String.valueOf(reqWidth / newBitmap.getHeight()));
                    factor = (float) reqWidth / (float) newBitmap.getHeight();
                } else {
                    Log.v("GetScaleFactor", "ostalo");
                    factor = Math.min((float) reqWidth / (float) newBitmap.getWidth(), (float) reqWidth / (float) newBitmap.getHeight());
                }
                break;
        }

        return factor;
    }

    public static Bitmap decodeSampledBitmapFromFile(String pathFile, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only outWidth and outHeight. No pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathFile, options);
        Log.d("wpTag", "ObradaSlike -izMemorije- " + String.valueOf(options.outWidth) + " - " + String.valueOf(options.outHeight));

        // Stays ORIENTATION_NORMAL if reading EXIF throws, so no rotation is applied in that case.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = ExifUtil.getExifOrientation(pathFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The whole condition holds only when the image is landscape or square and the request is
        // portrait or square. The orientation term alone never triggers the swap.
        if ((orientation > 4 || ((options.outWidth >= options.outHeight) && reqWidth <= reqHeight))
                && (options.outWidth >= options.outHeight) && reqWidth <= reqHeight) {
            // Only the reported bounds are swapped, so the sample size below is computed for the
            // image as it will stand after rotation.
            int pom = options.outWidth;
            options.outWidth = options.outHeight;
            options.outHeight = pom;
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        Log.d("wpTag", "ObradaSlike -orientation- " + String.valueOf(orientation));
        Log.d("wpTag", "ObradaSlike -options.inSampleSize- " + String.valueOf(options.inSampleSize));


        Bitmap tmpBitmap;
        options.inJustDecodeBounds = false;
        tmpBitmap = BitmapFactory.decodeFile(pathFile, options);

        // Rotation comes after decoding, so the returned bitmap follows the EXIF orientation.
        tmpBitmap = ExifUtil.rotateBitmap(orientation, pathFile, tmpBitmap);

        return tmpBitmap;
    }

    /**
     * Power-of-two sample size: it keeps doubling while either half-dimension divided by the size
     * is still at least the request. For example, 4000x3000 into 1000x1000 gives halves 2000 and
     * 1500, and the size goes 1, 2, 4. It returns 1 when the image already fits.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image = ORIGINAL DIMENSIONS
        final int originalHeight = options.outHeight;
        final int originalWidth = options.outWidth;
        int inSampleSize = 1;
        if (originalHeight > reqHeight || originalWidth > reqWidth) {

            final int halfHeight = originalHeight / 2;
            final int halfWidth = originalWidth / 2;

            while ((halfHeight / inSampleSize) >= reqHeight || (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    public static Bitmap decodeSampledBitmapFromRes(Context con, int id, int reqWidth, int reqHeight, float angle) {
        Log.v("RES to decode", String.valueOf(id));
        Bitmap b = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        //kada se ovaj flag setuje este true bititmap nece da se instancira vrati nam se samo attributes
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(con.getResources(), id, options);
        // The same value is computed again below and is then used to decide whether to round up to
        // a power of two.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, angle);

        int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, angle);

        // BitmapFactory rounds inSampleSize down to a power of two. Rounding up first keeps the
        // decoded image no larger than intended. For example, 3 becomes 2^ceil(1.58) = 4.
        if ((options.outHeight > reqHeight || options.outWidth > reqWidth) && !isPowerOfTwo(inSampleSize)) {
            options.inSampleSize = (int) Math.pow(2d, Math.ceil(Math.log(inSampleSize) / Math.log(2)));
        }

        //now this flag will be set to false
        options.inJustDecodeBounds = false;
        options.inDither = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        b = BitmapFactory.decodeResource(con.getResources(), id, options);
        return b;
    }

    /**
     * Returns false for 0 and for negative values, because the loop never reaches 1. Returns true
     * for 1.
     */
    public static boolean isPowerOfTwo(int x) {
        while (((x % 2) == 0) && x > 1) /* While x is even and > 1 */
            x /= 2;
        return (x == 1);
    }


    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, float angle) {
        // Raw height and width of image = ORIGINAL DIMENSIONS
        final int originalHeight = options.outHeight;
        final int originalWidth = options.outWidth;
        int inSampleSize = 1;
        if (originalHeight > reqHeight || originalWidth > reqWidth) {
            // For a landscape source shown at 90 or 270 degrees, the axes are swapped, so width is
            // compared with reqHeight and height with reqWidth.
            if (originalHeight < originalWidth && (angle == 90 || angle == 270)) {

                int heightRatio = (int) Math.ceil((float) originalWidth / (float) reqHeight);
                int widthRatio = (int) Math.ceil((float) originalHeight / (float) reqWidth);
                if (heightRatio > widthRatio) {
                    inSampleSize = heightRatio;
                } else {
                    inSampleSize = widthRatio;
                }

            } else if (originalHeight > originalWidth) {
                int heightRatio = (int) Math.ceil((float) originalHeight / (float) reqHeight);
                int widthRatio = (int) Math.ceil((float) originalWidth / (float) reqWidth);
                if (heightRatio > widthRatio) {
                    inSampleSize = heightRatio;
                } else {
                    inSampleSize = widthRatio;
                }
            } else {
                int heightRatio = (int) Math.ceil((float) originalHeight / (float) reqHeight);
                int widthRatio = (int) Math.ceil((float) originalWidth / (float) reqWidth);
                if (heightRatio > widthRatio) {
                    inSampleSize = heightRatio;
                } else {
                    inSampleSize = widthRatio;
                }
            }
        }
        return inSampleSize;
    }


    public static Bitmap readImage(Context context, int resPhoto, int reqWidth, int reqHeight) {
        Bitmap bmp, newBitmap, scaledBitmap;
        // Angle 0, so the rotated-axis branch of calculateInSampleSize is never taken here.
        bmp = decodeSampledBitmapFromRes(context, resPhoto, reqWidth, reqHeight, 0);
        Matrix matrix = new Matrix();
        Matrix resetMatrix = new Matrix();
        matrix.set(resetMatrix);

        Log.v("Ekran: ", "Visina " + String.valueOf(reqHeight) + "Sirina " + String.valueOf(reqWidth));


        //create new bitmap with the reset matrix
        newBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        // The checks are not exclusive and the last match wins. For example, a reqWidth x
        // reqHeight square ends as case 5, not case 1.
        int _case = 0;
        if (newBitmap.getWidth() == newBitmap.getHeight()) {
            _case = 1;
        }
        if ((newBitmap.getWidth()) > reqWidth && newBitmap.getHeight() == reqHeight) {
            _case = 2;
        }
        if ((newBitmap.getWidth()) <= reqWidth && newBitmap.getHeight() == reqHeight) {
            _case = 3;
        }
        if ((newBitmap.getWidth()) == reqWidth && newBitmap.getHeight() > reqHeight) {
            _case = 4;
        }
        if ((newBitmap.getWidth()) == reqWidth && newBitmap.getHeight() <= reqHeight) {
            _case = 5;
        }

        float scaleFactor = calculateFactor(_case, newBitmap, reqWidth, reqHeight);
        Log.v("Pre skaliranja bitmape", "Visina " + String.valueOf(newBitmap.getHeight()) + "Sirina " + String.valueOf(newBitmap.getWidth()));
        matrix.reset();
        // Uniform scale in both axes keeps the aspect ratio.
        matrix.postScale(scaleFactor, scaleFactor);
        scaledBitmap  = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
        Log.v("Posle skaliranja bitmape", "Visina " + String.valueOf(scaledBitmap.getHeight()) + "Sirina " + String.valueOf(scaledBitmap.getWidth()));
        matrix.reset();

        return scaledBitmap;
    }


    /*Preuzima sliku sa URL-a i dekodira je smanjenu po inSampleSize;
    prekida se kada se postavi ImageSliderEditorActivity.cancelcreateWPBitmapTask*/
    public static Bitmap getBitmapFromURL(String src, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();

            // The cancel flag is checked before reading, inside the loop, and again before
            // decoding. A cancel at any point leaves the result null.
            if (!ImageSliderEditorActivity.cancelcreateWPBitmapTask) {
                InputStream input = connection.getInputStream();

                BufferedInputStream bis = new BufferedInputStream(input, 4096);
                ByteArrayBuffer baf = new ByteArrayBuffer(50);

                int current = 0;
                do {
                    //cancel to break  while loop
                    if(ImageSliderEditorActivity.cancelcreateWPBitmapTask) break;
                    // Reads one byte at a time into a growing buffer, so the whole image is held
                    // in memory before decoding.
                    current = bis.read();
                    if (current == -1) {
                        break;
                    }
                    baf.append((byte) current);
                } while (!ImageSliderEditorActivity.cancelcreateWPBitmapTask);

                bis.close();
                input.close();

                if (!ImageSliderEditorActivity.cancelcreateWPBitmapTask) {
                    byte[] imageData = baf.toByteArray();

                    if (options != null) {
                        final BitmapFactory.Options optionsSize = new BitmapFactory.Options();
                        optionsSize.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, optionsSize);
                        // Uses the power-of-two variant, computed from a bounds-only decode of the
                        // same bytes.
                        options.inSampleSize = calculateInSampleSize(optionsSize, reqWidth, reqHeight);
                        optionsSize.inJustDecodeBounds = false;
                    }


                    bitmap = options == null ? BitmapFactory.decodeByteArray(imageData, 0, imageData.length)
                            : BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                }
            }
        } catch (Exception ex) {

        }

        // Null on cancel, on any exception (bad URL, network or decode failure), or when the data
        // cannot be decoded.
        return bitmap;
    }
}
