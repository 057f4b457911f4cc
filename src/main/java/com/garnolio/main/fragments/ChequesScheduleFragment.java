/*
 * Shows the cheque schedule for a unit the user picks. onCreateView calls initViews, which binds
 * the views, fills unitNames and unitIds through SessionManager.collectUnits and makes the unit
 * field open a popup picker. Picking a unit calls loadCheques with the matching id. loadCheques
 * shows the progress bar, drops any previous adapter and subscribes a ChequesCallback, which fills
 * the three cheque lists and sets a new ChequeAdapter on the list on the main thread. On a 401
 * reply, RefreshCallback calls loadCheques again for the same unit.
 */
package com.garnolio.main.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.garnolio.main.R;
import com.garnolio.main.adapters.ChequeAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChequesScheduleFragment extends Fragment {
	/**
	 * Screen width in pixels, read once in initViews. The picker popup is made 115 px narrower
	 * than this.
	 */
	int screenWidth;

    TextInputEditText unitInput;
    ProgressBar progressBar;
	LinearLayout contentLayout;
	TextView noChequesText;

	ChequeAdapter chequesAdapter;
    /**
     * Parallel lists: the picker shows unitNames, and a chosen position i maps to unitIds.get(i).
     */
    ArrayList<String> unitNames = new ArrayList<>();
    ArrayList<String> unitIds = new ArrayList<>();

	/**
	 * Parallel lists that ChequesCallback adds to and ChequeAdapter is built over. Entry i of each
	 * list describes one cheque.
	 */
	List<String> bankNames = new ArrayList<>();
	List<String> chequeDates = new ArrayList<>();
	List<String> chequeValues = new ArrayList<>();

	ListView chequesList;

     /**
      * initViews must have run first, because this method touches progressBar and noChequesText.
      * RefreshCallback also calls it again, with the same unitId, after a token refresh.
      */
     final void loadCheques(final String unitId) {
		progressBar.setVisibility(View.VISIBLE);

		noChequesText.setVisibility(View.GONE);

		// The adapter is cleared only when one exists and holds rows. With no adapter there is
		// nothing to reset.
		if (chequesAdapter != null && chequesAdapter.getCount() > 0) {
			clearAdapter();
		}

		 // The request runs on the io scheduler and its results come back on the main thread, so
		 // ChequesCallback can update views directly.
		 ApiClient.getUser().chequesSchedule(UserPrefs.getAccessToken(), unitId)

				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new ChequesCallback(this, unitId));
	}

	/**
	 * Empties the adapter and tells the ListView to redraw, then drops the reference so the next
	 * reply builds a fresh adapter.
	 */
	private void clearAdapter() {
		chequesAdapter.clear();
		chequesAdapter.notifyDataSetChanged();
		chequesAdapter = null;
	}

    private void initViews(View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		chequesList = (ListView) view.findViewById(R.id.cheques);

        // unitNames and unitIds are filled here, before the picker can be opened.
        SessionManager.collectUnits(unitNames, unitIds, null, true, false);

		unitInput = (TextInputEditText) view.findViewById(R.id.units);

		unitInput.setOnClickListener(clickedView -> showUnitPicker(unitInput));


		contentLayout = (LinearLayout) view.findViewById(R.id.content);
		noChequesText = (TextView) view.findViewById(R.id.no_cheques);

		// getArguments() must not be null here, or extras.getString would throw.
		Bundle extras = getArguments();

		String communityId = extras.getString("communityId");
		String unitId = extras.getString("unit_id");

		// Cheques load on their own only when a communityId argument is given and it differs from
		// UserPrefs.getCommunityId(). For example, "A" against a stored "A" loads nothing, and the
		// user must pick a unit.
		if (communityId != null) {
			if (!(communityId.equals(UserPrefs.getCommunityId()))) {
				loadCheques(unitId);
			}
		}
	}

    /**
     * Builds a new focusable popup on each tap, listing unitNames below the anchor. Tapping row i
     * loads unitIds.get(i), writes its name into the field and dismisses the popup.
     */
    private void showUnitPicker(View anchor) {
        final PopupWindow popupMessage = new PopupWindow(getActivity());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown_item, unitNames);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            loadCheques(unitIds.get(position));

            unitInput.setText(unitNames.get(position));
            popupMessage.dismiss();
        });

        popupMessage.setFocusable(true);
        // For example, on a 1080 px wide screen the popup is 965 px wide.
        popupMessage.setWidth(screenWidth - 115);

        popupMessage.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupMessage.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMessage.setContentView(listView);
        int[] position = new int[2];
        anchor.getLocationOnScreen(position);
        // Uses screen coordinates to place the popup 10 px right of the anchor's left edge, just
        // below its bottom edge.
        popupMessage.showAtLocation(anchor, Gravity.NO_GRAVITY, position[0] + 10, position[1] + anchor.getHeight());

    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		View v = inflater.inflate(R.layout.fragment_cheques_schedule, container, false);


        // initViews runs before the view is returned, so every view field is set before any
        // request it starts can finish.
        initViews(v);

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	}
