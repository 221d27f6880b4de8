/*
 * Collects a feedback message and hands it to an e-mail app. The send button trims the text and
 * warns when it is empty; otherwise it opens a chooser for a mailto intent that carries the text.
 */
package com.talnotix.transporturban;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvinor.transport.transporturban.R;

/**
 * A message box whose text is sent by e-mail through the user's mail app.
 */
public class FeedbackActivity extends AppCompatActivity {

    private static final String FEEDBACK_ADDRESS = "feedback@transit-app.example";

    private EditText message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        message = (EditText) findViewById(R.id.etFeedback);
        findViewById(R.id.bSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        // Trimming comes first, so whitespace-only input such as "   " counts as empty: the
        // warning shows and nothing is sent.
        String text = message.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, getString(R.string.s_feedback_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail links; the
        // message travels in EXTRA_TEXT.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
        email.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(email, getString(R.string.s_feedback_chooser)));
    }
}
