/*
 * Lets the user type a barcode and hands it back in the activity result under the same
 * "result-text" extra that the camera scanner uses. No format is sent. Up navigation is enabled in
 * the action bar.
 */
package es.norverex.android.barcode_scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import es.norverex.android.R;
import es.norverex.android.ui.bases.BaseActivity;

/**
 * Typing a barcode where there is no camera: OK returns it as "result-text".
 */
public class BarcodeManualEntryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_manual_entry);
        setTitle(R.string.btn_write_barcode);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = ((EditText) findViewById(R.id.scanned_code)).getText().toString().trim();
                // A blank or whitespace-only entry is ignored, so the screen stays open and no
                // result is set.
                if (code.isEmpty()) return;
                setResult(RESULT_OK, new Intent().putExtra("result-text", code));
                finish();
            }
        });
    }
}
