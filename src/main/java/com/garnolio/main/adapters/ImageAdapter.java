/*
 * Binds a list of image URLs to RecyclerView rows. Each row inflates the given layout and loads
 * its URL into the itemPic view through PostHelper. All rows share one view type, and the row
 * count is the URL list size.
 */
package com.garnolio.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.helpers.PostHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
	private List<String>  urls = new ArrayList<>();

	Context context;
	int layoutId;

	public ImageAdapter(Context context, int layoutId,Activity activity , List<String> urls) {
		this.context = context;
		this.urls = urls;
		this.layoutId = layoutId;

	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
		try {
			// Empty URLs are skipped, so a recycled holder keeps the image it last showed.
			if (urls.get(position).length() > 0) {
				PostHelper.loadImage(context, holder.image, urls.get(position));
			}
		}
		catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return urls.size();
	}

	@NonNull
	@Override
	public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup container, int position) {
		// The second parameter is the view type, which is always 0 here, not a row position.
		return new  ImageViewHolder(LayoutInflater.from(container.getContext()).inflate(layoutId, container, false));
	}

	public class ImageViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;

		public ImageViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.itemPic);
		}

	}
}
