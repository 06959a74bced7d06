/*
 * Shows a blocked-account screen with the account id passed in the launching intent and a fixed
 * support address; both back press and the reply button close every activity in the task through
 * finishAffinity.
 */
package com.caltavex.hiking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caltavex.hiking.R;

public class BlockActivity extends AppCompatActivity {

    /**
     * Static, so the values are shared by all instances and are overwritten on each launch,
     * becoming null when an extra is absent.
     */
    public static String uid, aid;
    public Button replyBtn;
    public TextView accountid,contact;
    public BlockActivity(){

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);

        replyBtn = findViewById(R.id.replyBtn);
        accountid = findViewById(R.id.accountid);
        contact = findViewById(R.id.contact);

        Intent intent = getIntent();

        if (intent != null){
            uid = intent.getStringExtra("uid");
            aid = intent.getStringExtra("accountid");
        }

        // The account id label is set only when the "accountid" extra was present.
        if (aid != null){
            accountid.setText("Your Account Id: " +aid);
        }


        contact.setText("support@contactdesk.example");

        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();

            }
        });

    }
}
