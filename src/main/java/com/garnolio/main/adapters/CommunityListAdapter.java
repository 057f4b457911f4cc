/*
 * Shows a list of community names, one row per entry of the name list, and marks rows whose status
 * is "0" with a tappable verify icon. getView inflates a row or reuses a recycled one, caches its
 * child views in a holder, then resets visibility, text and click listeners on every bind. The
 * name and status lists are read at the same index, so the status list must be at least as long as
 * the name list, whose size alone gives the count. Tapping the icon on a "0" row starts the
 * verification screen; other taps on the verify area open a confirmation dialog shown over the
 * activity.
 */
package com.garnolio.main.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.activities.VerifyCommunityScreen;
import com.garnolio.main.application.iCommunity;

import java.util.ArrayList;
import java.util.List;

public class CommunityListAdapter extends ArrayAdapter<Object> {

	private final LayoutInflater inflater;
	/**
	 * Parallel lists indexed by row position. The constructor replaces these empty defaults with
	 * the caller's lists, which are kept by reference, so later changes to them show on the next
	 * redraw.
	 */
	private List<String> communityNames = new ArrayList<>();
	private List<String> verifyStatuses = new ArrayList<>();
	Context context;
	private Activity activity;

	/**
	 * Views are looked up once when a row is inflated and stored as the row's tag, so recycled
	 * rows skip the findViewById calls.
	 */
	static class CommunityItemHolder {

		TextView nameView;
		RelativeLayout verifyLayout;
		ImageView verifyIcon;
		RelativeLayout lineLayout;
	}

	public CommunityListAdapter(Context context,  Activity activity, List<String> communityNames,
								List<String> verifyStatuses , List<String> ids) {
		// The base adapter gets only the layout id; the data comes from the lists through the
		// getCount, getItem and getView overrides.
		super(context, R.layout.community_item_layout);
		this.context = context;
		this.communityNames = communityNames;
		this.inflater = LayoutInflater.from(context);
		this.verifyStatuses = verifyStatuses;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return communityNames.size();
	}

	@Override
	public Object getItem(int i) {
		return communityNames.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.community_item_layout, parent, false);
			holder = new CommunityItemHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.nav_title);
			holder.nameView.setTypeface(iCommunity.getInstance().getGroteskMedium());
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.verifyLayout = (RelativeLayout) convertView.findViewById(R.id.verify_layout);
			LinearLayout communityLayout = (LinearLayout) convertView.findViewById(R.id.community_item);
			holder.verifyIcon = (ImageView) convertView.findViewById(R.id.verify);
			holder.lineLayout = (RelativeLayout) convertView.findViewById(R.id.line1);
			convertView.setTag(holder);
		} else {
			holder = (CommunityItemHolder) convertView.getTag();
		}
		try {

			// These resets must come first because a recycled row may carry the verify area or
			// hidden line of an earlier row. Only the final row hides its divider; with 3 names,
			// only position 2 does.
			holder.verifyLayout.setVisibility(View.GONE);
			holder.lineLayout.setVisibility(View.VISIBLE);
			if (position == communityNames.size() - 1)
				holder.lineLayout.setVisibility(View.GONE);

			holder.nameView.setText(communityNames.get(position));

			holder.verifyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showVerifyDialog();
				}
			});

			// Only a status of exactly "0" shows the verify area; any other value leaves it hidden
			// by the reset above.
			if (verifyStatuses.get(position).equals("0")) {
				holder.verifyLayout.setVisibility(View.VISIBLE);
				holder.verifyIcon.setImageResource(R.drawable.manege_community_verify);
			}

			holder.verifyIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The status is read again at click time, so the choice follows the list's
					// content when tapped, not when bound.
					if (verifyStatuses.get(position).equals("0")) {
						Intent intent = new Intent(context, VerifyCommunityScreen.class);
						// NEW_TASK is needed to start an activity from a Context that is not an
						// Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						showVerifyDialog();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

	private void showVerifyDialog() {

		// The builder takes the Activity, not the stored Context, because a dialog needs an
		// activity window; not cancelable, it closes only through its buttons.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		// set dialog message
		alertDialogBuilder.setMessage(context.getString(R.string.dialog))
				.setCancelable(false).setPositiveButton(context.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
}
