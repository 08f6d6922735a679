/*
 * Shows the details of one coupon handed over by the launching screen: brand image, brand name,
 * offer title, description and terms. onCreate reads the serialized coupon from the intent, binds
 * the views, starts the no-internet label animation and then fills the views, so the views must be
 * found before mapCouponDetailInfo runs. While started or resumed, it registers itself in
 * StaticDataModel as the top payment screen under code 8, which TransactionTimeOutExpire uses to
 * route a timeout back here. A receiver for "ConnectivityBroadCast" toggles the no-internet label
 * from registration in initView until onDestroy.
 */
package com.mellalix.payment.kit;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.TxnTimeoutHandler;

import SqlliteHelper.PWEDbHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import datamodels.CouponDataModel;
import datamodels.StaticDataModel;

import receivers.ConnectivityReceiver;

public class PWECouponsDetailActivity extends AppCompatActivity {

	/**
	 * Read from the "selectedCoupon" extra in onCreate; every view filled by mapCouponDetailInfo
	 * takes its content from this object.
	 */
	public CouponDataModel selectedCoupon;
	TextView textview_offer_title, textview_coup_offer_detail, textview_coup_tnc, textview_coup_brand;
	ImageView img_couponBrand;

	private ConnectivityReceiver inn_conn_rec;
	public TextView tv_internet_label;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, which is why this runs
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwecoupons_detail);

		Toolbar toolbar = findViewById(com.mellalix.payment.kit.R.id.toolbar);
		setSupportActionBar(toolbar);
		// The up arrow this enables arrives as android.R.id.home in onOptionsItemSelected and is
		// treated as a back press.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		StaticDataModel.IS_APP_MINIMIZE = 0;
		Intent selectedCouponIntent = getIntent();
		selectedCoupon = (CouponDataModel) selectedCouponIntent.getSerializableExtra("selectedCoupon");

		// initView must run first because both NoInternetAnimation and mapCouponDetailInfo use the
		// views it looks up.
		initView();
		NoInternetAnimation();
		mapCouponDetailInfo();
	}

	private void mapCouponDetailInfo() {
		// Glide loads the image asynchronously; the placeholder drawable stays in the view until
		// the load completes, and dontAnimate skips the fade between the two.
		Glide.with(this).load(selectedCoupon.coupon_image_location).dontAnimate().placeholder(R.drawable.placeholder).into(img_couponBrand);
		textview_coup_brand.setText(selectedCoupon.coupon_brand);
		textview_coup_offer_detail.setText(selectedCoupon.coupon_content);
		textview_offer_title.setText(selectedCoupon.coupon_offer_title);
		textview_coup_tnc.setText(selectedCoupon.coupon_tnc);

	}


	private void initView() {

		// Registered here and unregistered in onDestroy, so the label reacts to connectivity
		// changes for the activity's whole lifetime, not just while it is visible.
		registerReceiver(broadcastReceiver, new IntentFilter("ConnectivityBroadCast"));
		tv_internet_label = findViewById(R.id.no_internet_text);

		img_couponBrand = findViewById(com.mellalix.payment.kit.R.id.image_coupon_brand);
		textview_offer_title = findViewById(com.mellalix.payment.kit.R.id.text_coup_offer_titile);
		textview_coup_offer_detail = findViewById(com.mellalix.payment.kit.R.id.text_coup_offer_description);
		textview_coup_tnc = findViewById(com.mellalix.payment.kit.R.id.text_coupon_tnc);
		textview_coup_brand = findViewById(com.mellalix.payment.kit.R.id.text_coupon_brandname);

		MerchentPaymentInfoHandler minfo = new MerchentPaymentInfoHandler(this);
		// The toolbar shows the merchant name rather than a screen title.
		getSupportActionBar().setTitle(minfo.getMerchantName());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		// Code 8 is the value TransactionTimeOutExpire checks to call setTimoutResult on
		// topActivityCoupDet, so both fields are set together.
		StaticDataModel.PAY_ACTIVITY_STACK_TOP = 8;
		StaticDataModel.topActivityCoupDet = this;
		super.onStart();
	}

	/**
	 * Forwards a session timeout to the activity held in topActivityCheckout and then closes this
	 * screen.
	 */
	public void setTimoutResult() {
		StaticDataModel.topActivityCheckout.setTimoutResult();
		finish();
	}

	@Override
	protected void onResume() {
		StaticDataModel.PAY_ACTIVITY_STACK_TOP = 8;
		StaticDataModel.topActivityCoupDet = this;
		// Resuming records the app as not minimized, then checks expiry; an expired session opens
		// TransactionTimeOutExpire on top, which routes back here through code 8.
		PWEDbHelper pweDb = new PWEDbHelper(this);
		pweDb.updateAppMinimizeStatus("false");
		if (new TxnTimeoutHandler(this).IsTxnSessionExpire()) {
			Intent intents = new Intent(this, TransactionTimeOutExpire.class);
			intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intents);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		StaticDataModel.PAY_ACTIVITY_STACK_TOP = 8;
		StaticDataModel.topActivityCoupDet = this;
		PWEDbHelper pweDb = new PWEDbHelper(this);
		// Pausing records the app as minimized, the counterpart of the "false" written in
		// onResume.
		pweDb.updateAppMinimizeStatus("true");
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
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

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws if the receiver is not registered; any exception is
			// ignored so super.onDestroy still runs.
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
			// getBoolean returns false when the key is missing, so an intent without
			// "is_connected" shows the label.
			boolean status = extras.getBoolean("is_connected");
			if(status){
				tv_internet_label.setVisibility(View.GONE);
			}else{
				tv_internet_label.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Restarts the no_internet animation on the label from its beginning; it runs whether or not
	 * the label is currently visible.
	 */
	private void NoInternetAnimation() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.no_internet);
		anim.reset();
		tv_internet_label.clearAnimation();
		tv_internet_label.startAnimation(anim);
	}
}
