/*
 * Checks that the kit's small stores return values through a fresh instance built on the same
 * application, that PWEDbHelper keeps a single OTP row and overwrites its status values, and that
 * the error screen's no-internet label follows connectivity broadcasts. Every store is built on
 * the one Application field, so a value written through one instance is the value the next
 * instance reads.
 */
package com.mellalix.payment.kit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import SqlliteHelper.PWEDbHelper;
import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.PWEBankCodeHandler;
import ZenteTra.TxnTimeoutHandler;
import ZenteTra.screenDimensionHandler;
import datamodels.OtpDetailDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StoresAndConnectivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storesKeepValuesAcrossInstances() {
        // Each call uses a new instance, so these values can only come back through the storage
        // the instances share.
        new MerchentPaymentInfoHandler(app).setPaymentMode("test");
        new MerchentPaymentInfoHandler(app).setCouponAllowedWorthLong(500);
        new MerchentPaymentInfoHandler(app).setMerchantTxnId("ORD-2291-B");
        new TxnTimeoutHandler(app).setIsTxnSessionExpire(true);
        new TxnTimeoutHandler(app).setRemSeconds(42);
        new PWEBankCodeHandler(app).setBankCodeString("{\"HDFC\":\"1\"}");
        new screenDimensionHandler(app).setScHeight(1920);

        assertEquals("test", new MerchentPaymentInfoHandler(app).getPaymentMode());
        assertEquals(500, new MerchentPaymentInfoHandler(app).getCouponAllowedWorthLong());
        assertEquals("ORD-2291-B", new MerchentPaymentInfoHandler(app).getMerchantTxnId());
        // This value is never set in this test, so it reads the default 0.
        assertEquals(0, new MerchentPaymentInfoHandler(app).getCouponSelectedWorthLong());
        assertTrue(new TxnTimeoutHandler(app).IsTxnSessionExpire());
        assertEquals(42, new TxnTimeoutHandler(app).getRemSeconds());
        assertEquals("{\"HDFC\":\"1\"}", new PWEBankCodeHandler(app).getBankCodeString());
        assertEquals(1920, new screenDimensionHandler(app).getScHeight());
    }

    @Test
    public void dbHelperKeepsOneRowPerStore() {
        PWEDbHelper db = new PWEDbHelper(app);
        // A second save replaces the first, so the first host then finds nothing; the apostrophe
        // in the second key is stored and matched intact.
        db.saveOtpDetails(new OtpDetailDataModel("acs.bank-a.example", "otp", "submit", "bank_a", "\\d{6}"));
        db.saveOtpDetails(new OtpDetailDataModel("o'bank.example", "otp_b", "submit_b", "bank_b", "\\d{4}"));
        assertNull("the earlier row is replaced", db.getOtpDetails("acs.bank-a.example"));
        OtpDetailDataModel found = db.getOtpDetails("o'bank.example");
        assertEquals("otp_b", found.input_id);
        assertEquals("submit_b", found.submit_id);
        assertEquals("bank_b", found.txn_bank_type);
        assertEquals("\\d{4}", found.otp_reg_exp);
        // A key holding quotes and an always-true condition is matched as plain text, so no row
        // comes back even though one row exists.
        assertNull(db.getOtpDetails("' or '1'='1"));

        // The later of the two values wins.
        db.updateAppMinimizeStatus("true");
        db.updateAppMinimizeStatus("false");
        assertEquals("false", db.getAppMinimizeStatus());
        // One call stores both flags: the first argument reads back as the timeout status and the
        // second as the cancel status.
        db.updateTxnSessionTimerStatus("true", "false");
        assertEquals("true", db.getTxnTimeoutStatus());
        assertEquals("false", db.getTxnTimeoutCancellStatus());
    }

    @Test
    public void connectivityChangeShowsAndHidesTheNoInternetLabel() {
        Intent intent = new Intent(app, PWEErrorActivity.class).putExtra("false_response", "NA");
        PWEErrorActivity error = Robolectric.buildActivity(PWEErrorActivity.class, intent).setup().get();
        View label = error.findViewById(R.id.no_internet_text);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast reaches the screen's receiver through the main looper, so the looper is
        // idled before each check: with no active network the label shows, and a connected Wi-Fi
        // network hides it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, label.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, label.getVisibility());
    }
}
