/*
 * Net banking option screen that can end itself on a session timeout, returning a cancelled result
 * with "txn_session_timeout" as its "result".
 */
package com.mellalix.payment.kit;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A payment option screen, here with only the members that the other screens call.
 */
public class PWENetBankingActivity extends AppCompatActivity {

    // This screen holds no countdown here, so there is nothing to stop.
    public void stopTimer()
    {
    }

    /**
     * Stops the timer, then calls setResult before finish() so the timeout marker reaches the
     * caller.
     */
    public void setTimoutResult()
    {
        stopTimer();
        Intent intent = new Intent();
        intent.putExtra("result", "txn_session_timeout");
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }
}
