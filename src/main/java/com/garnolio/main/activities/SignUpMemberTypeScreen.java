/*
 * Asks the user what kind of member they are for the community and unit chosen earlier. setupViews
 * shows those names from the incoming intent and sends all four options to onClick. The owner
 * option passes the sign-up extras on to SignUpOwnerScreen. The other three show a message dialog,
 * and dismissing it returns to home.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;

public class SignUpMemberTypeScreen extends BaseActivity implements DialogHelper.DismissListener, View.OnClickListener {

    LinearLayout householdOption;
    LinearLayout tenantOption;
    LinearLayout otherOption;
    RelativeLayout ownerOption;
    TextView unitDataText;
    Intent intent;
    DialogHelper.DismissListener listener;

    private void setupViews() {
        setupHeader(getString(R.string.sign_up_header_title), true, false);

        intent = getIntent();
        unitDataText = (TextView) findViewById(R.id.unitData);
        // Both names come from extras on the incoming intent and are formatted into the
        // sign_up_unitData string.
        unitDataText.setText(getString(R.string.sign_up_unitData, intent.getStringExtra("signUp_communityName"), intent.getStringExtra("signUp_unitName")));

        ownerOption = (RelativeLayout) findViewById(R.id.owner);
        householdOption = (LinearLayout) findViewById(R.id.household);
        tenantOption = (LinearLayout) findViewById(R.id.tenant);
        otherOption = (LinearLayout) findViewById(R.id.other);

        ownerOption.setOnClickListener(this);
        householdOption.setOnClickListener(this);
        tenantOption.setOnClickListener(this);
        otherOption.setOnClickListener(this);
    }

    /**
     * Passes on four sign-up extras from the intent stored by setupViews, so setupViews must have
     * run first.
     */
    private void openOwnerScreen() {
        Intent signUpIntent = new Intent(getApplicationContext(), SignUpOwnerScreen.class);
        signUpIntent.putExtra("signUp_unitName", intent.getStringExtra("signUp_unitName"));
        signUpIntent.putExtra("signUp_communityId", intent.getStringExtra("signUp_communityId"));
        signUpIntent.putExtra("signUp_communityName", intent.getStringExtra("signUp_communityName"));
        signUpIntent.putExtra("signUp_communityDistrict", intent.getStringExtra("signUp_communityDistrict"));
        startActivity(signUpIntent);
    }

    @Override
    public void onDismiss() {
        UiHelper.openHome(getApplicationContext());
    }

    @Override
    public void onClick(View currentView) {
        // Household, tenant and other share one dialog. Its listener points back to this activity,
        // so closing it reaches onDismiss and opens home.
        switch (currentView.getId()) {
            case R.id.owner:
                openOwnerScreen();
                break;
            case R.id.household:
            case R.id.tenant:
            case R.id.other:
                new DialogHelper(listener).createTitleDialog(
                        SignUpMemberTypeScreen.this,
                        "",
                        getString(R.string.member_type_household_alert_dialog_message)).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_member_type_screen);
        setupViews();
        // listener is assigned after setupViews, which works because dialogs are built only when
        // an option is clicked.
        this.listener = this;
    }
}
