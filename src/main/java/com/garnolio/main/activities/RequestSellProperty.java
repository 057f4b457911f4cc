/*
 * Shows the sell-property request screen with a terms line in white text, built from HTML in a
 * string resource.
 */
package com.garnolio.main.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnolio.main.R;

public class RequestSellProperty extends BaseActivity {

    Button actionButton;
    TextView hyperlinkView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_sell_property);

        String requestType = getIntent().getStringExtra("request_type");

        actionButton = findViewById(R.id.actionButton);
        hyperlinkView = findViewById(R.id.hyperlink);
        hyperlinkView.setClickable(true);
        // LinkMovementMethod is what makes links in the Html.fromHtml text respond to taps;
        // without it they render but do nothing.
        hyperlinkView.setMovementMethod(LinkMovementMethod.getInstance());
        String text = getString(R.string.request_sell_termsAndConditions);
        hyperlinkView.setText(Html.fromHtml(text));
        hyperlinkView.setTextColor(Color.WHITE);


        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



    }

}
