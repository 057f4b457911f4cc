/*
 * Lists Document attachments, each row showing the document name and a download button. Tapping
 * the button records the event through three analytics calls and then opens the image_base_url
 * string resource plus the document's url in a browser picked from a chooser. Nothing is started
 * when no installed app can handle the view intent.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.model.Document;

import java.util.ArrayList;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

    ArrayList<Document> attachments = new ArrayList<>();
    Context context;

    /**
     * The list is stored as given, so changes the caller makes show after a notify call.
     */
    public AttachmentAdapter(Context context, ArrayList<Document> attachments){
        this.attachments = attachments;
        this.context = context;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attach_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        try{
            // For a null entry the title keeps whatever text the recycled view last held.
            if(attachments.get(position) != null){
                holder.titleView.setText(attachments.get(position).name);
            }
            holder.downloadButton.setOnClickListener(view -> {
                // The same category and action strings go to the tracker, the placeholder tracker
                // and Firebase.
                Analytics.trackCategoryEvent("PERMISSION", "View Attachment");
                Analytics.trackPlaceholder("PERMISSION", "View Attachment");
                Analytics.logFirebaseEvent(context, "PERMISSION", "View Attachment");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
                // starting an activity from a non-Activity context requires it.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browserIntent.setData(Uri.parse(context.getString(R.string.image_base_url) + attachments.get(position).url));
                final Intent chooser = Intent.createChooser(browserIntent, "Select a browser");
                // The chooser is the intent actually started, so it needs the flag as well.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity checks the wrapped browser intent; when it returns null the tap
                // does nothing.
                if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(chooser);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Looks up the title and download button once per inflated row so binding does not repeat
     * findViewById.
     */
    static class AttachmentViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private Button downloadButton;

        private AttachmentViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            downloadButton = view.findViewById(R.id.download);
        }
    }
}
