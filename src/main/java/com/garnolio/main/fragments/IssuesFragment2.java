/*
 * Shows a grid of issue categories, where tapping one opens CreateIssue with that category's
 * title. A separate "my issues" row swaps in IssuesFragment3. onActivityCreated logs an analytics
 * event and calls loadCategories for a logged-in user. The catalog response goes to
 * showCategories, which filters it into parallel lists, sets a new adapter and caches the response
 * as JSON in UserPrefs. A 401 error refreshes the token and retries the load.
 */
package com.garnolio.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.garnolio.main.R;
import com.garnolio.main.activities.CreateIssue;
import com.garnolio.main.adapters.CategoryAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.ServiceCatalog;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class IssuesFragment2 extends FabMenuFragment {



   GridView categoryGrid;
   ProgressBar progressBar;

   /**
    * These four lists are filled together, one entry per kept category, so the same index refers
    * to the same category in each. The grid click reads titles by position.
    */
   ArrayList<String> imageUrls = new ArrayList<String>();
   ArrayList<String> titles = new ArrayList<String>();
   ArrayList<String> descriptions = new ArrayList<String>();
   ArrayList<String> ids = new ArrayList<String>();

   CategoryAdapter adapter7;

   /**
    * The lists are rebuilt from scratch on each response. When the message is not "success", they
    * stay empty and the grid shows no tiles.
    */
   private void addCategories(ServiceCatalog services){
      clearLists();
      if(services.message.equals("success")){
         for (int i = 0; i < services.categories.size(); i++){

            boolean equals = services.categories.get(i).title.trim().equals("_MyIssues");

            if (!equals) {  // if category is not "_MyIssues"
               imageUrls.add(services.categories.get(i).imageTypes.resized_160Url);
               titles.add(services.categories.get(i).title.trim());
               descriptions.add(services.categories.get(i).description);
               ids.add(services.categories.get(i).id);
            }
         }
      }
   }

   /**
    * The cache stores the whole response, not the filtered lists, so it still includes the
    * "_MyIssues" category.
    */
   private void showCategories(ServiceCatalog services) {

      addCategories(services);
      adapter7 = new CategoryAdapter(getActivity(), R.layout.grid_item, titles, imageUrls, ids,false);
      categoryGrid.setAdapter(adapter7);


      //Save in cache all categories
      UserPrefs.setCatList(new Gson().toJson(services));
   }




   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);


      if (iCommunity.getInstance().isLoggedIn()){

         if (isAdded()) {
            // The analytics event fires each time onActivityCreated runs while logged in, not once
            // per install.
            Analytics.trackCategoryEvent("COMMUNITY INFO", "Open Issues");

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
      View view = inflater.inflate(R.layout.issues_grid_fragment, container, false);
      setupViews(view);
      return view;
   }
   @Override
   public void onDetach() {
      super.onDetach();

      clearLists();

      categoryGrid.setOnItemClickListener(null);
      categoryGrid= null;

      adapter7 = null;
   }

   public void clearLists(){
      imageUrls.clear();
      titles.clear();
      descriptions.clear();
      ids.clear();
   }


   public void loadCategories() {
      // bringToFront keeps the spinner drawn above the grid while the request runs.
      progressBar.setVisibility(View.VISIBLE);
      progressBar.bringToFront();

      ApiClient.getStaticContent().issuesCat(UserPrefs.getAccessToken())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeOn(Schedulers.io())
              .subscribe(new Subscriber<ServiceCatalog>() {

         @Override
         public void onNext(ServiceCatalog services) {

            // A response that arrives after detach has no grid to show it in.
            if (categoryGrid == null) {
               return;
            }

            progressBar.setVisibility(View.GONE);
            showCategories(services);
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

            // On 401 the token is refreshed and loadCategories runs again, showing the spinner
            // anew. A failed refresh has an empty onError, so the user sees nothing.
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
               // The toast needs an attached fragment. The spinner is hidden in either case.
               if (isAdded()) {
                  Toast.makeText(getActivity(), getActivity().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
               }
               progressBar.setVisibility(View.GONE);
            }
         }
      });

   }
   public void setupViews(View v){

      super.setupFabMenu(getActivity(),false,false,false);

      RelativeLayout my_item = (RelativeLayout) v.findViewById(R.id.myIssuesView);
      my_item.setVisibility(View.VISIBLE);
      // IssuesFragment3 replaces the content container and is added to the back stack, so Back
      // returns to this grid. It gets a "pageTitle" argument, the same key this fragment reads for
      // its own header.
      my_item.setOnClickListener(v1 -> {

         Fragment fragment = new IssuesFragment3();
         FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

         Bundle bundle = new Bundle();
         bundle.putString("pageTitle", getString(R.string.my_issues));
         fragment.setArguments(bundle);

         fragmentTransaction.replace(R.id.content, fragment);
         fragmentTransaction.addToBackStack(null);
         fragmentTransaction.commit();

      });

      categoryGrid = (GridView)v.findViewById(R.id.categoriesGridView);
      TextView my_title = v.findViewById(R.id.title);
      progressBar = (ProgressBar)v.findViewById(R.id.progressBar);

      TextView pageTitle = (TextView) getActivity().findViewById(R.id.pageTitleHeader);
      pageTitle.setText(getArguments().getString("pageTitle"));


      // Only the category title is passed on. The id and description gathered in addCategories are
      // not sent to CreateIssue.
      categoryGrid.setOnItemClickListener((parent, view, position, id) -> {

         Intent i1 = new Intent(getActivity(), CreateIssue.class);
         i1.putExtra("issue_category", titles.get(position));
         startActivity(i1);

      });

   }

}
