/*
 * Lists neighbors and lets the user search them, online through the server and offline over a
 * local contacts database. When online at start, loadNeighbors fetches the full list and
 * NeighborsLoadObserver passes it to saveNeighbors. SaveNeighborsIntentService then stores it and
 * broadcasts, and syncReceiver fills the list from the database with loadLocalNeighbors. Typing or
 * the keyboard action runs searchMembers when online, with results arriving in showMembers, or
 * filterNeighbors over the stored names when offline. The six parallel lists and their five
 * filtered copies are shared state every path rewrites, and they must stay index-aligned.
 */
package com.garnolio.main.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.NeighborsAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.database.ContactItem;
import com.garnolio.main.database.ContactsDatabaseHelper;
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.model.MemberListResponse;
import com.garnolio.main.model.NeighborsResponse;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.services.SaveNeighborsIntentService;

import java.util.ArrayList;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NeighborsScreen extends BaseActivity {
	/**
	 * Parallel lists: index i in each describes the same neighbor, which filterNeighbors relies on
	 * when it copies entries by position.
	 */
	List<String> names = new ArrayList<String>();
	/**
	 * Lower-cased "firstname lastname" strings, the text that offline filtering matches against.
	 */
	List<String> normalizedNames = new ArrayList<String>();
	List<String> images = new ArrayList<String>();
	List<String> properties = new ArrayList<String>();
	List<String> types = new ArrayList<String>();
	List<String> userIds = new ArrayList<String>();

	// Temp Lists for filtering
	List<String> filteredNames = new ArrayList<String>();
	List<String> filteredImages = new ArrayList<String>();
	List<String> filteredProperties = new ArrayList<String>();
	List<String> filteredTypes = new ArrayList<String>();
	List<String> filteredUserIds = new ArrayList<String>();

	ListView listView;
	NeighborsAdapter adapter;
	ProgressBar progressBar;
	ImageButton backButton;
	TextView emptyResultView;
	EditText searchEditText;
	RelativeLayout textLayout;
	ImageButton searchButton;
	/**
	 * Rechecked on every search, so a connection lost mid-session switches searching to the local
	 * data.
	 */
	boolean isOnline;

	private void clearFilteredLists() {
		filteredUserIds.clear();
		filteredNames.clear();
		filteredProperties.clear();
		filteredTypes.clear();
		filteredImages.clear();

	}

	/**
	 * The context is only passed on to the observer for its error handling. The request runs on an
	 * IO thread and results arrive on the main thread.
	 */
	final void loadNeighbors(Context context) {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.bringToFront();
		ApiClient.getNeighbors()
				.getNeighbors(UserPrefs.getAccessToken())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new NeighborsLoadObserver(this, context));
	}

	/**
	 * Both callers in this screen pass an empty member type and page "0", so showMembers replaces
	 * the list with a fresh adapter.
	 */
	final void searchMembers(String member_type, String page, String query) {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.bringToFront();
		ApiClient.getNeighbors()
				.getMembers(UserPrefs.getAccessToken(), member_type, page, query)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new NeighborsSearchObserver(this, member_type, page, query));
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		String title = getIntent().getStringExtra("neighbors_title");
		setupPageHeader(title, false);
		listView = (ListView) findViewById(R.id.listView);
		textLayout = (RelativeLayout) findViewById(R.id.text_layout);
		// textLayout and emptyResultView hold the no-results message and start hidden.
		textLayout.setVisibility(View.INVISIBLE);
		emptyResultView = (TextView) findViewById(R.id.emptyResult);
		emptyResultView.setVisibility(View.INVISIBLE);
		searchEditText = (EditText) findViewById(R.id.search_editText);
		searchEditText.addTextChangedListener(searchWatcher);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchButton = findViewById(R.id.search);
		// Clearing the text fires searchWatcher, which then runs a search with an empty query.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				searchEditText.getText().clear();

			}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Returning false below lets the keyboard still handle the action in its default
				// way.
				if (actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					isOnline = NetworkUtils.isNetworkAvailable(getApplicationContext());
					if (isOnline) {
						searchMembers("", "0", searchEditText.getText().toString()
								.toLowerCase());
					} else {
						filterNeighbors(searchEditText.getText().toString().toLowerCase(),
								normalizedNames);
					}

					Analytics.logFirebaseEvent(getApplicationContext(), "Neighbors",
							"Neighbors Search");
				}
				return false;
			}
		});
	}

	/**
	 * Reads every stored contact on the main thread and rebuilds the lists and adapter from them.
	 * Errors are printed and leave the already-cleared lists as far as they were refilled.
	 */
	private void loadLocalNeighbors() {
		ContactsDatabaseHelper contactsDatabaseHelper = new ContactsDatabaseHelper(
				NeighborsScreen.this);
		List<ContactItem> data = contactsDatabaseHelper.getContacts();

		// Both sets are cleared before refilling, so repeated sync broadcasts do not duplicate
		// rows.
		clearLists();
		clearFilteredLists();

		try {

			for (ContactItem item : data) {

				names.add(item.getName());
				properties.add(item.getProperty());
				types.add(item.getUserType());
				images.add(item.getImage());
				userIds.add(item.getUserId());
				normalizedNames.add(item.getNormName());
			}

			progressBar.setVisibility(View.GONE);
			adapter = new NeighborsAdapter(getApplicationContext(), names,
					images, properties, userIds, types);
			listView.setAdapter(adapter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fires on every character change, so each keystroke while online sends a new member search.
	 */
	TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			isOnline = NetworkUtils.isNetworkAvailable(getApplicationContext());
			if (isOnline) {
				searchMembers("", "0", searchEditText.getText().toString()
						.toLowerCase());
			} else {
				filterNeighbors(searchEditText.getText().toString()
						.toLowerCase(), normalizedNames);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Keeps rows whose normalized name contains s, e.g. "an" keeps "anna lee" and "dan roy", and
	 * an empty s matches every row. The callers lower-case s to match the lower-cased normalized
	 * names.
	 */
	private void filterNeighbors(String s, List<String> actualData) {
		clearFilteredLists();
		try {
			for (int i = 0; i < actualData.size(); i++) {
				if (actualData.get(i).contains(s)) {
					filteredNames.add(names.get(i));
					filteredProperties.add(properties.get(i));
					filteredTypes.add(types.get(i));
					filteredImages.add(images.get(i));
					filteredUserIds.add(userIds.get(i));
				}
			}

			// Both branches install a new adapter over the filtered lists; only the empty case
			// also shows the neighbors_empty message.
			if (filteredNames.size() > 0) {
				textLayout.setVisibility(View.INVISIBLE);
				emptyResultView.setVisibility(View.INVISIBLE);
				adapter = new NeighborsAdapter(getApplicationContext(),
						filteredNames, filteredImages, filteredProperties,
						filteredUserIds, filteredTypes);
				listView.setAdapter(adapter);
			} else {
				adapter = new NeighborsAdapter(getApplicationContext(),
						filteredNames, filteredImages, filteredProperties,
						filteredUserIds, filteredTypes);
				listView.setAdapter(adapter);
				emptyResultView.bringToFront();
				textLayout.setVisibility(View.VISIBLE);
				emptyResultView.setVisibility(View.VISIBLE);
				emptyResultView.setText(getString(R.string.neighbors_empty));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void clearLists() {
		images.clear();
		userIds.clear();
		names.clear();
		properties.clear();
		types.clear();
		normalizedNames.clear();
	}

	/**
	 * Replaces the lists with the server's members. Any exception, such as from a member lacking a
	 * nested object, ends the loop and is printed, leaving the rows added before it.
	 */
	public void showMembers(MemberListResponse response, String page) {
		clearFilteredLists();
		clearLists();
		try {
			String maxCapacity = response.max_capacity;

			int membersSize = response.members.size();

			if (membersSize > 0) {
				textLayout.setVisibility(View.INVISIBLE);
				emptyResultView.setVisibility(View.INVISIBLE);
			} else {
				// The empty message is shown only for the first page; an empty later page does not
				// change the message.
				if (page.equals("0")) {
					emptyResultView.bringToFront();
					textLayout.setVisibility(View.VISIBLE);
					emptyResultView.setVisibility(View.VISIBLE);
					emptyResultView.setText(getString(R.string.neighbors_empty));
				}
			}

			for (int i = 0; i < response.members.size(); i++) {
				names.add(response.members.get(i).firstname
						+ " "
						+ response.members.get(i).lastname);
				properties.add(response.members.get(i)
						.properties.default_property.unit_name);
				types.add(response.members.get(i).type);
				images.add(response.members.get(i).images.resized_160Url);
				userIds.add(response.members.get(i).memberId);
				normalizedNames.add(String.valueOf(
						response.members.get(i).firstname + " "
								+ response.members.get(i).lastname)
						.toLowerCase());
			}

			// Page "0" gets a new adapter, while later pages keep the existing adapter and only
			// ask it to redraw after the lists were refilled in place.
			if (page.equals("0")) {
				adapter = new NeighborsAdapter(getApplicationContext(), names,
						images, properties, userIds, types);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the stored contacts before anything else, so a response whose message is not
	 * "success" still empties the database and starts the service with empty lists. An empty image
	 * path is stored as "".
	 */
	public void saveNeighbors(Context context, NeighborsResponse response) {
		try {

			ArrayList<String> neighborNames = new ArrayList<String>();
			ArrayList<String> neighborTypes = new ArrayList<String>();
			ArrayList<String> neighborProperty = new ArrayList<String>();
			ArrayList<String> neighborPropertyIds = new ArrayList<String>();
			ArrayList<String> neighborImages = new ArrayList<String>();
			ArrayList<String> neighborUserIds = new ArrayList<String>();
			ArrayList<String> normalizedNames = new ArrayList<String>();

			ContactsDatabaseHelper contactsDatabaseHelper = new ContactsDatabaseHelper(
					context);
			contactsDatabaseHelper.clearContacts();

			if (response.message.equals("success")) {
				for (int i = 0; i < response.neighbors.size(); i++) {
					neighborNames.add(response.neighbors.get(i).firstname
							+ " " + response.neighbors.get(i).lastname);

					if (response.neighbors.get(i).images.resized_160Url
							.length() > 0) {
						neighborImages.add(response.neighbors.get(i).images.resized_160Url);
					} else {
						neighborImages.add("");
					}

					neighborUserIds.add(response.neighbors.get(i).member_id);
					neighborTypes.add(response.neighbors.get(i).type);
					normalizedNames.add(String.valueOf(
							response.neighbors.get(i).firstname + " "
									+ response.neighbors.get(i).lastname)
							.toLowerCase());
					neighborProperty
							.add(response.neighbors.get(i).default_property.unit_name);
					neighborPropertyIds
							.add(response.neighbors.get(i).default_property.unit_id);
				}
			}

			// the service stores the neighbors locally and broadcasts when done
			Intent intent = new Intent(context, SaveNeighborsIntentService.class);
			intent.putStringArrayListExtra("names", neighborNames);
			intent.putStringArrayListExtra("properties", neighborProperty);
			intent.putStringArrayListExtra("propertiesIds", neighborPropertyIds);
			intent.putStringArrayListExtra("images", neighborImages);
			intent.putStringArrayListExtra("userIds", neighborUserIds);
			intent.putStringArrayListExtra("usertypes", neighborTypes);
			// Passed through putExtra, so the ArrayList travels as a Serializable extra, unlike
			// the typed string-list calls above.
			intent.putExtra("normalizedNames", normalizedNames);
			// Completion arrives later through syncReceiver, not through this method.
			context.startService(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbors_screen);
		initViews();

		setupDrawer(false);

		// Offline without a saved copy, nothing is loaded and the list stays empty. Offline with
		// one, the spinner shows until the local read finishes.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			if (UserPrefs.isSaved()) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.bringToFront();
				loadLocalNeighbors();
			}
		} else {
			loadNeighbors(getApplicationContext());
		}

		Analytics.trackCategoryEvent("NEIGHBOURS", "Open Neighbours");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		clearLists();

		if (adapter != null) {
			adapter.clear();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, so a completion broadcast sent while the screen is paused is not
		// received.
		unregisterReceiver(syncReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(syncReceiver, new IntentFilter("com.community.app.notify"));
	}

	public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			Bundle b = intent.getExtras();
			if (b == null) {
				return;
			}

			// getInt returns 0 when "result" is absent, which is not RESULT_OK (-1), so such a
			// broadcast is ignored.
			int resultCode = b.getInt("result");
			if (resultCode == RESULT_OK) {
				loadLocalNeighbors();
				progressBar.setVisibility(View.GONE);
				// Marks the local copy as present so a later offline start reads it.
				UserPrefs.setSaved(true);
			}
		}
	};
}
