/*
 * Shows one service order from the launching Intent's extras: its date, time range, phone, unit,
 * optional notes, a list of ordered items and a total price. onCreate calls initViews and then
 * bindIntentData, in that order, because binding writes into the view fields that initViews looks
 * up. Sections whose extras are missing or empty are hidden with their separators. The total row
 * is only ever made visible, never hidden here.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.ServiceOrderSummaryAdapter;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PriceFormatter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

public class ServiceOrderDetailsScreen extends BaseActivity {

    TextView phoneView;
    TextView notesView;
    TextView unitView;
    TextView timeView;
    TextView dateView;
    TextView totalPriceView;
    RecyclerView ordersRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_order_details_screen);
        // Must run before bindIntentData, which would throw a NullPointerException on the
        // still-null view fields.
        initViews();
        bindIntentData();
    }

    public void initViews(){
        setupPageHeader(getString(R.string.service_order_details_title), false);
        dateView= (TextView) findViewById(R.id.date);
        timeView= (TextView) findViewById(R.id.time);
        phoneView= (TextView) findViewById(R.id.phone);
        notesView= (TextView) findViewById(R.id.notes);
        unitView= (TextView) findViewById(R.id.unit);
        totalPriceView= (TextView) findViewById(R.id.totalPrice);
        ordersRecyclerView= (RecyclerView) findViewById(R.id.ordersList);

        // A RecyclerView lays out nothing without a layout manager; the adapter is attached later,
        // and only when items exist.
        ordersRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    public void bindIntentData(){
        Intent intent = getIntent();

        // Prefer the planned date, fall back to the service date
        if(intent.getStringExtra("service_planned_date") != null && !intent.getStringExtra("service_planned_date").isEmpty()){
            dateView.setText(DateHelper.formatDisplayDate(intent.getStringExtra("service_planned_date")));
        }else{
            // Reached when the planned date is null or empty; service_date is passed on as-is,
            // even if it is null.
            dateView.setText(DateHelper.formatDisplayDate(intent.getStringExtra("service_date")));
        }
        timeView.setText(intent.getStringExtra("time_range"));
        phoneView.setText(intent.getStringExtra("service_phone"));
        unitView.setText(intent.getStringExtra("service_unit"));

        if(intent.getStringExtra("service_notes") == null || intent.getStringExtra("service_notes").isEmpty()){
            // With no notes, the notes row and its separator are hidden together so no stray
            // divider remains.
            findViewById(R.id.notesView).setVisibility(View.GONE);
            findViewById(R.id.sep1).setVisibility(View.GONE);
        } else {
            notesView.setText(intent.getStringExtra("service_notes"));
        }

        ArrayList orders = intent.getParcelableArrayListExtra("service_items");
        // A missing or empty list leaves the RecyclerView without an adapter, and the header and
        // separator above it are hidden.
        if(orders != null && orders.size() > 0) {
            ServiceOrderSummaryAdapter ordersAdapter = new ServiceOrderSummaryAdapter(getApplicationContext(), orders);
            ordersRecyclerView.setAdapter(ordersAdapter);
        }else{
            findViewById(R.id.headerTitleView).setVisibility(View.GONE);
            findViewById(R.id.separator2).setVisibility(View.GONE);

        }

        if(intent.getStringExtra("total_price") != null && !intent.getStringExtra("total_price").isEmpty()){
            // Visibility is forced on whenever a non-empty total exists, whatever the layout's
            // default is.
            findViewById(R.id.totalPriceView).setVisibility(View.VISIBLE);
            try {
                // The server sends a dot-decimal total, parsed with a US format, e.g. "1234.50"
                // gives 1234.5. On ParseException, the row stays visible but its text is not set.
                double totalPrice = DecimalFormat.getNumberInstance(Locale.US).parse(intent.getStringExtra("total_price")).doubleValue();
                // The formatted price is wrapped by String.valueOf and inserted into the
                // merchant_order_price string resource.
                String header = getString(R.string.merchant_order_price,String.valueOf(PriceFormatter.formatPrice(totalPrice)));
                totalPriceView.setText(header);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }
}
