/*
 * Backs a RecyclerView of Referral items, replacing the whole list through setItemArrayList and
 * redrawing all rows. Each bind fills in the project title, the lead name, and the status text
 * with a colored tint, shows the payment views only when a payment status exists, and loads the
 * logo over a placeholder. A tap on a row hands that Referral to the ValueListener given to the
 * constructor.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.garnolio.main.R;
import com.garnolio.main.adapters.holders.ValueListener;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.model.Referral;

import java.util.ArrayList;

public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ReferralViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until setItemArrayList is called.
     */
    private ArrayList<Referral> items = new ArrayList<>();
    private final ValueListener<Referral> clickListener;
    private final Context context;

    public ReferralAdapter(Context context, ValueListener<Referral> clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public class ReferralViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView leadName;
        TextView leadStatus;
        TextView paymentStatusText;
        TextView paymentStatus;
        RoundedImageView referralPic;
        ImageView statusColor;


        public ReferralViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            leadName = (TextView) itemView.findViewById(R.id.leadName);
            leadStatus = (TextView) itemView.findViewById(R.id.leadStatus);
            paymentStatusText = (TextView) itemView.findViewById(R.id.paymentStatusText);
            paymentStatus = (TextView) itemView.findViewById(R.id.paymentStatus);
            referralPic = (RoundedImageView) itemView.findViewById(R.id.referralPic);
            statusColor = (ImageView) itemView.findViewById(R.id.statusColor);


        }

    }

    /**
     * Maps a status to a tint: "Deal Completed" gives green, "Deal Failed" and "Expired" give red,
     * and "Active" or any other text gives light orange. The status must not be null, because
     * switching on a null String throws NullPointerException.
     */
    private void setStatusColor(ImageView view, String status) {
        switch (status) {
            case "Deal Completed": case "Deal Failed": case "Expired": case "Active":
                switch (status) {
                    case "Deal Completed":
                        view.setBackgroundTintList(
                                context.getResources().getColorStateList(R.color.lyve_green));
                        break;
                    case "Deal Failed": case"Expired":
                        view.setBackgroundTintList(
                                context.getResources().getColorStateList(R.color.lyve_red));
                        break;
                    default:
                        view.setBackgroundTintList(
                                context.getResources().getColorStateList(R.color.lyve_orange_light));
                }
                break;
            default:
                view.setBackgroundTintList(
                        context.getResources().getColorStateList(R.color.lyve_orange_light));
        }

    }


    @Override
    public void onBindViewHolder(final ReferralViewHolder holder, final int position) {

        final Referral item = items.get(position);
        // A null entry is skipped entirely and gets no click listener.
        if (item != null) {
            // A null projectName or lead leaves that text view untouched, so a recycled holder
            // keeps its earlier text.
            if (item.projectName != null) {
                holder.title.setText(item.projectName);
            }
            if (item.lead != null) {
                holder.leadName.setText(item.lead.name);
            }
            holder.leadStatus.setText(item.status);
            setStatusColor(holder.statusColor, item.status);

            // The payment views are made visible only when a payment status exists, and are
            // hidden otherwise.
            if (item.paymentStatus!=null) {
                holder.paymentStatusText.setVisibility(View.VISIBLE);
                holder.paymentStatus.setVisibility(View.VISIBLE);
                holder.paymentStatus.setText(item.paymentStatus);
            } else {
                holder.paymentStatusText.setVisibility(View.GONE);
                holder.paymentStatus.setVisibility(View.GONE);
            }

            // The placeholder is set first so a recycled holder never shows the previous row's
            // logo while loading or when there is no logo.
            holder.referralPic.setImageDrawable(context.getDrawable(R.drawable.placeholder));
            if (item.logo != null) {
                PostHelper.loadImageNoCache(context, holder.referralPic, item.logo.resized_300Url);
            }

            // The lambda captures this bind's item, so a rebind to another position replaces the
            // listener.
            holder.itemView.setOnClickListener(v -> clickListener.onValue(item));
        }
    }

    @Override
    public ReferralAdapter.ReferralViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but attachToRoot false, because the
        // RecyclerView attaches the view itself.
        return new ReferralAdapter.ReferralViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.referal_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The list is stored by reference and the whole adapter is redrawn instead of just the changed
     * items.
     */
    public void setItemArrayList(ArrayList<Referral> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
}
