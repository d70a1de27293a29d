package es.norverex.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.ui.bases.BaseActivity;

/**
 * A title and a text: extras "title", and "text-resource" (a string id) or "text-string".
 */
public class PlainTextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_text);

        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        TextView text = (TextView) findViewById(R.id.text);
        // text-resource wins when both extras are given; its default 0 is never used because
        // hasExtra checks first.
        if (intent.hasExtra("text-resource")) {
            text.setText(intent.getIntExtra("text-resource", 0));
        } else {
            // Without text-resource the string extra is shown, and a missing one gives null.
            text.setText(intent.getStringExtra("text-string"));
        }
    }
}
