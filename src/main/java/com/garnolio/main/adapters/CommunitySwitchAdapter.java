/*
 * Lists communities for switching; each row's name, status and id come from three lists at the
 * same index. Binding highlights the row whose id equals the community id stored in UserPrefs. A
 * row click branches on status: "1" switches to that community through SessionManager, or opens
 * the main page if it is already the current one; "0" opens verification; anything else opens
 * community management. Names of "0" rows are shown disabled. Rows are recycled, so each bind
 * resets the enabled state, background and colors.
 */
package com.garnolio.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnolio.main.R;
import com.garnolio.main.activities.ManageCommunitiesScreen;
import com.garnolio.main.activities.VerifyCommunityScreen;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.prefs.UserPrefs;

import java.util.List;

public class CommunitySwitchAdapter extends ArrayAdapter<Object> {

	private final LayoutInflater inflater;
	private List<String> communityNames;
	private List<String> statuses;
	private List<String> communityIds;
	Context context;
	private Activity activity;

	/**
	 * Child views cached on the row's tag so recycled rows skip lookups.
	 */
	static class CommunitySwitchHolder {

		TextView nameView;
		LinearLayout contentLayout;
	}

	public CommunitySwitchAdapter(Context context, Activity activity,
								  List<String> communityNames, List<String> statuses, List<String> communityIds) {
		// The base adapter gets only the layout id; count and items come from communityNames.
		super(context, R.layout.community_switch_item);
		this.context = context;
		this.communityNames = communityNames;
		this.inflater = LayoutInflater.from(context);
		this.statuses = statuses;
		this.communityIds = communityIds;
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
		CommunitySwitchHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.community_switch_item, parent, false);
			holder = new CommunitySwitchHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.community);
			holder.nameView.setTypeface(iCommunity.getInstance().getGroteskMedium());
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.item_content);
			convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (CommunitySwitchHolder) convertView.getTag();
		}
		try {
			// Reset because a recycled row may have been disabled for an earlier "0" entry.
			holder.nameView.setEnabled(true);
			holder.nameView.setText(communityNames.get(position));

			// The shaped background is reapplied on every bind because the branches below can
			// replace it with a flat color.
			holder.contentLayout.setBackgroundResource(R.drawable.community_popup_item_bg);
			
			// The cast requires the layout drawable to be a GradientDrawable; another type throws
			// here and the row is left as bound so far, after the catch prints it.
			GradientDrawable bgShape = (GradientDrawable) holder.contentLayout.getBackground();
			if (communityIds.get(position).equals(UserPrefs.getCommunityId())) {
				
				// The current community in the first row keeps the shaped drawable; in any other
				// row it gets a flat color. Either way its text turns white.
				if (position == 0 ) {
					holder.contentLayout.setBackground(bgShape);
				}
				else {
					holder.contentLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.lyve_blue_green));
					
				}
				holder.nameView.setTextColor(ContextCompat.getColor(context,R.color.lyve_white));
			}
			else {
				
				// Rows that are not current get a transparent background and black text.
				holder.contentLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.lyve_transparent));
				holder.nameView.setTextColor(ContextCompat.getColor(context,R.color.lyve_black));
			}

			holder.contentLayout.setOnClickListener(

					v -> {
                        // For example, status "1" with an id equal to the stored one opens the
                        // main page instead of switching to the same community again.
                        switch (statuses.get(position)) {
                            case "1":
                                if (!communityIds.get(position).equals(UserPrefs.getCommunityId())) {
                                    // The activity is passed along with the id so the session
                                    // manager can act on the screen that hosts this list.
                                    new SessionManager(context).switchCommunity(communityIds.get(position), activity);
                                } else {
                                    new UiHelper(context).openMainPage();
                                }
                                break;
                            case "0": {
                                Intent intent = new Intent(context, VerifyCommunityScreen.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            break;
                            // Any status other than "1" or "0", including an empty string, opens
                            // the management screen.
                            default: {
                                Intent intent = new Intent(context, ManageCommunitiesScreen.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            break;
                        }
                    }
			);
					
			// Only the name view is disabled; the click listener sits on contentLayout, so a "0"
			// row still responds and leads to verification.
			if (statuses.get(position).equals("0") ) {
				holder.nameView.setEnabled(false);
			} else {
				holder.nameView.setEnabled(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}
}
