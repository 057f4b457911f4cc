/*
 * Lays out an invoice as one flat RecyclerView list: a title header, one row per charge item, a
 * total header, a payments header and one row per payment. The three setters replace their data
 * and refresh the whole list. getItemViewType maps each position to a section from the current
 * item count, so creating and binding rows depend on both lists keeping their sizes between those
 * calls. Charge and payment rows share one row layout; the three headers share another and differ
 * only in the header type given at creation.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.model2.ChargeItem;
import com.garnolio.main.model2.PaymentRecord;

import java.util.ArrayList;

public class InvoiceDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PaymentRecord> payments = new ArrayList<>();
    private ArrayList<ChargeItem> invoiceItems = new ArrayList<>();
    private Context context;
    /**
     * Shown by the total header; stays null until setTotalPrice is called.
     */
    private String invoiceTotal;

    public InvoiceDetailsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen until it is set again.
     */
    public void setInvoiceItems(ArrayList<ChargeItem> invoiceItems) {
        this.invoiceItems.clear();
        this.invoiceItems.addAll(invoiceItems);
        notifyDataSetChanged();
    }

    public void setPayments(ArrayList<PaymentRecord> payments) {
        this.payments.clear();
        this.payments.addAll(payments);
        notifyDataSetChanged();
    }

    public void setTotalPrice(String invoiceTotal) {
        this.invoiceTotal = invoiceTotal;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With n charge items and m payments the list holds n + m + 3 rows; for example, 2 items
        // and 1 payment give 6.
        return payments.size() + invoiceItems.size() + 3;//+3 for the headers
    }

    @Override
    public int getItemViewType(int position) {

        // Positions map to view types as follows: 0 is the title header (0), 1 to n are charge
        // items (3), n + 1 is the total header (2), n + 2 is the payments header (1), and n + 3
        // onward are payments (4). For n = 2, position 3 gives 2, position 4 gives 1 and position
        // 5 gives 4.
        switch (position) {
            case 0:
                return 0;

            default: {

                if (position == (invoiceItems.size() + 1)) {
                    return 2;
                }
                if (position == (invoiceItems.size() + 2)) {
                    return 1;
                }
                // Position n + 3, the first payment, fails both this test and the next one, and
                // reaches the final return of 4.
                if (position > invoiceItems.size() + 3) {
                    return 4;
                }

                if (position > 0 && position < (invoiceItems.size() + 1)) {
                    return 3;
                }
            }
        }

        return 4;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // Charge rows sit one past the title header, so position 1 binds item 0.
        if (holder instanceof InvoiceItemViewHolder) {
            if (invoiceItems.size() > 0) {
                ((InvoiceItemViewHolder) holder).bind(invoiceItems.get(position - 1));
            }
        }
        if (holder instanceof PaymentViewHolder) {
            // Payment rows start after n items and three headers; with 2 items, position 5 binds
            // payment 0.
            if (payments.size() > 0) {
                ((PaymentViewHolder) holder).bind(payments.get(position - (invoiceItems.size() + 3)));
            }
        }
        if (holder instanceof InvoiceHeaderViewHolder) {
            ((InvoiceHeaderViewHolder) holder).bind();
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each header type gets its own view type, so a recycled InvoiceHeaderViewHolder keeps the
        // header type it was created with.
        switch (viewType) {
            case 0:
                return new InvoiceHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_details_items_header, parent, false), 0);
            case 1:
                return new InvoiceHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_details_items_header, parent, false), 1);
            case 2:
                return new InvoiceHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_details_items_header, parent, false), 2);
            case 3:
                return new InvoiceItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_details_item, parent, false));
            default: {
                // View type 4 and any unknown type build a payment row.
                return new PaymentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_details_item, parent, false));
            }
        }
    }

    /**
     * Binds a charge item; charge items carry no date, so the date field is hidden.
     */
    public class InvoiceItemViewHolder extends RecyclerView.ViewHolder {
        TextView amountText;
        TextView titleText;
        TextView dateText;

        InvoiceItemViewHolder(@NonNull View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.invoice_details_amount);
            titleText = itemView.findViewById(R.id.invoice_details_title);
            dateText = itemView.findViewById(R.id.invoice_details_date);
        }

        void bind(ChargeItem item) {
            titleText.setText(item.description);
            amountText.setText(item.getAmount());
            dateText.setVisibility(View.GONE);

        }
    }

    /**
     * Binds a payment with its type as the title, plus its amount and date.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView amountText;
        TextView titleText;
        TextView dateText;

        PaymentViewHolder(@NonNull View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.invoice_details_amount);
            titleText = itemView.findViewById(R.id.invoice_details_title);
            dateText = itemView.findViewById(R.id.invoice_details_date);
        }

        void bind(PaymentRecord paymentRecord) {
            titleText.setText(paymentRecord.paymentType);
            amountText.setText(paymentRecord.getPaymentAmount());
            dateText.setText(paymentRecord.getPaymentDate());
        }
    }

    /**
     * Renders one of three headers chosen by headerType: 0 is the invoice title, 1 is the payments
     * heading with the check icon, and 2 is the total with the stored invoiceTotal.
     */
    public class InvoiceHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView currencyText;
        TextView titleText;
        TextView totalText;
        ImageView checkIcon;
        View divider;
        int headerType;

        InvoiceHeaderViewHolder(@NonNull View itemView, int headerType) {
            super(itemView);
            this.headerType = headerType;
            titleText = itemView.findViewById(R.id.invoice_details_header_title);
            totalText = itemView.findViewById(R.id.invoice_details_total);
            currencyText = itemView.findViewById(R.id.invoice_details_header_currency);
            divider = itemView.findViewById(R.id.invoice_details_divider);
            checkIcon = itemView.findViewById(R.id.invoice_details_header_check);
        }

        void bind() {
            switch (headerType) {
                case 0:
                    titleText.setText(context.getString(R.string.invoice_details_screen_title));
                    totalText.setVisibility(View.GONE);
                    checkIcon.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    titleText.setText(context.getString(R.string.payments));
                    totalText.setVisibility(View.GONE);
                    checkIcon.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    currencyText.setVisibility(View.GONE);
                    break;
                case 2:
                    titleText.setText(context.getString(R.string.merchant_order_totalPrice));
                    // Reads invoiceTotal at bind time, which is why setTotalPrice refreshes the
                    // whole list.
                    totalText.setText(invoiceTotal);
                    checkIcon.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    currencyText.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
