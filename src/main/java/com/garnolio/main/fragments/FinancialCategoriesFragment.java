/*
 * Shows the user's financial categories as a grid and opens CreateFinancialRequest for the tapped
 * one. onCreateView inflates the layout and binds the views. onActivityCreated starts
 * loadCategories, but only for a logged-in user. The response arrives on the main thread and goes
 * to showCategories, which refills three parallel lists and sets a new adapter on the grid. A 401
 * error refreshes the token and then calls loadCategories again. onDetach empties the lists and
 * drops the grid and adapter.
 */
package com.garnolio.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnolio.main.R;
import com.garnolio.main.adapters.CategoryAdapter;
import com.garnolio.main.activities.CreateFinancialRequest;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model.FinancesResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class FinancialCategoriesFragment extends Fragment{



    /**
     * imageUrls, titles and ids are parallel lists indexed by grid position, so an entry must be
     * added to all three together. The click listener reads titles and ids at the tapped position.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> ids = new ArrayList<String>();
    GridView categoryGrid;
    ProgressBar progressBar;
    CategoryAdapter adapter;





    /**
     * The lists are cleared first, so a repeat load or a token retry never shows duplicate tiles.
     * When the message is not "success", the lists stay empty and the grid shows no tiles.
     */
    private void collectCategories(FinancesResponse finances){
        clearLists();
        if(finances.message.equals("success")){
            for (int i = 0; i < finances.financialCategories.size(); i++){
                boolean equals = finances.financialCategories.get(i).title.trim().equals("_MyChequesRequests");
                boolean equals1 = finances.financialCategories.get(i).title.trim().equals("_MyChequesSchedule");
                // Titles are compared after trimming, so " _MyChequesSchedule " is excluded too.
                // Every other category adds one entry to each of the three lists.
                if (!equals && !equals1) {
                    imageUrls.add(finances.financialCategories.get(i).images.resized_160Url);
                    titles.add(finances.financialCategories.get(i).title.trim());
                    ids.add(finances.financialCategories.get(i).id);
                }
            }
        }
    }
    private void showCategories(FinancesResponse finances) {
        collectCategories(finances);
        adapter= new CategoryAdapter(getActivity(), R.layout.grid_item, titles, imageUrls,ids,false);
        categoryGrid.setAdapter(adapter);
    }
    public void clearLists(){
        imageUrls.clear();
        titles.clear();
        ids.clear();
    }


    public void loadCategories(){
        if (isAdded()) progressBar.setVisibility(View.VISIBLE);
        // subscribeOn(io) runs the request off the UI thread, and observeOn(mainThread) delivers
        // onNext and onError on it, which the view updates need.
        ApiClient.getUser().financialCategories(UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<FinancesResponse>() {

            @Override
            public void onNext(FinancesResponse finances) {

                // A response can arrive after the fragment has left its activity. This guard skips
                // the progress bar and adapter work in that case.
                if (isAdded()){
                    progressBar.setVisibility(View.GONE);
                    showCategories(finances);
                }

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);

                int statusCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);

                // On 401 the token is refreshed and loadCategories runs again, which shows the
                // progress bar and sends a fresh request. If the refresh fails, its onError ends
                // the attempt with no message to the user.
                if (statusCode == 401){

                    SessionManager.refreshToken2(new Subscriber<LoginResponse>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(LoginResponse loginResponse){
                            loadCategories();
                        }
                    }, getActivity());

                }
                else {

                    if (isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }
    public void bindViews(View v){
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        categoryGrid= (GridView) v.findViewById(R.id.categoriesGridView);
        // The grid position maps straight into titles and ids, so both lists must match the
        // adapter's current contents.
        categoryGrid.setOnItemClickListener((parent, view1, position, id) -> {
            Intent i;
            i= new Intent(getActivity(), CreateFinancialRequest.class);
            i.putExtra("categoryName", titles.get(position));
            i.putExtra("categoryId", ids.get(position));
            startActivity(i);
        });


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A logged-out user never triggers a request, so the grid stays empty.
        if (iCommunity.getInstance().isLoggedIn()){

            if (isAdded()) {
                loadCategories();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.financial_grid_fragment, container, false);
        bindViews(view);
        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the lists also clears the data the click listener reads. The listener is then
        // removed along with the grid reference.
        clearLists();

        categoryGrid.setOnItemClickListener(null);
        categoryGrid= null;

        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
    }
}
