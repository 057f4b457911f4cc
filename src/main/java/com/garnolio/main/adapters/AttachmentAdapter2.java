/*
 * Shows picked image attachments in a RecyclerView, each row with a thumbnail and a remove button,
 * and keeps an outside add button's visibility in step with a maximum count. The bitmap list and
 * the multipart part list come from the caller and are read and shrunk by the same index, so the
 * row count comes from the parts while each row draws its picture from the bitmaps. Tapping remove
 * drops that entry from both lists, may show the add button again and rebinds every row.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class AttachmentAdapter2 extends RecyclerView.Adapter<AttachmentAdapter2.AttachmentViewHolder> {

    /**
     * The constructor replaces this with the caller's list, so removals made here are seen by the
     * caller too.
     */
    ArrayList<MultipartBody.Part> imageParts = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();
    private View addButton;
    private int maxCount;
    int itemLayoutRes;
    private OnEmptyListener listener;

    public interface OnEmptyListener {
        void onEmptyChanged(final boolean empty);
    }

    public AttachmentAdapter2(Context context, int itemLayout, List<Bitmap> bitmaps, ArrayList<MultipartBody.Part> imageParts, View addButton, int maxCount) {
        this.bitmaps = bitmaps;
        this.imageParts = imageParts;
        this.addButton = addButton;
        this.maxCount = maxCount;
        itemLayoutRes = itemLayout;
    }

    /**
     * Runs for every bound row, so the add button is worked out again on each bind: shown by
     * default, hidden when the bitmap list holds exactly maxCount entries. With maxCount 3 and
     * three bitmaps, binding any row hides it.
     */
    private void bindImage(AttachmentViewHolder holder, int position) {

        holder.removeButton.setVisibility(View.GONE);

        addButton.setVisibility(View.VISIBLE);

        // A null bitmap shows an empty image and keeps the remove button hidden.
        if (bitmaps.get(position) != null) {
            holder.removeButton.setVisibility(View.VISIBLE);
        }

        // The add button is hidden once the limit is reached.
        if (bitmaps.size() == maxCount) {
            addButton.setVisibility(View.GONE);
        }

        holder.image.setImageBitmap(bitmaps.get(position));

        // The listener keeps the index from this bind; notifyDataSetChanged below rebinds all
        // rows, so each listener then holds its current index.
        holder.removeButton.setOnClickListener(v -> {
            bitmaps.remove(position);
            imageParts.remove(position);

            // After a removal the count is below maxCount, so an add button that was hidden is
            // shown again.
            if (addButton != null && addButton.getVisibility() == View.GONE && bitmaps.size() < maxCount) {

                addButton.setVisibility(View.VISIBLE);
            }

            if (bitmaps.size() == 0) {

                if (listener != null) listener.onEmptyChanged(false);
            }

            notifyDataSetChanged();
        });
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {

        // An exception while binding, such as an index past the end of the bitmap list, is printed
        // and the row keeps what it showed before.
        try {

            bindImage(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutRes, parent, false);

        return new AttachmentViewHolder(convertView);
    }

    @Override
    public int getItemCount() {
        // The count follows the parts, not the bitmaps, so both lists must keep the same length.
        return imageParts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public static class AttachmentViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView removeButton;

        AttachmentViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);
            removeButton = view.findViewById(R.id.removeImage);
        }
    }
}
