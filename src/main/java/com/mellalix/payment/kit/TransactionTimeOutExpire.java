/*
 * Shown when a transaction session has expired; its job is to pass the timeout to the payment
 * screen currently on top and close. PAY_ACTIVITY_STACK_TOP, which payment activities set as they
 * start or resume, selects which StaticDataModel reference gets setTimoutResult, for codes 0 to 9.
 * Both the hardware back key and the toolbar arrow go through initiateNewTransaction in place of
 * the default back handling.
 */
package com.mellalix.payment.kit;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import datamodels.StaticDataModel;

import receivers.ConnectivityReceiver;

public class TransactionTimeOutExpire extends AppCompatActivity{

    private ConnectivityReceiver inn_conn_rec;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_transaction_time_out_expire );

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }


        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the screen closes only through finish in a
        // matched branch of initiateNewTransaction.
        initiateNewTransaction();
    }

    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        return (xlarge || large);
    }
    
    
    private void initiateNewTransaction() {
	
	// The checks are separate ifs on the shared static code; each matching branch reports the
	// timeout to that screen and then calls finish.
	if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 0) {
	    StaticDataModel.topActivityCheckout.setTimoutResult();
		finish();
	}
	if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 1) {
	    StaticDataModel.topActivityCC.setTimoutResult();
		finish();
	}
	if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 2) {
	    StaticDataModel.topActivityDC.setTimoutResult();
		finish();
	}
	if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 3) {
	    StaticDataModel.topActivityNB.setTimoutResult();
		finish();
	}
	if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 4) {
	    StaticDataModel.topActivityPayOpt.setTimoutResult();
		finish();
	}
	if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 5) {
	    StaticDataModel.topActivityDebAtm.setTimoutResult();
		finish();
	}
	if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 6) {
	    StaticDataModel.topActivityWallet.setTimoutResult();
		finish();
	}
	if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 7) {
	    StaticDataModel.topActivityProcPay.setTimoutResult();
		finish();
	}
	// Code 8 is PWECouponsDetailActivity, which passes the timeout on to topActivityCheckout and
	// closes itself.
	if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 8) {
	    StaticDataModel.topActivityCoupDet.setTimoutResult();
		finish();
	}
	if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 9) {
	    StaticDataModel.topActivitySC.setTimoutResult();
		finish();
	}
	
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
