/*
 * Provides post actions and image display helpers. The option dialogs send a chosen delete to
 * deletePost3. It posts an EventRequest with the access token on an io thread and hands the reply
 * to DeletePostSubscriber on the main thread. That subscriber can call deletePost3 again after a
 * token refresh. Images load through Glide from the image_base_url resource plus a relative path.
 * SaveImageTask downloads an image in the background and saves it to the gallery. setSliderHeight
 * sizes a slider from the screen width and the photo count.
 */
package com.garnolio.main.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.denzcoskun.imageslider.ImageSlider;
import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.model2.EventRequest;
import com.garnolio.main.prefs.UserPrefs;

import java.net.URL;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PostHelper {


    /**
     * Package-private so DeletePostRetrySubscriber can repeat the request. The token is read from
     * UserPrefs on every call rather than carried in the subscriber.
     */
    static void deletePost3(Context context, String id, String type, String issueType) {
        EventRequest request = new EventRequest();
        request.setId(id);
        request.setType(type);
        request.setIssue_type(issueType);
        ApiClient.getEvent().deletePost(UserPrefs.getAccessToken(), request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DeletePostSubscriber(context, id, type, issueType));
    }


    /**
     * Matching is exact and case-sensitive, so "Event" is rejected; calling with null throws a
     * NullPointerException.
     */
    public static boolean isValidPostType(String eventType) {
        return eventType.equals("request")
                || eventType.equals("event")
                || eventType.equals("issue")
                || eventType.equals("recommendation")
                || eventType.equals("discussion")
                || eventType.equals("classified");
    }

    public static void loadImage(Context context, ImageView image, String photo) {
        com.bumptech.glide.BitmapRequestBuilder load = com.bumptech.glide.Glide
                .with(context)
                .load(context.getResources().getString(R.string.image_base_url) + photo)
                .asBitmap();
        load.placeholder(R.drawable.placeholder);
        // SOURCE keeps the original downloaded data in the disk cache rather than resized results.
        load.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        // A thumbnail at one tenth of the target size shows first, until the full bitmap arrives.
        load.thumbnail(0.1f);
        load.into(image);
    }


    /**
     * Same chain as loadImage except for the extra dontAnimate() call. Keep the two in step when changing
     * either.
     */
    public static void loadImageNoCache(Context context, ImageView image, String photo) {
        com.bumptech.glide.BitmapRequestBuilder load = com.bumptech.glide.Glide
                .with(context)
                .load(context.getResources().getString(R.string.image_base_url) + photo)
                .asBitmap();
        load.placeholder(R.drawable.placeholder);
        load.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        // Skips the fade when the bitmap replaces the placeholder.
        load.dontAnimate();
        load.thumbnail(0.1f);
        load.into(image);
    }


    public static void setSliderHeight(int numberPhoto, ImageSlider imgSlider) {

        // The slider is full width, and its height depends on the photo count. Zero or one photo
        // gives a square, two give 16:9, and three or more give 3:2 (negative counts also fall to
        // the default). Example: a 1080 px wide screen gives heights of 1080, 607 and 720 px.
        switch (numberPhoto) {
            case 0:
                imgSlider.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Resources.getSystem().getDisplayMetrics().widthPixels));
                break;

            case 1:
                imgSlider.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Resources.getSystem().getDisplayMetrics().widthPixels));
                break;
            case 2:
                imgSlider.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Resources.getSystem().getDisplayMetrics().widthPixels * 9 / 16));
                break;

            default:
                imgSlider.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Resources.getSystem().getDisplayMetrics().widthPixels * 2 / 3));
                break;

        }
    }


    public static void showImageOptions(final Context context, Activity activity, String url) {

        String[] postOptions = context.getResources().getStringArray(R.array.image_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");

        builder.setItems(postOptions, (dialog, which) -> {

            // Only the first entry of image_options does anything; tapping another entry just
            // closes the dialog.
            switch (which) {
                case 0:
                    SaveImageTask saveImageTask = new SaveImageTask(activity);
                    // The url argument is relative, so the base URL is put in front of it before
                    // the download.
                    saveImageTask.execute(context.getResources().getString(R.string.image_base_url) + url);
                    break;
            }
        });

        builder.create().show();
    }

    public static void showMoreOptions(final Context context, Activity activity, final String id, String type, String issueType) {

        String[] postOptions = context.getResources().getStringArray(R.array.more_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");

        builder.setItems(postOptions, (dialog, which) -> {

            // Only the first entry of more_options acts, and it starts the delete at once with no
            // confirmation.
            switch (which) {
                case 0:
                    deletePost3(context, id, type,issueType);
                    break;
            }
        });

        builder.create().show();
    }

    public static void showPostOptions(final Context context, Activity activity, final String id, String type, String issueType) {

        // The option labels come from the application instance's resources, not from the passed
        // context.
        final String[] options = iCommunity.getInstance().getResources().getStringArray(R.array.post_options);
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
        alt_bld.setTitle("");

        alt_bld.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen label is compared with the first label as text, so any entry with the
                // same text as the first also deletes.
                if (options[which].equals(options[0])) {
                    deletePost3(context, id, type,issueType);
                }
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the background download. The
     * activity is used for the dialog and for the gallery save.
     */
    private static class SaveImageTask extends AsyncTask<String, Void, Bitmap> {

        ProgressDialog progressDialog;
        public Activity activity;

        SaveImageTask(Activity activity) {
            this.activity = activity;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getString(R.string.save_image__dialog_title));
            progressDialog.setMessage(activity.getString(R.string.save_image_dialog_body));
            progressDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            Bitmap bitmap = null;
            try {
                URL imageUrl = new URL(url);
                bitmap = BitmapFactory.decodeStream(imageUrl.openConnection().getInputStream());

                ImageUtils.saveToGallery(activity, bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // This runs whether or not the save worked, since doInBackground catches every
            // exception.
            progressDialog.dismiss();
        }
    }

}
