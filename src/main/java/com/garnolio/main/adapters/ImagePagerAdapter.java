package com.garnolio.main.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.garnolio.main.R;
import com.garnolio.main.helpers.ImageUtils;
import com.garnolio.main.helpers.PermissionHelper;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.utility.uiUtils.ZoomTransitionHelper;
import com.ortiz.touchview.TouchImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    /**
     * Static fields are overwritten by each constructor, so the most recently created adapter's
     * activity and context are used everywhere.
     */
    static Activity activity;
    static Context context;
    static String shareUrl, imagePath;
    static ProgressDialog progressDialog;
    LayoutInflater inflater;
    List<String> images = new ArrayList<String>();
    View rootView;
    LinearLayout container;

    public ImagePagerAdapter(Context context, Activity activity, List<String> images, LinearLayout container, View rootView) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.images = images;
        this.container = container;
        this.rootView = rootView;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) { return view == (LinearLayout) object; }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View layoutIInflater = inflater.inflate(R.layout.expanded_carousel_view_pager_item, container, false);
        TouchImageView imageView = (TouchImageView) layoutIInflater.findViewById(R.id.infoView);
        PostHelper.loadImage(context, imageView, images.get(position));
        ImageButton close = (ImageButton) layoutIInflater.findViewById(R.id.close);
        ImageButton share = (ImageButton) layoutIInflater.findViewById(R.id.share);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoomTransitionHelper zoomTransitionHelper = new ZoomTransitionHelper(context, activity);
                zoomTransitionHelper.close(ImagePagerAdapter.this.container, rootView);
            }
        });

        share.setOnClickListener(view -> {
            shareUrl = images.get(position);

            // Without storage permission it only requests it (request code 3) and shares nothing;
            // shareImage() can start the share later using the shareUrl recorded here.
            if (!PermissionHelper.hasStoragePermissions(context))
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,}, 3);
            else {
                new ShareImageTask().execute("https://" + shareUrl);
            }
        });

        // Returning false leaves the long press unconsumed after the image options are shown.
        imageView.setOnLongClickListener(view -> {
            PostHelper.showImageOptions(context,  activity, images.get(position));
            return false;
        });

        // The page must be added to the container and returned, because isViewFromObject and
        // destroyItem both work on this same view.
        container.addView(layoutIInflater);
        return layoutIInflater;
    }

    public static void shareImage(){
        new ShareImageTask().execute("https://" + shareUrl);
    }

    @SuppressLint("StaticFieldLeak")
    private static class ShareImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bmp = null;
            // Reset first so a path left by an earlier share is never shared for this one.
            imagePath = null;

            try {
                URL ulrn = new URL(url);
                HttpURLConnection con = (HttpURLConnection) ulrn.openConnection();
                InputStream is = con.getInputStream();
                bmp = BitmapFactory.decodeStream(is);
                // Set on the background thread and read in onPostExecute. If decoding or saving
                // fails, it stays null and nothing is shared.
                imagePath = ImageUtils.saveBitmapToFile(bmp, context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            progressDialog.dismiss();
            if (bitmap != null && imagePath != null)
                ImageUtils.shareImage(imagePath, activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle("Sharing");
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem added.
        container.removeView((LinearLayout) object);
    }
}
