package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Play services' sign-in screen: shows the device's account with a Sign in and a
 * Cancel button. Sign in signs the account in, for the account SDK's generation and as the game's
 * Play Games player (games.c_2), and answers RESULT_OK with the account id in "accountId"; Cancel
 * (or Back) answers RESULT_CANCELED.
 */
public class SignInActivity extends Activity {

    public static final String ACTION = "com.google.android.gms.SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "accountId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView account = new TextView(this);
        account.setText(PlayServicesData.accountId == null ? "No Google account"
                : PlayServicesData.displayName + "\n" + PlayServicesData.email);
        layout.addView(account);
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setEnabled(PlayServicesData.accountId != null);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayServicesData.signIn();
                com.google.android.gms.games.c_2.player = new com.google.android.gms.games.g_2(
                        PlayServicesData.accountId, PlayServicesData.displayName);
                Intent answer = new Intent();
                if (getIntent().getExtras() != null) answer.putExtras(getIntent().getExtras());
                setResult(RESULT_OK, answer.putExtra(EXTRA_ACCOUNT_ID, PlayServicesData.accountId));
                finish();
            }
        });
        layout.addView(signIn);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    /** The intent that opens this screen. */
    public static Intent intent(android.content.Context context) {
        return new Intent(ACTION).setClass(context, SignInActivity.class);
    }
}
