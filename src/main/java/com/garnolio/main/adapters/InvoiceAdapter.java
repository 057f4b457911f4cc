/*
 * Lists invoices as cards, each showing a description, an amount, a last-updated line and a due
 * date, and passes the id of a tapped card's invoice to the InvoiceClickListener. setInvoices
 * replaces the whole list and the overdue flag together, then rebinds every row. Holders read that
 * flag, the context and the listener from the adapter at bind time, so a new flag takes effect
 * only through setInvoices.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.holders.InvoiceClickListener;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.model2.Invoice;

import java.util.ArrayList;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

    /**
     * Filled only by copying in setInvoices, so later changes to the caller's list are not seen
     * here.
     */
    private final ArrayList<Invoice> invoices = new ArrayList<>();
    private final InvoiceClickListener listener;
    private final Context context;
    /**
     * Passed to DateHelper.showDueDate for every row that is bound.
     */
    private boolean showOverdue;

    public InvoiceAdapter(Context context, int mode, InvoiceClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder holder, int position) {
        holder.bind(invoices.get(position));
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new InvoiceViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.invoice_list_item, viewGroup, false));
    }

    /**
     * Clearing before addAll replaces the previous contents rather than appending to them.
     * notifyDataSetChanged then redraws all rows, including ones whose data did not change.
     */
    public void setInvoices(ArrayList<Invoice> invoices, boolean overdue) {
        showOverdue = overdue;
        this.invoices.clear();
        this.invoices.addAll(invoices);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    /**
     * Declared as an inner class rather than a static one, so that bind can use the adapter's
     * context, listener and showOverdue.
     */
    class InvoiceViewHolder extends RecyclerView.ViewHolder {

        TextView description;
        TextView amount;
        TextView dueDate;
        TextView lastUpdated;
        CardView container;

        InvoiceViewHolder(View mView) {
            super(mView);
            description = mView.findViewById(R.id.invoice_description);
            amount = mView.findViewById(R.id.invoice_amount);
            dueDate = mView.findViewById(R.id.invoice_due_date);
            lastUpdated = mView.findViewById(R.id.last_update);
            container = mView.findViewById(R.id.invoice_container);
        }

        /**
         * Any exception in these steps ends the bind for that row and is only printed. The card
         * may then be left partly filled and without a click listener.
         */
        void bind(Invoice invoice) {
            try {
                description.setText(invoice.invoiceDescription);
                amount.setText(invoice.getInvoiceAmount());
                // The result is the last-updated label, a space, and then the date as formatted by
                // DateHelper.
                lastUpdated.setText(String.format("%s %s", context.getString(R.string.financial_detail_lastUpdated),
                        DateHelper.formatDisplayDate(invoice.last_extract_date)));
                DateHelper.showDueDate(context, invoice.invoiceDueDate, showOverdue, dueDate);
                // The lambda captures this invoice's id, so a recycled card reports whichever
                // invoice it was bound to last.
                container.setOnClickListener(view -> listener.onInvoiceSelected(invoice.invoiceId));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
