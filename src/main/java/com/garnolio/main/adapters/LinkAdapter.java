/*
 * Lists attached documents by name and opens the chosen one through a browser chooser. The address
 * opened for each row is the image_base_url string resource followed by the document's url field.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.model.Document;

import java.util.ArrayList;

public class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.LinkViewHolder> {
	ArrayList<Document> links = new ArrayList<>();
	Context context;
	public LinkAdapter(@NonNull Context context, ArrayList<Document> links){
		this.links = links;
		this.context = context;
	}

	@Override
	public void onBindViewHolder(@NonNull LinkViewHolder holder, int position) {
		try {
			// A null entry leaves the title as it was, which on a recycled holder is the text of
			// an earlier row.
			if (links.get(position) != null) {
				holder.title.setText(links.get(position).name);
			}
			holder.itemView.setOnClickListener(view -> {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is set on both intents because startActivity is called on a plain
				// Context, which need not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(context.getString(R.string.image_base_url)+links.get(position).url));
				Intent choosen = Intent.createChooser(intent, "Select a browser");
				choosen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The check runs against the inner VIEW intent, so when no app can handle it, the
				// click does nothing.
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(choosen);
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@NonNull
	@Override
	public LinkViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		return new LinkViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.project_attach_item, viewGroup, false));
	}

	@Override
	public int getItemCount() {
		return links.size();
	}

	static class LinkViewHolder extends RecyclerView.ViewHolder {
		private TextView title;


		private LinkViewHolder(View view) {
			super(view);
			title = view.findViewById(R.id.title);
		}

	}
}
