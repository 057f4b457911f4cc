/*
 * Lists the invoices for one of the user's units, split into an unpaid tab and a paid tab.
 * setupViews fills three parallel lists of unit labels, tokens and ids from SessionManager.
 * Choosing a unit or a tab reloads the matching list for the chosen unit. Each load takes a
 * sequence number, so only the latest response updates the adapter. Tapping an invoice opens
 * InvoiceDetailsActivity with its id.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.garnolio.main.R;
import com.garnolio.main.adapters.InvoiceAdapter;
import com.garnolio.main.adapters.holders.InvoiceClickListener;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InvoicesActivity extends BaseActivity implements InvoiceClickListener {

    /**
     * The three unit lists are parallel and filled together by collectUnits; a spinner position
     * indexes all three.
     */
    ArrayList<String> unitLabels = new ArrayList<>();
    ArrayList<String> unitTokens = new ArrayList<>();
    ArrayList<Integer> unitIds9 = new ArrayList<>();
    TextView unitNameView;
    private InvoiceAdapter invoicesAdapter;
    TextView noInvoiceWarning;
    /**
     * The token and id are sent with every invoice request and keep these defaults until a unit is
     * selected.
     */
    String selectedUnitToken = "";
    String selectedUnitId3 ="0";
    int selectedTabIndex = 0;
    /**
     * Each load increments this counter and captures its value; a response whose captured number
     * no longer matches is dropped. For example, an unpaid load takes 1 and a tab switch then
     * starts a paid load with 2; if load 1 answers last, it is ignored.
     */
    private int invoiceRequestSeq = 0;

    private void loadUnpaidInvoices(){
        final int seq = ++invoiceRequestSeq;
        ApiClient.getUser().getInvoices(UserPrefs.getAccessToken(), selectedUnitToken, selectedUnitId3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(invoicesResponse -> {
                    if (seq != invoiceRequestSeq) return;
                    // Both branches hand the list to the adapter, so an empty result also clears
                    // the old rows; only the warning's visibility differs.
                    if(invoicesResponse.invoices.size() > 0){
                        invoicesAdapter.setInvoices(invoicesResponse.invoices, false);
                        noInvoiceWarning.setVisibility(View.GONE);
                    }
                    else{
                        invoicesAdapter.setInvoices(invoicesResponse.invoices, false);                        noInvoiceWarning.setVisibility(View.VISIBLE);
                    }
                }, error -> {
                    ApiErrorHandler.handelErrorCodes(error,getApplicationContext(),false,false,false,false);
                });
    }

    private void loadPaidInvoices(){
        final int seq = ++invoiceRequestSeq;
        ApiClient.getUser().getPaidInvoices(UserPrefs.getAccessToken(), selectedUnitToken, selectedUnitId3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(invoicesResponse -> {
                    // Same guard as the unpaid load, so a slower earlier request cannot overwrite
                    // this one.
                    if (seq != invoiceRequestSeq) return;
                    if(invoicesResponse.invoices.size() > 0){
                        // The true flag marks these rows as paid for the adapter, where the unpaid
                        // load passes false.
                        invoicesAdapter.setInvoices(invoicesResponse.invoices, true);
                        noInvoiceWarning.setVisibility(View.GONE);
                    }
                    else{
                        invoicesAdapter.setInvoices(invoicesResponse.invoices, true);
                        noInvoiceWarning.setVisibility(View.VISIBLE);
                    }
                }, error -> {
                    ApiErrorHandler.handelErrorCodes(error,getApplicationContext(),false,false,false,false);
                });
    }

    private void setupViews(){
        RecyclerView invoicesList=(RecyclerView)findViewById(R.id.invoices_list);
        // Built before the lists are filled; each load replaces its rows through setInvoices.
        invoicesAdapter = new InvoiceAdapter(getApplicationContext(), 0, this);
        invoicesList.setLayoutManager(new LinearLayoutManager(this));
        invoicesList.setAdapter(invoicesAdapter);

        // Fills the lists before the spinner adapter is built over unitLabels.
        SessionManager.collectUnits(unitLabels, unitTokens, unitIds9, false, true);
        Spinner selectedUnit =findViewById(R.id.unit_spinner);
        TabLayout invoicesTabs = findViewById(R.id.invoices_tabs);

        noInvoiceWarning = findViewById(R.id.no_invoice_warning);
        // Callback onTabSelected stores tab.getPosition() and reloads. Index 0 loads unpaid invoices and any other index
        // loads paid ones.
        invoicesTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabIndex = tab.getPosition();
                if(selectedTabIndex == 0){
                    loadUnpaidInvoices();
                }
                else{
                    loadPaidInvoices();
                }
            }
        });

        // The spinner itself shows no text; the selected unit is shown in unitNameView
        selectedUnit.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, unitLabels){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView=(TextView) view.findViewById(android.R.id.text1);
                // Blanks the collapsed spinner's text so that only unitNameView shows the unit.
                textView.setText("");
                return view;
            }
        });
        unitNameView = (TextView)findViewById(R.id.unit_name);
        selectedUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> v, View vw, int pos,long id) {
                // Updates the label and request parameters from the same position in all three
                // lists before reloading.
                unitNameView.setText(unitLabels.get(pos));
                selectedUnitToken = unitTokens.get(pos);
                selectedUnitId3= String.valueOf(unitIds9.get(pos));
                // Reloads whichever tab is current for the newly chosen unit.
                if (selectedTabIndex ==0){
                    loadUnpaidInvoices();
                }else{
                    loadPaidInvoices();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?>parent) {
            }
        });
    }


    @Override
    public void onInvoiceSelected(String id) {
        Intent intent = new Intent(this, InvoiceDetailsActivity.class);
        intent.putExtra("invoice_id", id);
        // SINGLE_TOP reuses a details activity already at the top of the stack instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoices);
        setupDrawer(false);
        setupPageHeader(getString(R.string.invoices_page_title), false);
        // setupViews wires the lists, the tabs and the spinner; loads start only from tab or unit
        // selection.
        setupViews();
    }
}
