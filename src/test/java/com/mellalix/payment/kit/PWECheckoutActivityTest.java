/*
 * Robolectric tests of the checkout screen, run against a local HTTP server started from
 * PaymentServerStub before each test. startServer points StaticDataModel's static base URLs at
 * that server and stopServer restores them, which matters to every other test that reads those
 * fields. Each test launches the checkout with an access key and pay mode, drives the WebView's
 * client and JavaScript bridges directly, and reads the outcome from the result code and the
 * "result" and "payment_response" extras. Cases that wait on the server poll the main looper,
 * where Retrofit callbacks arrive.
 */
package com.mellalix.payment.kit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import datamodels.StaticDataModel;

import java.io.InputStream;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PaymentServerStub;

@RunWith(RobolectricTestRunner.class)
public class PWECheckoutActivityTest {
    private HttpServer server;
    /**
     * The original static values, kept so that stopServer can restore them.
     */
    private String testBase, liveBase, autoCollectBase;
    private String stubBase;
    private PWECheckoutActivity activity;

    @Before
    public void startServer() throws Exception {
        testBase = StaticDataModel.REST_BASE_URL_TEST;
        liveBase = StaticDataModel.REST_BASE_URL;
        autoCollectBase = StaticDataModel.AUTOCOLLECT_BASE_URL;
        // Port 0 lets the system choose a free port, which is read back on the next line.
        server = PaymentServerStub.start(0);
        int port = server.getAddress().getPort();
        stubBase = "http://127.0.0.1:" + port;
        StaticDataModel.REST_BASE_URL_TEST = stubBase;
        StaticDataModel.REST_BASE_URL = "http://localhost:" + port;
        // Ends in "/" because Retrofit rejects a base URL without it.
        StaticDataModel.AUTOCOLLECT_BASE_URL = stubBase + "/";
    }

    @After
    public void stopServer() {
        // Stops at once, then restores the fields so later tests, including
        // CouponsAndAdaptersTest, which reuses startCheckout, see the original URLs.
        server.stop(0);
        StaticDataModel.REST_BASE_URL_TEST = testBase;
        StaticDataModel.REST_BASE_URL = liveBase;
        StaticDataModel.AUTOCOLLECT_BASE_URL = autoCollectBase;
    }

