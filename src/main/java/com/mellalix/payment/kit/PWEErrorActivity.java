/*
 * Shows a payment error and, from the extras it was started with, decides what the screen that
 * opened it should do once the user goes back. setBasicInfo picks the message and sets the static
 * flags in a fixed priority: server error, then invalid input, then an empty false_response, then
 * the literal "NA", and otherwise false_response is parsed as JSON whose error_status selects
 * retry, fail, stop or reinitiate handling. onBackPressed hands the result to whichever activity
 * PAY_ACTIVITY_STACK_TOP names (0 for topActivityCheckout, 7 for topActivityProcPay). The flags
 * are static, so onCreate resets them to keep values from an earlier error out of this one.
 */
package com.mellalix.payment.kit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import datamodels.StaticDataModel;

import org.json.JSONException;
import org.json.JSONObject;

import receivers.ConnectivityReceiver;

public class PWEErrorActivity extends AppCompatActivity {

	String error_title = null;
	String error_description= null;
	String response_false =null;

	String error;
	String msg_response;
	String msg_desc;
	String status;


	/**
	 * Static flags outlive this instance; STOP_ON_BACK takes 0, 1 or 2 and is passed with
	 * msg_response and is_server_error to setErrorResult on back.
	 */
	public static int is_s_f_response_to_merchant = 0;
	public static int is_stop_on_merchant_page = 0;
	public static int is_send_same_reinitiate_request = 0;
	public static int is_retry = 0;
	public static int is_failed = 0;
	public static int is_server_error = 0;
	public static int is_invalid_input = 0;
	public static int STOP_ON_BACK = 0;
	TextView textview_error_title, textview_error_desc;
	private ConnectivityReceiver inn_conn_rec;
	public TextView tv_internet_label;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pweerror);

		Intent intentErrorInfo = getIntent();
		Toolbar toolbar = findViewById(com.mellalix.payment.kit.R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Both flags default to 0 when the extra is absent, so neither of the first two branches
		// in setBasicInfo is taken.
		is_server_error = intentErrorInfo.getIntExtra("is_server_error", 0);
		is_invalid_input = intentErrorInfo.getIntExtra("is_invalid_input_details", 0);
		error_title = intentErrorInfo.getStringExtra("error");
		error_description = intentErrorInfo.getStringExtra("error_desc");
		response_false = intentErrorInfo.getStringExtra("false_response");

		// is_server_error and is_invalid_input are left out of the reset because they were just
		// read from the intent.
		is_s_f_response_to_merchant = 0;
		is_stop_on_merchant_page = 0;
		is_send_same_reinitiate_request = 0;
		is_retry = 0;
		is_failed = 0;
		STOP_ON_BACK = 0;
		intitViews();
		NoInternetAnimation();
		setBasicInfo();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}


		return super.onOptionsItemSelected(item);
	}

	public boolean isTablet(Context context) {
		// Masks screenLayout down to its size bits; the result is true only for the large and
		// xlarge size classes.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	private void setBasicInfo() {

		try {
			// The branches are checked in order, so a server error wins even when false_response
			// is also set.
			if (is_server_error == 1) {
				textview_error_title.setText("Server error occured.");
                textview_error_desc.setText("Please check internet connection and try again.");

            } else if (is_invalid_input == 1) {
                textview_error_title.setText(error_title);
                textview_error_desc.setText("Please press back to continue the same transaction.");
            }
            else if (response_false.equals("")){
                textview_error_title.setText("Invalid amount !");
                textview_error_desc.setText("Please send the amount in float type and amount should be greater than Rs. 0.");
                STOP_ON_BACK = 1;
                is_s_f_response_to_merchant = 0;
                is_stop_on_merchant_page = 1;
                is_send_same_reinitiate_request = 0;
            }
            else if (response_false.equals("NA")) {
                // The title and description passed in are shown unchanged; msg_response stays
                // unset, so back reports a null message.
                textview_error_title.setText(error_title);
                textview_error_desc.setText(error_description);
                STOP_ON_BACK = 0;
                is_server_error = 0;
            } else {
                // All four keys are required; getString throws JSONException on the first missing
                // one, before any text is set, so the views keep their layout text.
                JSONObject jObjResponse = new JSONObject(response_false);
				error = jObjResponse.getString("error_status");
				msg_response = jObjResponse.getString("msg");
				msg_desc = jObjResponse.getString("msg_desc");
				status = jObjResponse.getString("status");
			
                // The checks are separate ifs, but error_status holds one value, so at most one
                // matches; an unrecognized value leaves every flag at the 0 set in onCreate.
                if (error.equals("retry")) {
                    STOP_ON_BACK = 0;
                    is_retry = 1;
                    is_failed = 0;
					is_s_f_response_to_merchant = 1;
                    is_stop_on_merchant_page = 0;
                    is_send_same_reinitiate_request = 0;
				}
                if (error.equals("fail")) {
                    STOP_ON_BACK = 0;
                    is_failed = 1;
					is_retry = 0;
					is_s_f_response_to_merchant = 1;
                    is_stop_on_merchant_page = 0;
                    is_send_same_reinitiate_request = 0;
                }
                if (error.equals("error") || error.equals("noretry")) {
                    STOP_ON_BACK = 1;
                    is_s_f_response_to_merchant = 0;
                    is_stop_on_merchant_page = 1;
                    is_send_same_reinitiate_request = 0;
                }
                // Coupon or bank-code errors ask for the same request to be sent again and use
                // STOP_ON_BACK 2.
                if (error.equals("coupons") || error.equals("bankcodes")) {
                    STOP_ON_BACK = 2;
                    is_s_f_response_to_merchant = 0;
                    is_stop_on_merchant_page = 0;
                    is_send_same_reinitiate_request = 1;
                }

				// Only retry and fail set is_s_f_response_to_merchant, so they get a fixed title,
				// "dropped" for retry and "failed" for fail; every other status shows the server's
				// msg.
				if (is_s_f_response_to_merchant == 1) {
					if (is_retry == 1) {
                        textview_error_title.setText("Transaction has been dropped");
                    } else {
                        textview_error_title.setText("Transaction has been failed");
                    }
                } else {
                    textview_error_title.setText(msg_response);
                }
				textview_error_desc.setText(msg_desc);
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void intitViews() {

		registerReceiver(broadcastReceiver, new IntentFilter("ConnectivityBroadCast"));
		tv_internet_label = findViewById(R.id.no_internet_text);

		textview_error_title = findViewById(com.mellalix.payment.kit.R.id.text_error_title);
		textview_error_desc = findViewById(com.mellalix.payment.kit.R.id.text_error_description);
	}

	@Override
	public void onBackPressed() {

        // Invalid input returns to the same transaction; any other error is reported back as a
        // result.
        if (is_invalid_input == 1) {
            backAndContinueSameTrxn();
        } else {
            initiateNewTransaction();
        }
		// Runs even after a helper has called finish, and is the only thing that closes the screen
		// when neither helper matches the stack value.
		super.onBackPressed();
	}

	private void backAndContinueSameTrxn() {
		// Acts only when code 7 is on top, asking topActivityProcPay to go back to the payment
		// options.
		if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 7) {
			StaticDataModel.topActivityProcPay.backToPaymentOptions();
			finish();
		}
	}

	private void initiateNewTransaction() {
		// Any stack value other than 0 or 7 reports nothing; the screen then just closes.
		if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 0) {
			StaticDataModel.topActivityCheckout.setErrorResult(STOP_ON_BACK, msg_response, is_server_error);
			finish();
		} else if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 7) {
			StaticDataModel.topActivityProcPay.setErrorResult(STOP_ON_BACK, msg_response, is_server_error);
			finish();
		}

	}

    @Override
    protected void onDestroy() {
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A missing "is_connected" key reads as false and shows the label.
            boolean status = extras.getBoolean("is_connected");
            if (status) {
                tv_internet_label.setVisibility(View.GONE);
            } else {
                tv_internet_label.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Replays the no_internet animation on the label from its start.
     */
    private void NoInternetAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.no_internet);
        anim.reset();
        tv_internet_label.clearAnimation();
        tv_internet_label.startAnimation(anim);
    }
}
