/*
 * Runs a payment checkout inside a WebView and returns its outcome to the launching activity
 * through setResult and finish, with the extras "result" and "payment_response". onCreate reads
 * access_key and pay_mode from the intent extras, validates them, registers the JavaScript bridges
 * and loads the payment page from a base URL chosen by pay_mode. Bridge calls from the page are
 * accepted only while the current page's host matches that base URL's host; a status is then
 * mapped to a result string and code. The WebViewClient records each page URL, notes when a
 * submitInitiatePayment page has started, and hands UPI, app-intent and some other links to
 * external apps. Back presses step back through WebView history or open a cancel dialog;
 * cancelling either calls a cancel endpoint or returns bank_back_pressed at once.
 */
package com.mellalix.payment.kit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import datamodels.StaticDataModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PWECheckoutActivity extends AppCompatActivity {
    /**
     * Only assigned in initViews, which runs only when the internet check passes; otherwise it
     * stays null, which handleBackNavigation checks for.
     */
    WebView webview_pwe_payment;
    /**
     * base_url starts at REST_BASE_URL and is replaced in loadPaymentPage; isPaymentHostPage and
     * sendUserCancelRequest read it. pay_mode keeps "production" only if the launch intent carries
     * no extras.
     */
    String access_key = "", pay_mode = "production", base_url = StaticDataModel.REST_BASE_URL;
    boolean isBackRedirection = false;
    /**
     * client_error becomes "Invalid Parameter" in validatePaymentParameters. upiPackageName is
     * written by extractBajajUpiUrl and read right after it in shouldOverrideUrlLoading.
     */
    private String client_error = "", client_error_description = "", upiPackageName = "";
    private PWEGeneralHelper generalHelper;
    private String error_json_response = "";
    /**
     * Set by onPageStarted and never reset in this class, so once such a page has started, the
     * cancel dialog skips the server cancel call.
     */
    private boolean isSubmitInitiated = false; // flag to track submitInitiatePayment
    /**
     * Written on the UI thread in onPageStarted and read inside the bridge methods, which WebView
     * calls on its own background thread; volatile makes the latest URL visible there.
     */
    private volatile String currentPageUrl = null;


    /**
     * The order matters: the views must exist before the clients and interfaces are attached, and
     * the interfaces are added before loadUrl so the first page load can already reach them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwecoupons);
        FrameLayout frameRootLayout = findViewById(R.id.frame_layout);
        // Pads the root by the system bar insets so the WebView sits between the status and
        // navigation bars; the insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(frameRootLayout, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(0, bars.top, 0, bars.bottom);
            return insets;
        });
        generalHelper = new PWEGeneralHelper(PWECheckoutActivity.this);
        // Without a connection no WebView is set up, and the dialog's only button ends the
        // checkout with error_server_error.
        if (PWEGeneralHelper.isInternetAvailable(this)) {
            initViews();
            getParameters();
            webview_pwe_payment.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    consoleMessage.message();
                    return true;
                }
            });
            PWEWebViewClient webViewClient = new PWEWebViewClient();
            webview_pwe_payment.setWebViewClient(webViewClient);
            // Validation runs after getParameters has copied the extras; loading happens only when
            // both access_key and pay_mode pass.
            if (validatePaymentParameters()) {
                initializeJavaScriptInterfaces();
                loadPaymentPage(webview_pwe_payment, access_key);
            } else {
                showErrorDialog(client_error, client_error_description, "retry_fail_error");
            }
        } else {
            showErrorDialog(StaticDataModel.SERVER_ERROR_STR, StaticDataModel.NO_INTERNET_CONNECTION_TEXT, "error_server_error");
        }
        // API 33 and up uses the platform back dispatcher where the app opts in; else back
        // reaches onBackPressed. All go through handleBackNavigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                            handleBackNavigation();
                        }
                    }
            );
        } else {
            // The androidx callback is created enabled, so every back press on older versions
            // reaches handleBackNavigation instead of finishing the activity.
            getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handleBackNavigation();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        // Publishes this activity through static StaticDataModel fields each time it becomes
        // visible, so code elsewhere can reach the running checkout.
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 0;
        StaticDataModel.topActivityCheckout = this;
        super.onStart();
    }

    // The checkout runs no session countdown, so there is nothing to stop.
    public void stopTimer() {
    }

    /**
     * Ends the checkout with "txn_session_timeout", an empty payment_response and RESULT_CANCELED.
     */
    public void setTimoutResult() {
        stopTimer();
        sendResponseToMerchant("txn_session_timeout", "", RESULT_CANCELED);
    }

    /**
     * Whatever the flags, the result is "trxn_not_allowed" with the given response passed through
     * as payment_response, and the activity finishes.
     */
    public void setErrorResult(int stop_on_back, String response, int is_server_error) {
        stopTimer();
        sendResponseToMerchant("trxn_not_allowed", response, RESULT_CANCELED);
    }

    /**
     * The same bridge class is exposed under two names, each with its own instance, so the page
     * can call onResponse and onErrorResponse through either name.
     */
    private void initializeJavaScriptInterfaces() {
        addJavaScriptInterface(new PWEPaymentStatus(), "PwePayStatus");
        addJavaScriptInterface(new PWEPaymentStatus(), "blobHandler");
    }

    /**
     * Returns false when access_key is empty or pay_mode is not one of prod, production, test or
     * dev. client_error_description keeps only the last failing name, so with access_key "" and
     * pay_mode "live" it ends up as " pay_mode ".
     */
    private boolean validatePaymentParameters() {
        boolean flag = true;
        client_error = "Invalid Parameter";
        try {
            // A null access_key makes the first call throw, and the catch below records it as the
            // same failure.
            if (access_key.equals("") || access_key.isEmpty() || access_key == null) {
                flag = false;
                client_error_description = " access_key ,";
            }
        } catch (Exception | Error e) {
            flag = false;
            client_error_description = " access_key ,";
        }
        try {
            // Because && binds tighter than ||, this reads as null, or none of the four accepted
            // values.
            if ( pay_mode == null || !pay_mode.equals("prod") && !pay_mode.equals("production") && !pay_mode.equals("test") && !pay_mode.equals("dev")) {
                flag = false;
                client_error_description = " pay_mode ";
            }
        } catch (Exception | Error e) {
            flag = false;
            client_error_description = " pay_mode ";
        }
        return flag;
    }

    /**
     * With no extras the defaults stay in place, and the empty access_key then fails validation. A
     * missing "pay_mode" extra gives null, so the equals call throws and the general catch below
     * reports "Unable to parse parameters"; validation then fails on the null check as well.
     */
    private void getParameters() {
        Intent intentMerchant = getIntent();
        Bundle bundle = intentMerchant.getExtras();
        if (bundle != null) {
            try {
                access_key = bundle.getString("access_key");
                pay_mode = bundle.getString("pay_mode");
                if (access_key == null || access_key.isEmpty()) {
                    throw new IllegalArgumentException("access_key is null or empty");
                }
                if (!pay_mode.equals("prod") && !pay_mode.equals("production") && !pay_mode.equals("test") && !pay_mode.equals("dev")) {
                    throw new IllegalArgumentException("Invalid pay_mode");
                }
            } catch (IllegalArgumentException e) {
                client_error_description = e.getMessage();
                showErrorDialog(client_error, client_error_description, "retry_fail_error");
            } catch (Exception | Error e) {
                client_error_description = "Unable to parse parameters: " + e.getMessage();
                showErrorDialog(client_error, client_error_description, "retry_fail_error");
            }
        }
    }

    private void initViews() {
        webview_pwe_payment = findViewById(R.id.webview_pwe_payment);
        // JavaScript and DOM storage are turned on for the payment page, and the page's scripts
        // may open windows without a user gesture.
        WebSettings webSettings = webview_pwe_payment.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webview_pwe_payment.setHapticFeedbackEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webview_pwe_payment.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming every long press keeps WebView from starting text selection or showing
                // a context menu.
                return true;
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    private void addJavaScriptInterface(Object object, String interfaceName) {
        webview_pwe_payment.addJavascriptInterface(object, interfaceName);
    }

    /**
     * Builds base_url + "/v2/pay/" + accessKey and appends the query parameters through
     * Uri.Builder, which encodes their values; for example, a device release of "14" adds
     * os_version=Android-14.
     */
    private void loadPaymentPage(WebView webView, String accessKey) {
        String platform_identifier_value = PWEGeneralHelper.identifyPlatform();
        // base_url must be set before any bridge call arrives, because isPaymentHostPage compares
        // page hosts against it.
        base_url = generalHelper.getPweAPIBaseURL(pay_mode);
        String osVersion = Build.VERSION.RELEASE;
        Uri.Builder builder = Uri.parse(base_url + "/v2/pay/" + accessKey)
                .buildUpon()
                .appendQueryParameter("platform_identifier", platform_identifier_value)
                .appendQueryParameter("os_version", "Android-" + osVersion)
                .appendQueryParameter("enableChallanInSDK", "1")
                .appendQueryParameter("sdk_version", "v2_01_26");
        String url = builder.build().toString();
        webView.loadUrl(url);
    }

    /**
     * Bridge methods run on a WebView background thread, so any work on the activity is posted to
     * the main thread first.
     */
    public class PWEPaymentStatus {
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void onResponse(String json_response) {
            // A call made while a page from any other host is shown, or before the first page has
            // started, is dropped without effect.
            if (!isPaymentHostPage()) {
                return;
            }
            try {
                JSONObject response_json = new JSONObject(json_response);
                // A "fileBlob" payload is a document: it is opened as a PDF only when responseType
                // is "success", and in either case no result is sent, so the checkout stays open.
                if(response_json.has("fileBlob")){
                    String responseType = response_json.optString("responseType");
                    if(responseType.equals("success")){
                        String fileBlob = response_json.optString("fileBlob");
                        PdfModule.openBase64Pdf(PWECheckoutActivity.this, fileBlob);
                    }
                }else{
                    // Posted to the UI thread because handleTransactionStatus ends in setResult
                    // and finish.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleTransactionStatus(response_json, json_response);
                        }
                    });
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; no result is returned and the checkout stays
                // open.
                e.printStackTrace();

            }

        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void onErrorResponse(String json_response) {
            if (!isPaymentHostPage()) {
                return;
            }
            error_json_response = json_response;
            try {
                JSONObject resultJson = new JSONObject(json_response);
                final String status = resultJson.optString("success");
                if (status.equals("false")) {
                    // The title falls back to "Transaction failed" when "description" is missing
                    // or JSON null, and the text falls back to ERROR_DESC_STR when "message" is.
                    final String error_title = optString(resultJson, "description", "Transaction failed");
                    final String error_desc = optString(resultJson, "message", StaticDataModel.ERROR_DESC_STR);
                    // Posted to the main looper with a 3000 ms delay, after which the checkout
                    // finishes with result "trxn_not_allowed".
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendFailedResponseMerchant(error_title, error_desc, "trxn_not_allowed");
                        }
                    }, 3000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false before any page has started, when either URL fails to parse, or when the page
     * has no host. Only the hosts are compared, ignoring case, so scheme, port and path do not
     * matter.
     */
    private boolean isPaymentHostPage() {
        String pageUrl = currentPageUrl;
        if (pageUrl == null) {
            return false;
        }
        try {
            String pageHost = Uri.parse(pageUrl).getHost();
            // base_url is rewritten from pay_mode in loadPaymentPage, so the accepted host
            // follows the chosen mode.
            String paymentHost = Uri.parse(base_url).getHost();
            return pageHost != null && pageHost.equalsIgnoreCase(paymentHost);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either gives the default; for
     * example, {"message":null} yields the default, while {"message":""} yields "".
     */
    public static String optString(JSONObject json, String key, String defaultError) {
        if (json.isNull(key)) {
            return defaultError;
        } else {
            return json.optString(key, defaultError);
        }
    }

    // Reads the transaction status from "success", falling back to "status"
    private String getTransactionStatus(JSONObject resultJson) {
        String txn_status = "";
        try {
            if (resultJson.has("success")) {
                txn_status = resultJson.optString("success");
            } else {
                txn_status = resultJson.optString("status");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txn_status;
    }

    /**
     * Only "success" and "pending" return RESULT_OK; every other value, including unknown or empty
     * ones, returns RESULT_CANCELED. The raw bridge JSON is passed on unchanged; for example,
     * {"status":"dropped"} gives "user_cancelled".
     */
    private void handleTransactionStatus(JSONObject resultJson, String pwePaymentResponse) {
        final String txn_status = getTransactionStatus(resultJson);
        int resultCode;
        String result;
        switch (txn_status) {
            case "success":
                resultCode = RESULT_OK;
                result = "payment_successfull";
                break;
            case "pending":
                resultCode = RESULT_OK;
                result = "payment_pending";
                break;
            case "failed":
                resultCode = RESULT_CANCELED;
                result = "payment_failed";
                break;
            case "userCancelled":
            case "dropped":
                resultCode = RESULT_CANCELED;
                result = "user_cancelled";
                break;
            case "bounced":
            case "false":
                resultCode = RESULT_CANCELED;
                result = "trxn_not_allowed";
                break;
            case "failure":
            default:
                resultCode = RESULT_CANCELED;
                result = "payment_failed";
                break;
        }
        sendResponseToMerchant(result, pwePaymentResponse, resultCode);
    }
    /**
     * Wraps the two texts as {"error":…, "error_msg":…}, sends result_code as the "result" extra,
     * and always uses RESULT_CANCELED.
     */
    protected void sendFailedResponseMerchant(String error, String error_description, String result_code) {
        JSONObject respObj = new JSONObject();
        try {
            respObj.put("error", error);
            respObj.put("error_msg", error_description);
        } catch (JSONException e) {
        }
        sendResponseToMerchant(result_code, respObj.toString(), RESULT_CANCELED);
    }

    /**
     * The caller reads the extras "result" and "payment_response".
     */
    private void sendResponseToMerchant(String result, String responseJsonString, int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", responseJsonString);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Tracks the page being loaded for the bridge host check and decides which navigations leave
     * the WebView.
     */
    private class PWEWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view,url,favicon);
            // Updated on each page start, so bridge checks always apply to the page now loading,
            // not the previous one.
            currentPageUrl = url;
            // Check if user is visiting submitInitiatePayment
            if (url != null && (url.startsWith(StaticDataModel.REST_BASE_URL+"/webservice/submitInitiatePayment/") ||
                    url.contains(StaticDataModel.REST_BASE_URL+"/webservice/submitInitiatePayment/") ||
                    url.contains("submitInitiatePayment"))) {
                isSubmitInitiated = true;
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = null;
            try {
                url = request.getUrl().toString();
                if (PWEGeneralHelper.isNullOrEmpty(url)) {
                    return false;
                } else if (!isMellalixUrl(url)) {
                    if (url.startsWith("upi://")) {
                        String packageName = extractPackageName(url);
                        handleUPIRedirection(url, PWEGeneralHelper.isNullOrEmpty(packageName) ? "" : packageName);
                        return true;
                    }
                    // Other links carrying &package_name= are taken over only when the parameter
                    // value can be read; otherwise the WebView loads them.
                    if (url.contains("&package_name=")) {
                        String packageName = extractPackageName(url);
                        if (PWEGeneralHelper.isNullOrEmpty(packageName)) {
                            return false;
                        }
                        handleUPIRedirection(url, packageName);
                        return true;
                    }
                    if (isAppSpecificPspUrl(url)) {
                        String packageName = getPackageForPspUrl(url);
                        handleUPIRedirection(url, PWEGeneralHelper.isNullOrEmpty(packageName) ? "" : packageName);
                        return true;
                    }
                    // Extracting Bajaj Finsev UPi URL
                    else if (url.startsWith("intent")) {
                        String extractedUrl = extractBajajUpiUrl(url);
                        if (extractedUrl != null) {
                            handleUPIRedirection(extractedUrl, upiPackageName);
                            return true;
                        } else {
                            android.util.Log.e("Exception", "Failed to extract UPI URL");
                            return false;
                        }
                    }
                    // Extracting Amazon UPi URL
                    else if (url.contains(StaticDataModel.AMAZON_INTENT_URL) || url.startsWith(StaticDataModel.AMAZON_INTENT_URL)) {
                        handleAmazonIntent(url);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Hosts matched by isMellalixUrl are opened outside the WebView. If no
                    // activity handles them, openInExternalBrowser's exception is caught and the
                    // WebView loads the URL.
                    try {
                        openInExternalBrowser(url);
                        return true;
                    } catch (Exception e) {
                        android.util.Log.e("Exception", e.getMessage());
                    }
                }
            } catch (Exception e) {
                // Any failure while routing is logged, and the method falls through to return
                // false, so the WebView loads the URL itself.
                android.util.Log.e("Exception", e.getMessage());
            }
            return false;
        }
    }

    /**
     * Matches only when the lowercased URL begins with a map key followed by "://", so a keyword
     * that appears later in the URL does not count.
     */
    private boolean isAppSpecificPspUrl(String url) {
        if (url == null) return false;
        String lowerUrl = url.toLowerCase();
        for (String keyword : StaticDataModel.PSP_KEYWORD_TO_PACKAGE.keySet()) {
            if (lowerUrl.startsWith(keyword + "://")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the package for the first map entry whose key appears anywhere in the lowercased
     * URL; the startsWith test adds nothing beyond contains. With no match it returns null, and
     * the caller turns that into "" so a chooser is shown.
     */
    private String getPackageForPspUrl(String url) {
        if (url == null) return null;
        String lowerUrl = url.toLowerCase();
        for (Map.Entry<String, String> entry : StaticDataModel.PSP_KEYWORD_TO_PACKAGE.entrySet()) {
            String keyword = entry.getKey();
            if (lowerUrl.contains(keyword) || lowerUrl.startsWith(keyword + "://")) {
                return entry.getValue();
            }
        }
        return null;
    }


    /**
     * The host must match exactly, ignoring case; subdomains of the host do not match. A URL
     * without a host returns false.
     */
    private boolean isMellalixUrl(String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
            return "mellalix.in".equalsIgnoreCase(uri.getHost());
        } catch (Exception e) {
            android.util.Log.e("Exception", e.getMessage());
        }
        return false;
    }

    /**
     * Wraps any launch failure in a RuntimeException so the caller's catch can let the WebView
     * load the URL.
     */
    private void openInExternalBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            throw new RuntimeException("Error: " + e.getMessage());
        }
    }

    //    Bajaj UPI URL Extraction
    private String extractBajajUpiUrl(String upiUrl) {
        String extractedUrl = "";
        try {
            if (upiUrl.startsWith("intent")) {
                // Extract the package name
                String package_start_intent = ";package=";
                String package_end_intent = ";S.browser_fallback_url=";
                upiPackageName = upiUrl.substring(
                        upiUrl.lastIndexOf(package_start_intent) + package_start_intent.length(),
                        upiUrl.lastIndexOf(package_end_intent));
                String[] str = upiUrl.split("#Intent");
                extractedUrl = str[0].replace("intent", "upi");
            }
        } catch (Exception e) {
            android.util.Log.e("Exception", e.getMessage());
            return null;
        }
        return extractedUrl;
    }

    // UPI URL Extraction
    private String extractPackageName(String url) {
        try {
            Uri uri = Uri.parse(url);
            return uri.getQueryParameter("package_name");
        } catch (Exception e) {
            android.util.Log.e("Exception", "Error extracting package name: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * The intent is tied to a single package, so startActivity throws when that app is missing;
     * that exception reaches the caller.
     */
    private void handleAmazonIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setPackage(StaticDataModel.AMAZON_PACKAGE);
        startActivity(intent);
    }

    /**
     * A non-empty package launches that app directly; otherwise the system chooser titled "Pay
     * with..." is shown. Launch failures are only logged here, so the caller still reports the
     * link as handled and the WebView stays on its page.
     */
    private void handleUPIRedirection(String upiUrl, String upiPackageName) {
        Intent intent = null;
        try {
            intent = new Intent();
            if (intent != null) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(upiUrl));
                if (!TextUtils.isEmpty(upiPackageName)) {
                    intent.setPackage(upiPackageName);
                    startActivity(intent);
                } else {
                    Intent chooser = Intent.createChooser(intent, "Pay with...");
                    startActivity(chooser);
                }
            }

        } catch (Exception e) {
            android.util.Log.e("Exception :", e.toString());
        }
    }

    /**
     * Calls the cancel endpoint under base_url + "/webservice/" without blocking; Retrofit
     * delivers the callbacks on the main thread. A successful body finishes the checkout; an error
     * status only shows a toast; a network failure reopens the confirmation dialog so the user can
     * try again.
     */
    private void sendUserCancelRequest() {
        String baseUrl = base_url + "/webservice/";
        PWERetrofitApiService apiService = PWERetrofitclient.getClient(baseUrl).create(PWERetrofitApiService.class);
        Call<ResponseBody> call = apiService.userCancelRequest(access_key, 1, "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String result = response.body().string();
                        handleUserCancelResponse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PWECheckoutActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                android.util.Log.e("Exception", t.getMessage());
                showUserConfirmationDialog("Failed", "Please check your internet connection.");
            }
        });
    }

    /**
     * Sends {"access_key": access_key} to AUTOCOLLECT_BASE_URL and handles the reply like
     * sendUserCancelRequest; a failure while reading the body is only logged and the checkout
     * stays open.
     */
    private void autoCollectCancelRequest() {
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("access_key", access_key);
        PWERetrofitApiService apiService = PWERetrofitclient.getClient(StaticDataModel.AUTOCOLLECT_BASE_URL).create(PWERetrofitApiService.class);
        Call<ResponseBody> call = apiService.autoCollectCancelRequest(requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        handleUserCancelResponse(response.body().string());
                    } catch (IOException e) {
                        android.util.Log.e("IOException", e.toString());
                    }
                } else {
                    Toast.makeText(PWECheckoutActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                android.util.Log.e("Exception", t.getMessage());
                showUserConfirmationDialog("Failed", "Please check your internet connection.");
            }
        });
    }

    /**
     * For keys other than auto-collect ones, the merchant receives the body's "final_response"
     * field ("" if it is absent) or the raw body if it is not valid JSON. Auto-collect keys always
     * pass the raw body on. The result is always "user_cancelled".
     */
    private void handleUserCancelResponse(String responseJson) {
        String responseToMerchant = responseJson;
        if (!PWEGeneralHelper.isAutoCollectKey(access_key)) {
            JSONObject responseJobj = null;
            try {
                responseJobj = new JSONObject(responseJson);
                responseToMerchant = responseJobj.optString("final_response", "");
            } catch (JSONException e) {
                android.util.Log.e("JSONException", "Error parsing responseJson", e);
            }
        }
        sendResponseToMerchant("user_cancelled", responseToMerchant, RESULT_CANCELED);
    }

    /**
     * Cannot be dismissed by tapping outside or pressing back. OK closes it and stays on the page,
     * and the underlined link starts the cancel path. If show throws, the checkout ends with
     * error_server_error.
     */
    protected void showUserConfirmationDialog(String title, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PWECheckoutActivity.this, R.style.CustomAlertDialog);
        final View dialogView = LayoutInflater.from(PWECheckoutActivity.this).inflate(R.layout.pwe_error_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        final AlertDialog userCancelAlertDialog;
        TextView tvMessageTitle = dialogView.findViewById(R.id.text_error_title);
        TextView tvMessageDesc = dialogView.findViewById(R.id.text_error_desc);
        Button btnOk = dialogView.findViewById(R.id.btn_alert_ok);
        TextView btnCancel = dialogView.findViewById(R.id.btn_alert_cancel);
        btnCancel.setPaintFlags(btnCancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        try {
            userCancelAlertDialog = dialogBuilder.create();
            userCancelAlertDialog.show();
        } catch (Exception e) {
            sendFailedResponseMerchant(StaticDataModel.SERVER_ERROR_STR, StaticDataModel.ERROR_DESC_STR, "error_server_error");
            return;
        }
        tvMessageTitle.setText(title);
        tvMessageDesc.setText(message);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userCancelAlertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto-collect keys always use their own cancel endpoint. Other keys call the
                // server cancel only before a submitInitiatePayment page has started; after that,
                // "bank_back_pressed" is returned at once with no network call.
                if (PWEGeneralHelper.isAutoCollectKey(access_key)) {
                    autoCollectCancelRequest();
                } else {
                    if(!isSubmitInitiated){
                        sendUserCancelRequest();
                    }else{
                        JSONObject response = new JSONObject();
                        try {
                            response.put("error", StaticDataModel.BANK_BACK_PRESSED_STR);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendResponseToMerchant("bank_back_pressed",response.toString(),RESULT_CANCELED);
                    }
                }
                // The dialog closes right after the request is queued; the checkout finishes
                // later, when the response arrives.
                userCancelAlertDialog.dismiss();
            }
        });
    }

    /**
     * Its single "Try Again" button ends the checkout, returning the shown title and text with
     * result_code as the result. The cancel link is made INVISIBLE, so it keeps its space in the
     * layout.
     */
    protected void showErrorDialog(String error_title, String error_desc, String result_code) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PWECheckoutActivity.this, R.style.CustomAlertDialog);
        final View dialogView = LayoutInflater.from(PWECheckoutActivity.this).inflate(R.layout.pwe_error_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        final AlertDialog alertDialog;
        TextView tvMessageTitle = dialogView.findViewById(R.id.text_error_title);
        TextView tvMessageDesc = dialogView.findViewById(R.id.text_error_desc);
        Button btnOk = dialogView.findViewById(R.id.btn_alert_ok);
        TextView btnCancel = dialogView.findViewById(R.id.btn_alert_cancel);
        btnOk.setText("Try Again");
        btnCancel.setVisibility(View.INVISIBLE);
        try {
            alertDialog = dialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            sendFailedResponseMerchant(StaticDataModel.SERVER_ERROR_STR, StaticDataModel.ERROR_DESC_STR, "error_server_error");
            return;
        }
        tvMessageTitle.setText(error_title);
        tvMessageDesc.setText(error_desc);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFailedResponseMerchant(error_title, error_desc, result_code);
                alertDialog.dismiss();
            }
        });
    }

    private void disableScreenRecording() {
        try {
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays; any
            // failure is ignored.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception | Error e) {

        }
    }

    // Without android:enableOnBackInvokedCallback in the app's manifest, API 33 and up ignore the
    // platform callback and deliver back here, as older versions do.
    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    /**
     * Steps back through WebView history first, so returning from a bank page lands on the
     * previous page. The cancel dialog appears only when there is no history or no WebView, as on
     * the no-internet path.
     */
    private void handleBackNavigation() {
        if (webview_pwe_payment != null && webview_pwe_payment.canGoBack()) {
            webview_pwe_payment.goBack();
        } else {
            // Show exit dialog only if WebView can't go back
            showUserConfirmationDialog("Cancel Transaction",
                    "Are you sure you want to cancel this transaction?");
        }
    }
}
