/*
 * Shows organizations as rows with a title, a description and a rounded logo, and hands the tapped
 * organization to a ValueListener. The list starts empty and is swapped as a whole by
 * setItemArrayList, which triggers a full rebind. The adapter keeps the list reference it is
 * given.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.garnolio.main.R;
import com.garnolio.main.adapters.holders.ValueListener;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.model.Organization;

import java.util.ArrayList;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {
	private ArrayList<Organization> projects = new ArrayList<>();
	private final Context context;
	private final ValueListener<Organization> listener;

	public ProjectAdapter(Context context  , ValueListener<Organization>listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(@NonNull ProjectViewHolder holder, int i) {
		// A null entry is skipped entirely, so its row keeps whatever a recycled holder last
		// showed, including an older click listener.
		Organization org = projects.get(i);
			if (org != null) {
				// A null title leaves the previous text, while the description is set even when
				// null, which clears it.
				if (org.title != null) {
					holder.titleView.setText(org.title);
				}
				holder.descriptionView.setText(org.description);
                // The logo is loaded from its original URL without caching, and a missing logo
                // falls back to the placeholder drawable.
                if (org.logo != null) {
                    PostHelper.loadImageNoCache(context, holder.logoView, org.logo.original);
                } else {
                    holder.logoView.setImageResource(R.drawable.placeholder);
                }

                // The lambda captures this org, so a click reports the item bound at that moment
                // until the row is rebound.
                holder.itemView.setOnClickListener(view -> listener.onValue(org));
		}
	}

	@NonNull
	@Override
	public ProjectViewHolder onCreateViewHolder(@NonNull ViewGroup container, int position) {
        return new ProjectViewHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.project_item, container, false));
	}

	@Override
	public int getItemCount() {
		return projects.size();
    }

	public void setItemArrayList(ArrayList<Organization> itemArrayList) {
		this.projects = itemArrayList;
		notifyDataSetChanged();
	}

	public class ProjectViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		TextView descriptionView;
		RoundedImageView logoView;

		public ProjectViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            descriptionView = (TextView) view.findViewById(R.id.description);
            logoView = view.findViewById(R.id.image);
        }
    }

}
