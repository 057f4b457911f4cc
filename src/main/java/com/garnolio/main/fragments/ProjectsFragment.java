/*
 * Shows a list of projects fetched from the server in a RecyclerView and reloads it each time the
 * fragment resumes. onCreateView inflates the layout and wires the views and the adapter. onResume
 * then calls loadProjects, which shows the progress bar, fetches on the io scheduler and hands the
 * result to showProjects on the main thread. A failed fetch that reports code 401 triggers a token
 * refresh, and once a new login response arrives the whole load is retried; other failures show a
 * generic toast. Tapping a row opens the project's details screen.
 */
package com.garnolio.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.ProjectDetailsScreen;
import com.garnolio.main.adapters.ProjectAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.Organization;
import com.garnolio.main.model.ProjectListResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class ProjectsFragment extends Fragment {

    private LinearLayoutManager layoutManager;
    private ProjectAdapter projectsAdapter;

    /**
     * Backing list given to the adapter; it is cleared and refilled on every successful load, so
     * items never pile up across resumes.
     */
    private final ArrayList<Organization> projects = new ArrayList<>();

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView emptyText;

    // region Life cycle callbacks
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the details screen, so the list is always
        // fetched again; onCreateView has already run by then, so the views that loadProjects uses
        // are set.
        loadProjects();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_projects, container, false);
        setupViews(rootView);
        return rootView;
    }
    // endregion


    private void loadProjects() {

        // The fragment may be detached by the time this or a callback runs, so views are only
        // touched while it is added.
        if (isAdded()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        ApiClient.getReferrals()
                .getProjects(UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ProjectListResponse>() {
                    @Override
                    public void onNext(ProjectListResponse projects) {
                        if (isAdded()) progressBar.setVisibility(View.GONE);
                        showProjects(projects);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Without an activity there is no context for the error handler or a
                        // toast, so the error is dropped.
                        if (getActivity() == null) return;
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
                        // The code returned here decides the branch: 401 refreshes the token, and
                        // any other code shows the generic error toast.
                        int responseCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
                        if (responseCode == 401) {
                            // If the refresh fails, its empty onError leaves the progress bar
                            // hidden with no message; if it succeeds, loadProjects starts over
                            // from the beginning.
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    loadProjects();
                                }
                            }, getActivity());
                        } else {
                            if (isAdded()) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    private void setupViews(View rootView) {
        layoutManager = new LinearLayoutManager(getActivity());

        progressBar = rootView.findViewById(R.id.progressBar);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        emptyText = rootView.findViewById(R.id.emptyResults);

        projectsAdapter =
                new ProjectAdapter(getContext(), project -> {
                    Intent intent = new Intent(getActivity(), ProjectDetailsScreen.class);
                    // The extras are keyed by plain strings, so the receiving activity has to read
                    // exactly "post_id" and "project name".
                    intent.putExtra("post_id", project.id);
                    intent.putExtra("project name", project.title);
                    startActivity(intent);
                });

        recyclerView.setAdapter(projectsAdapter);
    }

    private void showProjects(ProjectListResponse projectsResponse) {
        // Clearing first means a null response leaves the list empty.
        projects.clear();

        if (projectsResponse != null) {
            // Precondition: the response's projects list must be non-null, because
            // ArrayList.addAll throws NullPointerException when passed null.
            projects.addAll(projectsResponse.projects);

            projectsAdapter.setItemArrayList(projects);

            // For example, a response with 0 projects shows the empty-results text, while one with
            // 3 projects hides it.
            if (projects.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }

        } else {
            // With a null response the adapter is not given the cleared list, and the
            // empty-results text stays hidden.
            emptyText.setVisibility(View.GONE);

        }

    }

}
