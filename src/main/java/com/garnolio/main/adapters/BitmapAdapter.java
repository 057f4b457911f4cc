/*
 * Shows picked bitmaps, each with a remove button, next to a separate empty view that is shown
 * while more images may still be added. The bitmaps list and the multipart parts list run in
 * parallel, so index i of one matches index i of the other. A remove click drops both entries at
 * that index, updates the empty view and the listener, and then refreshes the list. Each getView
 * call goes through bindItem, so every rebind resets the position that each button removes.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnolio.main.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class BitmapAdapter extends ArrayAdapter<Object> {
	/**
	 * The constructors store the given lists by reference, so removals here also change the
	 * caller's lists.
	 */
	private List<Bitmap> bitmaps = new ArrayList<>();
	ArrayList<MultipartBody.Part> parts = new ArrayList<>();
	private View emptyView;
	private EmptyListener listener;
	/**
	 * The empty view is hidden once bitmaps holds exactly this many items. For example, with
	 * maxCount 3, three bitmaps hide it, and removing one (2 < 3) shows it again.
	 */
	private int maxCount;
	int layoutId;

	public BitmapAdapter(Context context,int layoutId, List<Bitmap> bitmaps , ArrayList<MultipartBody.Part> parts, View emptyView, int maxCount) {
		super(context, layoutId);
		this.bitmaps = bitmaps;
		this.parts = parts;
		this.emptyView = emptyView;
		this.maxCount = maxCount;
		this.layoutId = layoutId;
	}

	public BitmapAdapter(Context context,int layoutId, List<Bitmap> bitmaps , ArrayList<MultipartBody.Part> parts, LinearLayout emptyView, int maxCount, EmptyListener listener) {
		super(context, layoutId);
		this.bitmaps = bitmaps;
		this.parts = parts;
		this.emptyView = emptyView;
		this.maxCount = maxCount;
		this.listener = listener;
		this.layoutId = layoutId;
	}

	/**
	 * Both visibilities are reset first because the row view may be recycled from another
	 * position.
	 */
	private void bindItem(BitmapViewHolder bitmapViewHolder, int position) {
		bitmapViewHolder.removeButton.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);

		if (bitmaps.get(position) != null) {
			bitmapViewHolder.removeButton.setVisibility(View.VISIBLE);
		}
		if (bitmaps.size() == maxCount) {
			emptyView.setVisibility(View.GONE);
		}

		bitmapViewHolder.bitmapView.setImageBitmap(bitmaps.get(position));
		bitmapViewHolder.removeButton.setOnClickListener(view -> {
			bitmaps.remove(position);
			parts.remove(position);

			if (emptyView != null && emptyView.getVisibility() == View.GONE && bitmaps.size() < maxCount) {
				emptyView.setVisibility(View.VISIBLE);
			}
			// This only fires for adapters built with the second constructor, since the first one
			// leaves listener null.
			if (bitmaps.size()==0 &&listener != null) {
				listener.onEmpty(false);
			}
			notifyDataSetChanged();
		});
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BitmapViewHolder holder;
		View view = convertView;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
			holder = new BitmapViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (BitmapViewHolder) convertView.getTag();
		}
		bindItem(holder, position);
		return view;
	}

	public interface EmptyListener {
		void onEmpty(boolean isEmpty);
	}

	private static class BitmapViewHolder {
		ImageView bitmapView;
		ImageView removeButton;
		BitmapViewHolder(View view) {
			this.bitmapView = view.findViewById(R.id.image);
			this.removeButton = view.findViewById(R.id.removeImage);
		}

	}

}
