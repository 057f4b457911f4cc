/*
 * Handles bitmaps for saving and sharing. scaleBitmap shrinks an image to fit 800 by 600.
 * saveBitmapToFile writes a PNG into the app folder on external storage, which getAppFolder
 * creates on demand, and shareImage offers such a file to other apps through a chooser.
 * saveToGallery inserts a bitmap into the system media store instead.
 */
package com.garnolio.main.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.garnolio.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

public class ImageUtils {

    public static String getAppFolder() {
        // Creates the folder at the external storage root if it is missing and returns its path
        // either way; a failed mkdirs is not reported.
        String appPath = Environment.getExternalStorageDirectory().toString() + "/Lyve";
        File appDir = new File(appPath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appPath;
    }

    public static Bitmap scaleBitmap(Bitmap image, Context context) {

        double newBitmapHeight, newBitmapWidth, aspectRatioBitmap;
        double bitmapHeight = image.getHeight();
        double bitmapWidth = image.getWidth();
        aspectRatioBitmap = (bitmapWidth / bitmapHeight);
        // Fits the image within 800 wide by 600 high while keeping its aspect ratio. 1600x900,
        // with a ratio above 4/3, gives 800x450, and 900x1200 gives 450x600. Images already within
        // both limits are copied at their own size.
        if (bitmapHeight > 600 || bitmapWidth > 800) {
            if (aspectRatioBitmap < (double) 4 / 3) {
                newBitmapHeight = 600;
                newBitmapWidth = bitmapWidth * (newBitmapHeight / bitmapHeight);
            } else if (aspectRatioBitmap > (double) 4 / 3) {
                newBitmapWidth = 800;
                newBitmapHeight = bitmapHeight * (newBitmapWidth / bitmapWidth);
            } else {
                newBitmapHeight = 600;
                newBitmapWidth = 800;
            }
            return Bitmap.createScaledBitmap(image, (int) newBitmapWidth, (int) newBitmapHeight, true);
        } else
            return Bitmap.createScaledBitmap(image, (int) bitmapWidth, (int) bitmapHeight, true);
    }

    static void saveToGallery(Context context, Bitmap bitmap) {
        String imageText = context.getString(R.string.image_title);
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, imageText, "");
    }

    public static String saveBitmapToFile(Bitmap bitmap, Context context) {
        String photoPath = getAppFolder();
        // The current millisecond count makes each file name distinct. PNG is lossless, so the
        // quality value 50 is ignored.
        String imagePath = System.currentTimeMillis() + "Image" + ".png";
        File file = new File(photoPath, imagePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed.
        return file.getAbsolutePath();
    }

    public static void shareImage(String path, Context context) {

        if (path == null) {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(path);
        // From API 24, file URIs shared across apps throw, so a FileProvider content URI under the
        // package name plus ".provider" is used, and read permission is granted to the receiver.
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(Objects.requireNonNull(context), context.getPackageName() + ".provider", file)
                : Uri.fromFile(file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, "Share Image"));
    }

    public static void resetImageView(ImageView imageView) {
    }

}
