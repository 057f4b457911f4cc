/*
 * Screen for composing a post: a title, a description that may hold a link shown as a rich
 * preview, up to four attached images, and a category taken from the launching intent or
 * defaulting to "discussion". onCreate wires the views, the attach button feeds the picture
 * dialog, and onImagesReady stores the chosen bitmaps and multipart parts. The action button
 * checks the input, sets submitting and shows the progress bar, then calls submitPost. submitPost
 * sends a multipart request whose outcome PostSubscriber handles, and that class reads and resets
 * this screen's progressBar, submitting flag and stats maps. While the progress bar is visible,
 * both back paths are ignored.
 */
package com.garnolio.main.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.garnolio.main.R;
import com.garnolio.main.adapters.BitmapAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.PermissionHelper;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.prefs.UserPrefs;

import io.github.ponnamkarthik.richlinkpreview.RichLinkView;
import io.github.ponnamkarthik.richlinkpreview.ViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreatePostScreen extends BaseActivity implements TextWatcher {


    ImageView menuIcon;
    EditText titleInput, descriptionInput;
    GridView selectedImagesGrid;
    boolean submitting;
    /**
     * category defaults to "discussion" and is replaced in onCreate by the "discussion_category"
     * intent extra when present.
     */
    String category = "discussion", titleText = "", descriptionText = "", linkUrl = "";
    List<String> categories = new ArrayList<String>();
    ProgressBar progressBar;
    /**
     * Its size sets how many more images may be picked: 4 minus the count already chosen.
     */
    ArrayList selectedImages5 = new ArrayList();
    ArrayList<MultipartBody.Part> imageParts6 = new ArrayList<>();
    TextView pageTitle;
    RichLinkView richLinkView;
    LinearLayout attachLayout;
    ImageButton backButton;
    /**
     * These three maps are filled and sent to analytics by PostSubscriber.onNext after each
     * successful post.
     */
    HashMap<String, String> firstPostStats = new HashMap<>();
    HashMap<String, String> lastPostStats = new HashMap<>();
    HashMap<String, Integer> postCountStats = new HashMap<>();

    /*
    Hides or shows link view
     */
    private void updateLinkPreviewVisibility() {
        // linkPreviewHidden is read when the call is made, and that picks which visibility
        // runnable gets posted. runOnUiThread runs it at once on the main thread, or queues it
        // from any other thread.
        runOnUiThread(linkPreviewHidden ? () -> richLinkView.setVisibility(View.GONE) : () -> richLinkView.setVisibility(View.VISIBLE));
    }

    final void submitPost(String titleText, String descriptionText, String category) {
        // Sends five text/plain parts (title, description, category and an empty string) plus the
        // image parts and the access token, read fresh on each call. The request runs on the IO
        // scheduler and results arrive on the main thread, so PostSubscriber can touch views
        // directly.
        ApiClient.getDiscussion().create(RequestBody.create(MediaType.parse("text/plain"), titleText), imageParts6, RequestBody.create(MediaType.parse("text/plain"), descriptionText), RequestBody.create(MediaType.parse("text/plain"), category), RequestBody.create(MediaType.parse("text/plain"), ""), UserPrefs.getAccessToken()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new PostSubscriber(this, titleText, descriptionText, category));
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String url;
        // The whole description is rescanned after every edit, not only the changed text, so the
        // preview always follows the last URL in it. A null result leaves the preview as it was.
        url = extractLastUrl(descriptionInput.getText().toString());
        lastDetectedUrl = url;

        if (null != url) {

            richLinkView.setLink(url, new ViewListener() {
                @Override
                public void onSuccess(boolean errorFree) {
                    // After a successful load, visibility follows linkPreviewHidden, not
                    // errorFree.
                    updateLinkPreviewVisibility();

                    Log.d("richLinkView: status", String.valueOf(errorFree));
                }

                @Override
                public void onError(Exception e) {

                    // A failed load always hides the preview, whatever linkPreviewHidden says.
                    runOnUiThread(() -> richLinkView.setVisibility(View.GONE));
                    Log.e("richLinkView: err", String.valueOf(e.getLocalizedMessage()), e);
                }

            });

            // The view's default click handling is turned off and an empty listener is set, so
            // tapping the preview does nothing.
            richLinkView.setDefaultClickListener(false);
            richLinkView.setClickListener((view, metaData) -> {
            });

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onImagesReady(ArrayList bitmapArrayList, ArrayList<MultipartBody.Part> imgParts, String action, String actionText, String url, int bitmapAdapterLimit) {


        // The adapter gets the limit plus a callback through which it reports whether the link
        // preview should be hidden; that value goes into the shared flag and is applied at once.
        BitmapAdapter imageAdapter = new BitmapAdapter(CreatePostScreen.this, R.layout.selected_grid_image_item, bitmapArrayList, imgParts, attachLayout, bitmapAdapterLimit, (hidden) -> {
            linkPreviewHidden = hidden;
            updateLinkPreviewVisibility();
        });
        linkUrl = url;
        // The stored lists replace any earlier selection, so submitPost sends imageParts6 and the
        // attach button counts selectedImages5 as they are after the latest callback.
        selectedImages5 = bitmapArrayList;
        imageParts6 = imgParts;

        selectedImagesGrid.setAdapter(imageAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying an intent hides the preview, and a null intent (for example a
        // cancelled picker) shows it again. This applies to every request code.
        linkPreviewHidden = data != null;
        updateLinkPreviewVisibility();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While a submit is in flight, back is swallowed so the screen stays open until
        // PostSubscriber hides the progress bar.
        if (progressBar.getVisibility() == View.VISIBLE)
            return;

        finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_discussion_screen);
        selectedImagesGrid = findViewById(R.id.selectedImagesGridView);
        progressBar = findViewById(R.id.progressBar);

        pageTitle = findViewById(R.id.pageTitleHeader);
        attachLayout = findViewById(R.id.attach);
        TextView addImageBtn = findViewById(R.id.add_image);
        menuIcon = findViewById(R.id.menu);
        backButton = findViewById(R.id.back);
        titleInput = findViewById(R.id.title);
        descriptionInput = findViewById(R.id.description);

        RelativeLayout page_header = findViewById(R.id.pageHeaderView);
        richLinkView = findViewById(R.id.richLinkView);
        EditText costInput = findViewById(R.id.cost);

        categories.add("discussion");
        categories.add("recommendation");
        categories.add("classified");
        if (getIntent().hasExtra("discussion_category"))
            category = getIntent().getStringExtra("discussion_category");
        progressBar.setVisibility(View.GONE);
        pageTitle.setTypeface(iCommunity.getInstance().getGroteskMedium());

        attachLayout.setOnClickListener(v -> {
            if (PermissionHelper.hasStoragePermissions(CreatePostScreen.this)) {


                // The dialog gets the number of slots left; for example, with one image chosen it
                // allows 3 more. 102 is the request code passed to it.
                showChangePictureDialog(CreatePostScreen.this, (4 - selectedImages5.size()), 102);

            } else {

                PermissionHelper.requestPhotoPermissions(CreatePostScreen.this);
            }
        });

        menuIcon.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> {
            if (progressBar.getVisibility() == View.VISIBLE)
                return;

            finish();
        });

        Button actionButton = findViewById(R.id.actionButton);
        // A logged-out user gets disabled attach and submit controls, and the click handler below
        // re-checks login too.
        if (!getCommunityApp().isLoggedIn()) {
            attachLayout.setEnabled(false);
            actionButton.setEnabled(false);

        }
        actionButton.setOnClickListener(v -> {
            if (selectedImages5.size() < 1 && linkUrl.length() > 1)
                linkUrl = "";

            titleText = titleInput.getText().toString();
            descriptionText = descriptionInput.getText().toString();

            // An empty title is sent as a single space, so the title part is never empty.
            if (titleInput.getText().length() < 1) {
                titleText = " ";
            }
            // A post needs either description text or a kept link URL; otherwise only a toast is
            // shown.
            if (descriptionText.length() < 1 && linkUrl.isEmpty()) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.create_error), Toast.LENGTH_SHORT).show();
            } else if (!submitting && getCommunityApp().isLoggedIn()) {

                // Paired with UiHelper.clearFlag in PostSubscriber, which undoes it on both
                // success and error.
                UiHelper.applyFlag(CreatePostScreen.this);

                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                submitting = true;

                submitPost(titleText, descriptionText, category);

            }
        });
        setupPageHeader(getString(R.string.discussion_title), false);
        setButtonText(actionButton, getString(R.string.submit));


        this.descriptionInput.addTextChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        boolean hasCameraPermission;
        boolean hasReadStoragePermission;
        boolean hasWriteStoragePermission;
        // The grant indexes follow the order of the array requested with code 3 in the snackbar
        // action: read storage, camera, write storage. The picture dialog opens only when all
        // three are granted.
        if (requestCode == 3 && grantResults.length > 0) {

            hasReadStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            hasCameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            hasWriteStoragePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            if (hasWriteStoragePermission && hasReadStoragePermission && hasCameraPermission) {

                showChangePictureDialog(CreatePostScreen.this, (4 - selectedImages5.size()), 102);
            } else {
                Snackbar snackbar = Snackbar
                        .make(findViewById(android.R.id.content), getString(R.string.permission_take_photo_error), Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // requestPermissions exists on Activity only from API 23, so on
                                // older versions the action does nothing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                                }
                            }
                        });

                snackbar.show();
                // The snackbar is LENGTH_INDEFINITE, so this handler is what dismisses it after
                // 5000 ms.
                new Handler().postDelayed(snackbar::dismiss, 5000);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * Shared by the adapter callback, onActivityResult and the preview's success callback; the
     * latest writer wins.
     */
    private boolean linkPreviewHidden = false;
    private String lastDetectedUrl = "";

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Filters urls out of a formatted string.
     *
     * @param string formatted
     * @return last url in string or null
     */
    public String extractLastUrl(String string) {
        // Matches one of the listed schemes, a colon, one or more "//" or "\\" pairs, then a run
        // of URL characters. A space ends the run.
        String urlString = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        Pattern r = Pattern.compile(urlString, Pattern.CASE_INSENSITIVE);
        Matcher m = r.matcher(string);
        String result = null;
        while (m.find()) {
            result = string.substring(m.start(0), m.end(0));
        }
        return result;
    }
}
