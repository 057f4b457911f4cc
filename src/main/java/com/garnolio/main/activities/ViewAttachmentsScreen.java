/*
 * Shows one ServiceItem passed in the launching Intent under "request": its title, its description
 * and a list of its attached documents. The category line comes from the separate "request_cat"
 * extra. onCreate binds the views before loadRequest fills them, and loadRequest depends on that
 * order.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.AttachmentAdapter;
import com.garnolio.main.model.ServiceItem;

import java.util.ArrayList;

public class ViewAttachmentsScreen extends BaseActivity {

    TextView categoryText;

    TextView subCategoryText;

    TextView descriptionText;

    RecyclerView attachmentList;

    ServiceItem request;

    public ViewAttachmentsScreen() {
        new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_attachments_screen);

        setupPageHeader(
                getString(R.string.request_titleScreen),false
        );
        bindViews();

        loadRequest();

    }

    private void loadRequest() {
        Intent i = getIntent();
        request = (ServiceItem) i.getSerializableExtra("request");

        request = (ServiceItem) i.getSerializableExtra("request");
        // Without a request extra, the screen keeps its text views empty and its list blank.
        if (request == null)
        {

            return;
        }

        String requestCat = i.getStringExtra("request_cat");

        categoryText.setText(requestCat);

        this.subCategoryText.setText(request.title);
        this.descriptionText.setText(request.description);

        // An adapter is set only when there are attachments. Otherwise the RecyclerView has no
        // adapter and shows nothing.
        if (request.attachedDocuments.size() > 0)
        {
            AttachmentAdapter adapter = new AttachmentAdapter(this, request.attachedDocuments);
            this.attachmentList.setAdapter(adapter);
        }
    }


    public void bindViews(){

        this.categoryText = findViewById(R.id.requestCategory);
        this.subCategoryText = findViewById(R.id.requestSubCategory);
        this.descriptionText = findViewById(R.id.requestDescription);

        this.attachmentList = findViewById(R.id.attachments);
        this.attachmentList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

    }
}
