/*
 * Shows the instruction layout, and on back starts MainActivity and finishes itself, so back
 * always leads to a new game screen.
 */
package com.galdevia.digitalwaremoji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class InstructionActivity extends Activity {
    static final String TAG = InstructionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(InstructionActivity.this, MainActivity.class));
        finish();
    }
}