    // As a merchant's app starts the kit.
    static PWECheckoutActivity startCheckout(String accessKey, String payMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PWECheckoutActivity.class)
                .putExtra("access_key", accessKey).putExtra("pay_mode", payMode);
        return Robolectric.buildActivity(PWECheckoutActivity.class, intent).setup().get();
    }

    private PWECheckoutActivity launch(String accessKey, String payMode) {
        // Only the last launch is kept, and the helpers below all act on it.
        activity = startCheckout(accessKey, payMode);
        return activity;
    }

    // Plays the WebView's part: the page at pageUrl has started.
    private WebViewClient pageStarted(String pageUrl) {
        // Uses the client the checkout installed on its WebView; the checkout decides from the
        // started page's host whether later bridge calls count.
        WebViewClient client = shadowOf(activity.webview_pwe_payment).getWebViewClient();
        client.onPageStarted(activity.webview_pwe_payment, pageUrl, null);
        return client;
    }

    private PWECheckoutActivity.PWEPaymentStatus bridge(String name) {
        // Bridges are fetched by the name the checkout registered them under; both names used
        // below return the same type.
        return (PWECheckoutActivity.PWEPaymentStatus) shadowOf(activity.webview_pwe_payment).getJavascriptInterface(name);
    }

    private String result() {
        return shadowOf(activity).getResultIntent().getStringExtra("result");
    }

    private String paymentResponse() {
        return shadowOf(activity).getResultIntent().getStringExtra("payment_response");
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private String dialogText(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    private void waitUntilFinishing() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, idling the main looper so Retrofit callbacks
        // can run.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    private void pressCancelLink() {
        // Back at the first page opens the cancel dialog, and its cancel button starts the
        // cancellation.
        activity.onBackPressed();
        latestDialog().findViewById(R.id.btn_alert_cancel).performClick();
    }

    @Test
    public void opensThePaymentPageOfThePayMode() {
        String os = "Android-" + android.os.Build.VERSION.RELEASE;
        // Both pay modes expect the same query; only the host differs.
        String query = "?platform_identifier=android&os_version=" + os + "&enableChallanInSDK=1&sdk_version=v2_01_26";
        launch("KEY1", "test");
        assertEquals(stubBase + "/v2/pay/KEY1" + query, shadowOf(activity.webview_pwe_payment).getLastLoadedUrl());
        launch("KEY1", "production");
        assertEquals(StaticDataModel.REST_BASE_URL + "/v2/pay/KEY1" + query, shadowOf(activity.webview_pwe_payment).getLastLoadedUrl());
    }

    @Test
    public void badInputEndsWithRetryFailError() throws Exception {
        // An empty access key shows an error dialog; its OK button returns retry_fail_error with "
        // access_key ," as error_msg.
        launch("", "test");
        latestDialog().findViewById(R.id.btn_alert_ok).performClick();
        assertEquals("retry_fail_error", result());
        assertEquals(" access_key ,", new JSONObject(paymentResponse()).getString("error_msg"));

        // "live" is not an accepted pay mode, so the error names pay_mode instead and the result
        // code is RESULT_CANCELED.
        launch("KEY1", "live");
        assertEquals(" pay_mode ", dialogText(R.id.text_error_desc));
        latestDialog().findViewById(R.id.btn_alert_ok).performClick();
        assertEquals("retry_fail_error", result());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        JSONObject response = new JSONObject(paymentResponse());
        assertTrue(response.has("error"));
        assertEquals(" pay_mode ", response.getString("error_msg"));
    }

    @Test
    public void noConnectionEndsWithServerError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes isInternetAvailable false at launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch("KEY1", "test");
        assertEquals(StaticDataModel.NO_INTERNET_CONNECTION_TEXT, dialogText(R.id.text_error_desc));
        latestDialog().findViewById(R.id.btn_alert_ok).performClick();
        assertEquals("error_server_error", result());
        assertEquals(StaticDataModel.SERVER_ERROR_STR, new JSONObject(paymentResponse()).getString("error"));
    }

    @Test
    public void pageReportsTheResultOnlyFromThePaymentHost() {
        launch("KEY1", "test");
        // The bridge is ignored before any page has started and while the page is on another host;
        // only a page on the test base host ends the checkout.
        bridge("PwePayStatus").onResponse("{\"status\":\"success\"}");
        assertFalse("no page started yet", activity.isFinishing());
        pageStarted("https://elsewhere.example/v2/pay/KEY1");
        bridge("PwePayStatus").onResponse("{\"status\":\"success\"}");
        assertFalse("page on another host", activity.isFinishing());

        pageStarted(stubBase + "/v2/pay/KEY1");
        bridge("PwePayStatus").onResponse("{\"status\":\"success\",\"txnid\":\"T1\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("payment_successfull", result());
        // The JSON from the page is passed back unchanged.
        assertEquals("{\"status\":\"success\",\"txnid\":\"T1\"}", paymentResponse());
    }

    @Test
    public void statusSwitchGivesResultAndCode() {
        // Each row holds the page's JSON, the expected result and the expected code, where -1 is
        // RESULT_OK and 0 is RESULT_CANCELED. A "success" of "false" wins over status "success",
        // and an unknown status falls back to payment_failed.
        String[][] cases = {
                {"{\"status\":\"pending\"}", "payment_pending", "-1"},
                {"{\"status\":\"failed\"}", "payment_failed", "0"},
                {"{\"status\":\"dropped\"}", "user_cancelled", "0"},
                {"{\"status\":\"bounced\"}", "trxn_not_allowed", "0"},
                {"{\"success\":\"false\",\"status\":\"success\"}", "trxn_not_allowed", "0"},
                {"{\"status\":\"unknown\"}", "payment_failed", "0"},
        };
        for (String[] c : cases) {
            launch("KEY1", "test");
            pageStarted(stubBase + "/v2/pay/KEY1");
            // blobHandler goes through the same status switch as PwePayStatus.
            bridge("blobHandler").onResponse(c[0]);
            // The JSON doubles as the assertion message, so a failure names its row.
            assertEquals(c[0], c[1], result());
            assertEquals(c[0], Integer.parseInt(c[2]), shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void pageErrorEndsWithTrxnNotAllowedAfterThreeSeconds() throws Exception {
        launch("KEY1", "test");
        pageStarted(stubBase + "/v2/pay/KEY1");
        // A report with success "true" comes first; the assertions below show that only the
        // "false" report's description reaches the result.
        bridge("PwePayStatus").onErrorResponse("{\"success\":\"true\"}");
        // As in the WebView, the call arrives on a bridge thread that has no looper.
        PWECheckoutActivity.PWEPaymentStatus status = bridge("PwePayStatus");
        // join() makes sure the call has returned before the clock advances, so any delayed work
        // is already queued on the main looper.
        Thread bridgeThread = new Thread(() -> status.onErrorResponse("{\"success\":\"false\",\"description\":\"Declined\"}"));
        bridgeThread.start();
        bridgeThread.join();
        // At 2900 ms the screen is still open and by 3000 ms it has finished, which pins the delay
        // at three seconds of main-looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("trxn_not_allowed", result());
        JSONObject response = new JSONObject(paymentResponse());
        assertEquals("Declined", response.getString("error"));
        assertEquals(StaticDataModel.ERROR_DESC_STR, response.getString("error_msg"));
    }

    @Test
    public void pdfFromThePageOpensInAViewer() throws Exception {
        launch("KEY1", "test");
        pageStarted(stubBase + "/v2/pay/KEY1");
        // These bytes are not a real PDF; the test checks only that they arrive unchanged.
        byte[] pdf = "%PDF-1.4 receipt".getBytes("UTF-8");
        // NO_WRAP keeps line breaks out of the base64 inside the JSON string.
        String blob = android.util.Base64.encodeToString(pdf, android.util.Base64.NO_WRAP);
        bridge("blobHandler").onResponse("{\"responseType\":\"success\",\"fileBlob\":\"" + blob + "\"}");

        // The viewer intent must carry a content URI, the PDF type and a read grant.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver checks that the URI resolves to a file holding the
        // same bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(viewer.getData())) {
            assertArrayEquals(pdf, in.readAllBytes());
        }
        // Opening the PDF leaves the payment screen open.
        assertFalse(activity.isFinishing());
    }

    private boolean open(WebViewClient client, String url) {
        // A main-frame GET with a user gesture, built by hand for shouldOverrideUrlLoading.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        // True means the checkout handled the link itself; false lets the WebView load it.
        return client.shouldOverrideUrlLoading(activity.webview_pwe_payment, request);
    }

    private Intent follow(WebViewClient client, String url, String action) {
        // The URL serves as the message, so a failure names the link.
        assertTrue(url, open(client, url));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, action, intent.getAction());
        return intent;
    }

    @Test
    public void linksOpenTheirApps() {
        launch("KEY1", "test");
        WebViewClient client = pageStarted(stubBase + "/v2/pay/KEY1");

        // A package_name query parameter picks the app that opens the UPI link.
        Intent upi = follow(client, "upi://pay?pa=shop@bank&am=10&package_name=com.phonepe.app", Intent.ACTION_VIEW);
        assertEquals("com.phonepe.app", upi.getPackage());
        // Without one, the UPI intent is wrapped in a chooser.
        Intent chooser = follow(client, "upi://pay?pa=shop@bank&am=10", Intent.ACTION_CHOOSER);
        assertEquals("upi://pay?pa=shop@bank&am=10", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
        // A mixed-case payment-app scheme still maps to its package, which relies on the lowercase
        // keys checked in pspKeysAreLowercase.
        Intent psp = follow(client, "PhonePe://pay?pa=shop@bank", Intent.ACTION_VIEW);
        assertEquals("com.phonepe.app", psp.getPackage());
        Intent bajaj = follow(client, "intent://pay?pa=shop@bank#Intent;scheme=upi;package=com.bajaj.pay;S.browser_fallback_url=https%3A%2F%2Fx.example;end", Intent.ACTION_VIEW);
        assertEquals("com.bajaj.pay", bajaj.getPackage());
        assertEquals("upi://pay?pa=shop@bank", bajaj.getDataString());
        // Links to AMAZON_INTENT_URL go to AMAZON_PACKAGE.
        Intent amazon = follow(client, "https://" + StaticDataModel.AMAZON_INTENT_URL + "?tid=1", Intent.ACTION_VIEW);
        assertEquals(StaticDataModel.AMAZON_PACKAGE, amazon.getPackage());
        // This https link opens in an outside viewer with no package set.
        Intent browser = follow(client, "https://mellalix.in/offers", Intent.ACTION_VIEW);
        assertNull(browser.getPackage());
        assertEquals("https://mellalix.in/offers", browser.getDataString());

        // A bank page stays in the WebView: false is returned and nothing is started.
        assertFalse(open(client, "https://bank.example/acs"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pspKeysAreLowercase() {
        // Keeps the map in the lowercase form that the mixed-case scheme case in
        // linksOpenTheirApps relies on.
        for (String keyword : StaticDataModel.PSP_KEYWORD_TO_PACKAGE.keySet()) {
            assertEquals(keyword.toLowerCase(), keyword);
        }
    }

    @Test
    public void backAtTheFirstPageAsksAndOkKeepsPaying() {
        launch("KEY1", "test");
        activity.onBackPressed();
        // Back at the first page asks with a "Cancel Transaction" dialog, and OK just closes it
        // while the payment goes on.
        assertTrue(latestDialog().isShowing());
        assertEquals("Cancel Transaction", dialogText(R.id.text_error_title));
        latestDialog().findViewById(R.id.btn_alert_ok).performClick();
        assertFalse(latestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelLinkSendsTheCancelRequest() throws Exception {
        launch("KEY1", "test");
        // The cancel request goes to the local server, and the response comes back with the access
        // key that was sent.
        pressCancelLink();
        waitUntilFinishing();
        assertEquals("user_cancelled", result());
        assertEquals("KEY1", new JSONObject(paymentResponse()).getString("access_key"));
    }

    @Test
    public void autoCollectKeyForwardsTheWholeBody() throws Exception {
        // The auto-collect prefix sends the cancel to AUTOCOLLECT_BASE_URL; the whole reply, with
        // the request echoed under "request", becomes payment_response.
        launch(StaticDataModel.AUTOCOLLECT_KEY_PREFIX + "KEY2", "test");
        pressCancelLink();
        waitUntilFinishing();
        assertEquals("user_cancelled", result());
        JSONObject body = new JSONObject(paymentResponse());
        assertEquals("cancelled", body.getString("status"));
        assertEquals(StaticDataModel.AUTOCOLLECT_KEY_PREFIX + "KEY2", body.getJSONObject("request").getString("access_key"));
    }

    @Test
    public void cancelAfterSubmitInitiatePaymentEndsAtOnce() throws Exception {
        launch("KEY1", "test");
        // Once the page has reached submitInitiatePayment, the cancel ends the checkout at once
        // with bank_back_pressed, asserted without waiting.
        pageStarted(stubBase + "/webservice/submitInitiatePayment/");
        pressCancelLink();
        assertEquals("bank_back_pressed", result());
        assertEquals(StaticDataModel.BANK_BACK_PRESSED_STR, new JSONObject(paymentResponse()).getString("error"));
    }

    @Test
    public void failedCancelRequestShowsFailedAndStays() throws Exception {
        launch("KEY1", "test");
        // With the server stopped the cancel request fails, so the dialog title turns to "Failed"
        // and the checkout stays open.
        server.stop(0);
        pressCancelLink();
        // Polls for up to about 5 s for the title to change.
        for (int i = 0; i < 100 && !"Failed".equals(dialogText(R.id.text_error_title)); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("Failed", dialogText(R.id.text_error_title));
        assertFalse(activity.isFinishing());
    }
}
