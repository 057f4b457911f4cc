// Stand-in for the ImagePicker library (com.esafirm.imagepicker): start() opens the system picker
// (ACTION_GET_CONTENT, image/*, several images when multi() and limit > 1) through the Activity's
// startActivityForResult. getImages(Intent) copies each returned content Uri (getData / getClipData) into
// a file under the app's cache dir (cache/<imageDirectory>/) and returns Images with those file paths;
// file:// Uris are used in place. At most `limit` images are returned. The Activity from create() is kept
// in a weak reference for getImages. The system picker has no folder mode, camera tile, preselection
// (origin) or logging, so folderMode / showCamera / origin / enableLog are only recorded.
// Written from the app's calls; not the library's code.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, results are not carried in the Intent: getImages takes the context, limit
 * and directory from the picker started last, so after the process is restarted content Uris are
 * skipped.
 */
public class ImagePicker {

    private static final String TAG = "ImagePicker";

    /** The picker that was started last; getImages reads its Activity, limit and directory. */
    private static ImagePicker lastStarted;

    private final WeakReference<Activity> activityRef;
    private final Context appContext;
    private boolean folderMode;
    private boolean multiple;
    private int limit = Integer.MAX_VALUE;
    private boolean showCamera;
    private String imageDirectory = "Camera";
    private ArrayList<Image> origin = new ArrayList<>();
    private boolean logEnabled;

    private ImagePicker(Activity activity) {
        activityRef = new WeakReference<>(activity);
        appContext = activity.getApplicationContext();
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker multi() {
        multiple = true;
        return this;
    }

    public ImagePicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker imageDirectory(String directory) {
        if (directory != null && !directory.isEmpty()) {
            imageDirectory = directory;
        }
        return this;
    }

    public ImagePicker origin(ArrayList<Image> images) {
        origin = images != null ? images : new ArrayList<>();
        return this;
    }

    public ImagePicker enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /** Opens the system image picker; the result comes to the Activity's onActivityResult with requestCode. */
    public void start(int requestCode) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The system picker does not enforce limit, so extra picks are dropped later in getImages
        // instead of being refused in the picker as the library does.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple && limit > 1);
        lastStarted = this;
        if (logEnabled) {
            Log.d(TAG, "start " + requestCode + " multi=" + multiple + " limit=" + limit);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** The images in a picker result, each as a readable file. Empty when nothing was picked. */
    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        if (data == null) {
            return images;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }

        ImagePicker picker = lastStarted;
        Context context = picker != null ? picker.appContext : null;
        int max = picker != null ? picker.limit : Integer.MAX_VALUE;
        String directory = picker != null ? picker.imageDirectory : "Camera";

        long stamp = System.currentTimeMillis();
        for (int i = 0; i < uris.size() && images.size() < max; i++) {
            Uri uri = uris.get(i);
            if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
                File file = new File(uri.getPath());
                // Ids are this call's millisecond time plus the index, not media-store ids as in
                // the library.
                images.add(new Image(stamp + i, file.getName(), file.getAbsolutePath()));
                continue;
            }
            if (context == null) {
                Log.w(TAG, "No context to read " + uri);
                continue;
            }
            try {
                // Returned paths point at copies in the cache dir, not at the original files as in
                // the library, and the system may delete cache files when space runs low.
                File file = copyToCache(context, uri, directory, stamp + "_" + i);
                images.add(new Image(stamp + i, file.getName(), file.getAbsolutePath()));
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Could not read " + uri, e);
            }
        }
        return images;
    }

    private static File copyToCache(Context context, Uri uri, String directory, String baseName) throws IOException {
        File dir = new File(context.getCacheDir(), directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File out = new File(dir, baseName + "_" + safeName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("No stream for " + uri);
            }
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
        return out;
    }

    /** The file name the provider reports, or "image.<ext>" from the MIME type. */
    private static String safeName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // Providers without a display name fall back to the MIME type below.
        }
        if (name == null || name.isEmpty()) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            name = "image." + (ext != null ? ext : "jpg");
        }
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
