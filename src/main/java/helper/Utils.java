/*
 * Static Android helpers with no shared state: a timestamped JPEG file in the public Pictures
 * folder, a fixed wallpaper file path, a dimmed navigation bar, dp-to-pixel conversion, the screen
 * diagonal and a banner height taken from it, drawable ids gathered by reflection, and a one-pixel
 * average color. Only two methods call others: createImageFile uses createFileName, and
 * getBannerHeightDependingResolution uses getScreenSizeInInches and convertDipToPixels.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.symelin.R;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Utils {

    public static File createImageFile() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName = createFileName();

        // Only the directory is created here; the returned File names a file that does not exist
        // yet.
        path.mkdirs();
        File file = new File(path, fileName);

        return file;
    }

    public static String createFileName() {
        // The pattern has one-second resolution, so two calls within the same second give the same
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        return imageFileName;
    }

    /** Vraca fajl za custom WP na sdcard-u, u folderu nazvanom po paketu aplikacije;
     * folder se pravi ako ne postoji.
     */
    public static File getStoreFile(Context context){
        File storeDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + context.getPackageName());

        if(storeDir!=null && !storeDir.exists()) storeDir.mkdirs();

        return new File(storeDir + File.separator + "custom_wallpaper.jpg");
    }

    /*
    * Metoda postavlja navigation bar u low profile (zatamnjen) rezim
    * */
    public static void darkSoftKey(Activity activity) {
        // HONEYCOMB_MR2 is API 13, so the flag is set only from API 14 up, where
        // SYSTEM_UI_FLAG_LOW_PROFILE exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        }
    }


    /**
     * Function to convert device dependant pixels (dp/dip/sp) into pixel based on
     * device density.
     *
     * @param dips dp/dip/sp value to convert into pixels.
     */
    public static int convertDipToPixels(float dips, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input, e.g.
        // 33 dp at density 1.5 gives 49.5 + 0.5, so 50 px.
        int pixels = (int) (dips * scale + 0.5f);
        return pixels;
    }

    /**
     * Function calculates the Screen inches.
     *
     */
    public static double getScreenSizeInInches(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        // Pixels divided by dpi give inches per side; the diagonal is then found by Pythagoras,
        // e.g. 1080x1920 at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59 inches.
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches;
    }

    public static int getBannerHeightDependingResolution(Context context) {
        double inches = getScreenSizeInInches(context);
        // Screens of 6 inches or more get a 90 dp banner; smaller ones get 50 dp.
        if (inches >= 6) {
            return convertDipToPixels(90, context);
        } else {
            return convertDipToPixels(50, context);
        }
    }

    public static Integer[] getListOfResourcesWithPrefix(String prefix, Context context) {
        Integer[] arrayOfSortedResources = null;
        Field[] drawablesFields = R.drawable.class.getFields();
        if (null != drawablesFields && drawablesFields.length > 0) {

            ArrayList<Integer> listOfResourcesWithPrefix = new ArrayList<Integer>();

            for (Field field : drawablesFields) {
                // The second test drops names with an underscore after the prefix, so prefix
                // "frame" keeps "frame3" but not "frame_empty".
                if (field.getName().startsWith(prefix) && !field.getName().startsWith(prefix + "_")) {
                    listOfResourcesWithPrefix.add(context.getResources()
                            .getIdentifier(field.getName(), "drawable", context.getPackageName()));
                }
            }

            // The list is used only to count entries; the array below is rebuilt by name rather
            // than copied from it.
            listOfResourcesWithPrefix.add(0
                    , context.getResources()
                            .getIdentifier("frame_empty", "drawable", context.getPackageName()));

            arrayOfSortedResources = new Integer[listOfResourcesWithPrefix.size()];
            // The result is frame_empty followed by frame1 through frame(n-1), so it depends on
            // those names existing; getIdentifier returns 0 for a missing name.
            arrayOfSortedResources[0] = context.getResources()
                    .getIdentifier("frame_empty", "drawable", context.getPackageName());
            for (int i = 1; i < listOfResourcesWithPrefix.size(); i++) {
                arrayOfSortedResources[i] = context.getResources()
                        .getIdentifier("frame" + i, "drawable", context.getPackageName());
            }

        }
        // Stays null if R.drawable has no fields.
        return arrayOfSortedResources;
    }

    public static int getDominantColor(Bitmap bitmap) {
        // Filtered scaling to a 1x1 bitmap blends all pixels into one, whose ARGB value is
        // returned.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        final int color = newBitmap.getPixel(0, 0);
        return color;
    }
}
