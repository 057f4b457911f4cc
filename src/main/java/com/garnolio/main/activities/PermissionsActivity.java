/*
 * Lists the permission items for one ServiceItem passed in as the serializable extra "request".
 * initViews reads that item, shows its title and description, and builds a PermissionAdapter.
 * Tapping an item opens AddRequestAndPermissionsScreen with the chosen item plus the category
 * title and id. loadPermissions fetches the items by request.id. On a 401 error it refreshes the
 * session through SessionManager.refreshToken2 and then calls itself again.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.PermissionAdapter;
import com.garnolio.main.model.PermissionsResponse;
import com.garnolio.main.model.ServiceItem;
import com.garnolio.main.prefs.UserPrefs;

import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class PermissionsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PermissionAdapter adapter;
    private ProgressBar progressBar;
    private TextView titleView, descriptionView;
    /**
     * Required: requireNonNull throws if the intent has no extras, and a missing "request" key
     * leaves this null, which fails on request.title in initViews.
     */
    private ServiceItem request;

    /**
     * A null response leaves the adapter's current items unchanged.
     */
    private void showPermissions(PermissionsResponse result) {
        if (result != null) {
            adapter.setItemArrayList(result.permissionItems);
        }
    }

    private void loadPermissions() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getRequestsAndPermissions().permissions(UserPrefs.getAccessToken(), request.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<PermissionsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The bar is hidden before the error is classified. The refresh path
                        // leaves it hidden until the retry shows it again.
                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(e, PermissionsActivity.this, false, false, false, false);
                        // Only a handler result of 401 takes the refresh-and-retry path; any other
                        // code shows the generic error toast.
                        if (ApiErrorHandler.handelErrorCodes(e, PermissionsActivity.this, false, false, false, false) == 401) {
                            // Refresh the session, then retry the request
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse registerResponse) {
                                    // The retry runs the full load again, including showing the
                                    // progress bar and reading request.id.
                                    loadPermissions();
                                }
                            }, PermissionsActivity.this);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(PermissionsActivity.this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(PermissionsResponse permissionsResponse) {
                        progressBar.setVisibility(View.GONE);
                        showPermissions(permissionsResponse);
                    }
                });

    }

    private void initViews() {
        setupPageHeader(getString(R.string.requests_and_permissions), false);
        // getSerializable returns an Object, so the cast to ServiceItem throws ClassCastException
        // if "request" holds a different type.
        request = (ServiceItem) Objects.requireNonNull(getIntent().getExtras()).getSerializable("request");

        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        descriptionView = findViewById(R.id.description);
        titleView = findViewById(R.id.title);


        // A null title throws from requireNonNull. An empty title leaves the title and description
        // views as the layout set them.
        if (!Objects.requireNonNull(request.title).isEmpty()) {
            titleView.setText(request.title);
            descriptionView.setText(request.description);
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The handler passes the parent category's title and id along with the chosen permission,
        // so the next screen knows which category it belongs to.
        adapter = new PermissionAdapter(this, permission -> {
            Intent intent1 = new Intent(PermissionsActivity.this, AddRequestAndPermissionsScreen.class);
            intent1.putExtra("request", permission);
            intent1.putExtra("request_cat", request.title);
            intent1.putExtra("request_cat_id", request.id);
            startActivity(intent1);
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        initViews();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs after initViews, because the request needs request.id and the callbacks use
        // progressBar and adapter.
        loadPermissions();
    }

}
