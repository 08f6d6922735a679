/*
 * Drives PWEProcessPaymentActivity, PWEErrorActivity and TransactionTimeOutExpire under
 * Robolectric and checks the result each screen leaves behind. startProcessPayment stores the
 * payment mode before building the activity, because the loaded form and the test banner follow
 * that stored mode. The helpers read what the WebView received and play the page calling the
 * PwePayStatus bridge. The error and timeout screens are built on their own while a process or
 * checkout screen is still open, and back on them must end that screen with a result string.
 */
package com.mellalix.payment.kit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.TxnTimeoutHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PWEProcessPaymentActivityTest {

    // As the kit's option screens do: store the payment mode, then start the process screen.
    static ActivityController<PWEProcessPaymentActivity> startProcessPayment(String paymentMode) {
        // The mode must be stored before setup, since setup runs onCreate through onResume and the
        // form is already loaded when it returns.
        new MerchentPaymentInfoHandler(RuntimeEnvironment.getApplication()).setPaymentMode(paymentMode);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PWEProcessPaymentActivity.class)
                .putExtra("access_key", "KEY1")
                .putExtra("paymentoption", "credit_card")
                .putExtra("card_num", "4111111111111111")
                .putExtra("name_on_card", "O'Neil <Jr>")
                .putExtra("cardType", "visa");
        return Robolectric.buildActivity(PWEProcessPaymentActivity.class, intent).setup();
    }

    // What the WebView reads. Plain loadData data is a data: URL, where a raw '#' ends the content
    // for apps that target Android 10 or later.
    private static String loadedForm(PWEProcessPaymentActivity activity) {
        ShadowWebView webView = shadowOf(activity.webviewProcessPayment);
        if (webView.getLastLoadDataWithBaseURL() != null) {
            return webView.getLastLoadDataWithBaseURL().data;
        }
        // The escaped name O&#39;Neil itself holds a '#', so on this path the cut falls inside it;
        // the name and submit-script checks below hold only when the form comes through
        // loadDataWithBaseURL.
        return webView.getLastLoadData().data.split("#")[0];
    }

    // Plays the WebView's part: the page at pageUrl has started and calls the status bridge.
    private static PWEProcessPaymentActivity.PWEPaymentStatus bridgeOn(PWEProcessPaymentActivity activity, String pageUrl) {
        ShadowWebView webView = shadowOf(activity.webviewProcessPayment);
        // The page must be started first: the bridge acts on the last started URL, and a status
        // sent while a page on another host is open leaves the activity running.
        webView.getWebViewClient().onPageStarted(activity.webviewProcessPayment, pageUrl, null);
        return (PWEProcessPaymentActivity.PWEPaymentStatus) webView.getJavascriptInterface("PwePayStatus");
    }

    /**
     * The response page on the test host, matching the "test" mode the tests store, so a status
     * sent from it is acted on.
     */
    private static final String TEST_PAYMENT_PAGE = "https://testpay.payments.example/webservice/paymentResponse";

    private static int testBanner(PWEProcessPaymentActivity activity) {
        return activity.findViewById(R.id.linear_test_notification_holder).getVisibility();
    }

    /**
     * Each outcome is told by a fixed string under "result", such as "payment_successfull" or
     * "bank_back_pressed".
     */
    private static String result(Activity activity) {
        return shadowOf(activity).getResultIntent().getStringExtra("result");
    }

    @Test
    public void loadsTheFormOfTheStoredMode() {
        PWEProcessPaymentActivity test = startProcessPayment("test").get();
        String form = loadedForm(test);
        assertTrue(form.contains("action=\"https://testpay.payments.example/webservice/submitInitiatePayment\""));
        assertTrue(form.contains("name='card_num' value='4111111111111111'"));
        // The card number goes in unchanged, but the name is escaped so its apostrophe cannot end
        // the single-quoted value attribute and its brackets cannot open a tag.
        assertTrue(form.contains("name='name_on_card' value='O&#39;Neil &lt;Jr&gt;'"));
        assertEquals(View.VISIBLE, testBanner(test));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, test.webviewProcessPayment.getSettings().getMixedContentMode());

        // The mode store is shared, so storing "production" changes the next screen: its form
        // posts to the live host and the banner is hidden.
        PWEProcessPaymentActivity live = startProcessPayment("production").get();
        assertTrue(loadedForm(live).contains("action=\"https://pay.payments.example/webservice/submitInitiatePayment\""));
        assertEquals(View.GONE, testBanner(live));
    }

    @Test
    public void apostropheInTheNameKeepsTheWholeForm() {
        String form = loadedForm(startProcessPayment("test").get());
        // The cvv field and the auto-submit script come after the name field, so finding them
        // shows that the escaped apostrophe did not cut the form short.
        assertTrue(form.contains("name ='cvv'"));
        assertTrue(form.contains("document.getElementById(\"autosubmit-form\").submit();"));
    }

    @Test
    public void pageStatusEndsThePayment() {
        PWEProcessPaymentActivity success = startProcessPayment("test").get();
        // The same success JSON is sent twice: from a page on another host it is ignored, and from
        // the test host's response page it ends the activity.
        bridgeOn(success, "https://shop.example/pay").onResponse("{\"flag\":\"0\",\"status\":\"success\"}");
        assertFalse("a page on another site is ignored", success.isFinishing());
        bridgeOn(success, TEST_PAYMENT_PAGE).onResponse("{\"flag\":\"0\",\"status\":\"success\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
        assertEquals("payment_successfull", result(success));
        // The page's JSON is passed back untouched under payment_response.
        assertEquals("{\"flag\":\"0\",\"status\":\"success\"}", shadowOf(success).getResultIntent().getStringExtra("payment_response"));

        PWEProcessPaymentActivity failed = startProcessPayment("test").get();
        // A status other than success ends with RESULT_CANCELED and "payment_failed".
        bridgeOn(failed, TEST_PAYMENT_PAGE).onResponse("{\"flag\":\"0\",\"status\":\"failure\"}");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        assertEquals("payment_failed", result(failed));
    }

    @Test
    public void errorFlagOpensTheErrorScreen() {
        PWEProcessPaymentActivity activity = startProcessPayment("test").get();
        // Flag 1 starts the error screen instead of ending: msg and msg_desc become its error and
        // error_desc extras, and cardvalidation sets is_invalid_input_details to 1.
        bridgeOn(activity, TEST_PAYMENT_PAGE)
                .onResponse("{\"flag\":\"1\",\"error_status\":\"cardvalidation\",\"msg\":\"Invalid card\",\"msg_desc\":\"Check the number\"}");
        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(PWEErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("Invalid card", error.getStringExtra("error"));
        assertEquals("Check the number", error.getStringExtra("error_desc"));
        assertEquals(1, error.getIntExtra("is_invalid_input_details", 0));
        // The process screen stays open under the error screen, which ends it later when back is
        // pressed there.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void backAsksThenEndsWithBankBackPressed() {
        PWEProcessPaymentActivity activity = startProcessPayment("test").get();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you really want to stop the transaction ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers the button press as a message on the main looper, so the looper is
        // idled before the result is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("bank_back_pressed", result(activity));
    }

    @Test
    public void expiredSessionOpensTheTimeoutScreen() {
        ActivityController<PWEProcessPaymentActivity> controller = startProcessPayment("test");
        // setup already ran onResume while the flag was unset, so after setting it the activity is
        // paused and resumed for the check to run again.
        new TxnTimeoutHandler(controller.get()).setIsTxnSessionExpire(true);
        controller.pause().resume();
        Intent timeout = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TransactionTimeOutExpire.class.getName(), timeout.getComponent().getClassName());
    }

    private static PWEErrorActivity showError(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PWEErrorActivity.class).putExtras(extras);
        return Robolectric.buildActivity(PWEErrorActivity.class, intent).setup().get();
    }

    private static String shown(PWEErrorActivity error, int id) {
        return ((TextView) error.findViewById(id)).getText().toString();
    }

    @Test
    public void errorScreenShowsEachCase() {
        // A server error shows fixed text; invalid details show the error extra with a fixed
        // description; an empty false_response shows the amount text; "NA" shows error and
        // error_desc; JSON takes the title from error_status (retry dropped, fail failed,
        // otherwise msg) and shows msg_desc.
        String[][] cases = {
                // is_server_error, is_invalid_input_details, false_response, expected title, expected description
                {"1", "0", "NA", "Server error occured.", "Please check internet connection and try again."},
                {"0", "1", "NA", "Invalid card", "Please press back to continue the same transaction."},
                {"0", "0", "", "Invalid amount !", "Please send the amount in float type and amount should be greater than Rs. 0."},
                {"0", "0", "NA", "Invalid card", "Check the number"},
                {"0", "0", "{\"error_status\":\"retry\",\"msg\":\"M\",\"msg_desc\":\"D\",\"status\":\"s\"}", "Transaction has been dropped", "D"},
                {"0", "0", "{\"error_status\":\"fail\",\"msg\":\"M\",\"msg_desc\":\"D\",\"status\":\"s\"}", "Transaction has been failed", "D"},
                {"0", "0", "{\"error_status\":\"noretry\",\"msg\":\"M\",\"msg_desc\":\"D\",\"status\":\"s\"}", "M", "D"},
        };
        for (String[] c : cases) {
            PWEErrorActivity error = showError(new Intent().putExtra("is_server_error", Integer.parseInt(c[0]))
                    .putExtra("is_invalid_input_details", Integer.parseInt(c[1])).putExtra("false_response", c[2])
                    .putExtra("error", "Invalid card").putExtra("error_desc", "Check the number"));
            // The false_response value is the assertion message, so a failing row can be told
            // apart.
            assertEquals(c[2], c[3], shown(error, R.id.text_error_title));
            assertEquals(c[2], c[4], shown(error, R.id.text_error_description));
        }
        // "noretry" above set the stop flag; a later server error screen starts from 0 again.
        showError(new Intent().putExtra("is_server_error", 1).putExtra("false_response", "NA"));
        // STOP_ON_BACK is static, so it keeps its value across screens unless a screen resets it.
        assertEquals(0, PWEErrorActivity.STOP_ON_BACK);
    }

    @Test
    public void backFromTheErrorScreenEndsTheProcessScreen() {
        PWEProcessPaymentActivity cardError = startProcessPayment("test").get();
        // Back on an invalid-details error screen ends the process screen beneath it with
        // "invalid_input_data" and adds rem_minutes.
        showError(new Intent().putExtra("is_invalid_input_details", 1).putExtra("false_response", "NA")).onBackPressed();
        assertEquals("invalid_input_data", result(cardError));
        assertTrue(shadowOf(cardError).getResultIntent().hasExtra("rem_minutes"));

        PWEProcessPaymentActivity otherError = startProcessPayment("test").get();
        // error_status "error" ends it with "trxn_not_allowed", sends msg rather than the JSON as
        // payment_response, and finishes the error screen as well.
        PWEErrorActivity error = showError(new Intent().putExtra("false_response",
                "{\"error_status\":\"error\",\"msg\":\"Not allowed\",\"msg_desc\":\"D\",\"status\":\"s\"}"));
        error.onBackPressed();
        assertEquals("trxn_not_allowed", result(otherError));
        assertEquals("Not allowed", shadowOf(otherError).getResultIntent().getStringExtra("payment_response"));
        assertTrue(error.isFinishing());
    }

    @Test
    public void backFromTheTimeoutScreenEndsTheScreenUnderIt() {
        PWEProcessPaymentActivity process = startProcessPayment("test").get();
        // The timeout screen needs no extras; back on it ends the screen under it with
        // "txn_session_timeout", shown for a process screen and then a checkout screen.
        TransactionTimeOutExpire timeout = Robolectric.buildActivity(TransactionTimeOutExpire.class).setup().get();
        timeout.onBackPressed();
        assertEquals("txn_session_timeout", result(process));
        assertTrue(timeout.isFinishing());

        PWECheckoutActivity checkout = PWECheckoutActivityTest.startCheckout("KEY1", "test");
        Robolectric.buildActivity(TransactionTimeOutExpire.class).setup().get().onBackPressed();
        assertEquals("txn_session_timeout", result(checkout));
    }
}
