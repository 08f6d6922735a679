/*
 * Runs the last payment step: it posts the collected payment details from an in-memory HTML form
 * into a WebView, follows the payment pages, and returns a result to the calling screen. onCreate
 * reads the details and the saved countdown from the intent. initViews stops earlier screens'
 * timers, configures the WebView and loads the form, and doTimerTask starts a once-a-second
 * session countdown and a progress tick. Pages report the outcome through a JavaScript bridge
 * object, which is accepted only while the current page is on the payment host for the stored
 * mode. Minutes, seconds and progress are static, so every instance shares them, and stopTimer
 * saves them before zeroing them.
 */
package com.mellalix.payment.kit;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.TxnTimeoutHandler;

import SqlliteHelper.PWEDbHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import datamodels.StaticDataModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import receivers.ConnectivityReceiver;

/**
 * Every exit calls setResult before finish, and callers read the "result" extra:
 * payment_successfull, payment_failed, invalid_input_data, trxn_not_allowed, txn_session_timeout
 * or bank_back_pressed, or whatever a child screen returned, which is forwarded unchanged.
 */
public class PWEProcessPaymentActivity extends AppCompatActivity{
    WebView webviewProcessPayment;

    String paymentUrl = null;
    boolean cancelTransaction = false;
    public boolean isTransactionCompleted = false;

    String paymentPostData=null;
    String html_form;
    /**
     * Name under which the bridge object is visible to page scripts, so a page reports by calling
     * PwePayStatus.onResponse with a JSON string.
     */
    private static final String PAY_STATUS_CHECK_OBJ= "PwePayStatus";
    private TextView textview_rem_txn_time;
    TimerTask mTimerTask;
    TimerTask progressTimerTask;
    TimerTask mTimerTaskLoader;
    /**
     * Created on the main thread with the activity, so runnables posted to it run on the UI
     * thread; the timer tasks post through it because java.util.Timer runs tasks on its own
     * background thread, where views must not be touched.
     */
    final Handler  handler = new Handler();
    /**
     * A cancelled Timer cannot be scheduled again, so once the countdown stops it stays stopped
     * for this instance.
     */
    Timer timerSession = new Timer();
    Timer progressTimer = new Timer();
    /**
     * Replaced with a new Timer on each stoploader call and cancelled by its own task after it
     * fires.
     */
    Timer timerLoader;
    final Handler progresshandler = new Handler();


    /**
     * Static and read by the progress task on each tick; stopTimer sets it to
     * TXN_STOP_PROGRESS_CODE so the task cancels its timer.
     */
    public static int progress;

    public ProgressBar txnSessionProgress;

    /**
     * Static countdown state, seeded from the intent in onCreate and changed by the session task
     * and by stopTimer.
     */
    public static int minutes;
    public static int seconds;

    /**
     * Incremented once each time the countdown rolls over a minute.
     */
    public int count;

    public MerchentPaymentInfoHandler payinfoHandler;

    private ProgressDialog progressDialog;

    public String access_key = null;

    public String paymentoption = null;

    public String bankname = null;

    public String card_num = null;

    public String name_on_card = null;

    public String cardType = null;

    public String exp_date = null;

    public String selected_coupon = null;

    public String otherbankname = null;

    public String userAgent = null;

    public String device = null;

    public String is_cvv_param = null;

    public String cvv_string = null;

    public int ismobile = 1;

    /**
     * Never null after onCreate: a missing extra becomes a list holding one empty string.
     */
    private ArrayList<String>  selectedCouponIdList;

    public static int status_cancel = 0;

    public static int retry_cancel_count = 0;

    public ProgressBar page_loading_progress_bar;

    /**
     * Snapshot taken by stopTimer just before the live values are zeroed; backToPaymentOptions
     * returns these so the earlier screen can resume its countdown.
     */
    public static int minutes_to_back;
    public static int seconds_to_back;
    public static int progress_to_back;

    /**
     * Starts at 1 and is set to 0 by stopTimer.
     */
    public int remaining_time_update_flag = 1;

    private  LinearLayout linear_test_env_notif_holder;

    private boolean stop_loader_called = false;

    /**
     * Shared by the WebView client callbacks: set when a navigation is overridden, cleared at each
     * page start, and checked at page finish to decide whether to hide the loader.
     */
    private boolean isRedirected;

    /**
     * Volatile because onPageStarted writes it on the UI thread while the bridge reads it on the
     * thread that calls JavaScript interface methods.
     */
    private volatile String currentPageUrl;

    private String save_card_flag = "";
    private String card_id = "";
    private String saved_card_cvv = "";

    private ConnectivityReceiver inn_conn_rec;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pweprocess_payment);
        isTransactionCompleted = false;

        Intent intentProcessPay = getIntent();
        paymentUrl = intentProcessPay.getStringExtra("processPaymentUrl");
        paymentPostData = intentProcessPay.getStringExtra("post_data");
        // Marks the app as being in the foreground in the shared model.
        StaticDataModel.IS_APP_MINIMIZE = 0;

        //update timer values
        minutes = intentProcessPay.getIntExtra("rem_minutes",0);
        // Missing extras give 0, so a screen started without a saved countdown begins at 00:00
        // with progress 0.
        seconds = intentProcessPay.getIntExtra("rem_seconds",0);
        progress = intentProcessPay.getIntExtra("current_progress",0);

        // Reset here because the values may be left over from an earlier instance;
        // retry_cancel_count is static.
        retry_cancel_count=0;
        remaining_time_update_flag=1;
        stop_loader_called = false;

        selectedCouponIdList=intentProcessPay.getStringArrayListExtra("selectedCouponIdList");
        // An empty-string entry keeps the posted selected_coupon field non-empty; String.valueOf
        // on this default gives "[]".
        if (selectedCouponIdList==null)
        {
            selectedCouponIdList= new ArrayList<String>();
            selectedCouponIdList.add("");
        }

        access_key = intentProcessPay.getStringExtra("access_key");

        paymentoption = intentProcessPay.getStringExtra("paymentoption");

        bankname = intentProcessPay.getStringExtra("bankname");

        card_num = intentProcessPay.getStringExtra("card_num");

        name_on_card = intentProcessPay.getStringExtra("name_on_card");

        cardType = intentProcessPay.getStringExtra("cardType");

        exp_date = intentProcessPay.getStringExtra("exp_date");

        is_cvv_param = intentProcessPay.getStringExtra("iscvv");

        save_card_flag = intentProcessPay.getStringExtra("flag_save_card");
        card_id =  intentProcessPay.getStringExtra("card_id");
        saved_card_cvv =  intentProcessPay.getStringExtra("saved_card_cvv");

        // A missing flag is posted as checkboxdebit "off".
        if(is_cvv_param == null)
        {
            is_cvv_param = "off";
        }
        // Runs before initViews starts the network load, so an updated security provider, if
        // installed, is in place for the first request.
        updateSecurityProvider();

        otherbankname = intentProcessPay.getStringExtra("otherbankname");

        cvv_string = intentProcessPay.getStringExtra("cvv");

        // Fixed literal values, posted as the userAgent and device form fields.
        userAgent = "userAgent";

        device = "device";

        // Stored only; the form posts isMobile as the literal 1 whatever this holds.
        ismobile = intentProcessPay.getIntExtra("ismobile",0);

        // Must exist before initViews, which reads the payment mode through it to pick the form,
        // and before any bridge call, since isPaymentHostPage uses it.
        payinfoHandler=new MerchentPaymentInfoHandler(this);

        // initViews must run first: it finds the text and progress views the timer tasks update,
        // and it stops the earlier screens' timers before this one starts.
        initViews();
        doTimerTask();


    }


    /**
     * Returns the whole text of the last match of regExp in the message, or an empty string when
     * nothing matches; for the pattern \d{6} on "code 123456 ref 654321" it returns "654321".
     */
    private String detectOtp(String axisOtpMsg,String regExp)
    {
        String code = "";
        Pattern patAxis = Pattern.compile(regExp);
        Matcher m = patAxis.matcher(axisOtpMsg);
        // Each find overwrites code, so only the final match survives.
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }


    /**
     * installIfNeeded runs synchronously on the calling thread; both failures are only logged, so
     * the load continues with the existing provider.
     */
    private void updateSecurityProvider()
    {
        try {
            ProviderInstaller.installIfNeeded(PWEProcessPaymentActivity.this);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play services is out of date.

            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates that Google Play services is not available.

            e.printStackTrace();
        }
    }



    /**
     * Fills a page input with the given value and clicks a page button, both found by element id
     * in the current page.
     */
    private void fillOtpAndSubmit(String receivedOtp,String input_id,String submit_id)
    {

        // The value is set before the click is issued; swapping the two calls would submit the
        // field before it is filled.
        webviewProcessPayment.loadUrl("javascript:var x = document.getElementById('" + input_id + "').value = " + receivedOtp + ";");
        webviewProcessPayment.loadUrl("javascript:var z = document.getElementById('" + submit_id + "').click();");
    }


    //Optionbar meinu items onselect
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case has no action of its own, so every item goes to the default handling.
        switch (item.getItemId()){
            case android.R.id.home:
        }

        return super.onOptionsItemSelected(item);
    }





    //Start session and progress timers
    public void doTimerTask(){

        // Runs every second on the timer thread but posts its work to the main handler, so the
        // countdown fields and the text view change only on the UI thread.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {

                    handler.post(new Runnable(){
                        public void run(){

                            //display the txn session as cancelled once no time is left
                            if(minutes == 0 && seconds == 0)
                            {
                                // Reached when the countdown is at 00:00, including right after
                                // stopTimer has zeroed it.
                                textview_rem_txn_time.setText("Session cancelled");
                                timerSession.cancel();
                            }

                            // The countdown moves only while the global session flag is 1;
                            // updateSessionStartFlag(false) freezes it.
                            if(StaticDataModel.txnSessionStartFlag == 1)
                            {
                                // Traced from 2:00: the third test gives minutes 1 and seconds 60
                                // and count 1; later ticks take seconds to 1:01 and 1:00, then
                                // 0:60; from there minutes is 0, so each tick takes one second off
                                // until 0:00 cancels the timer.
                                if(minutes == 0 && StaticDataModel.txnSessionStartFlag == 1){
                                    seconds--;
                                }

                                if(seconds > 0 && minutes > 0){
                                    seconds--;
                                }

                                if(seconds == 0 && minutes > 0){
                                    seconds = 60;
                                    minutes--;
                                    count += 1;
                                }
                                if(minutes == 0 && seconds == 0){
                                    timerSession.cancel();
                                }
                            }
                        }
                    });


            }
        };

        // Starts with no delay and a 1000 ms period; fixed-rate scheduling runs late ticks back to
        // back to keep the average rate.
        timerSession.scheduleAtFixedRate(mTimerTask, 0, 1000);

        //Timer task for updating circular progress bar
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {

                progresshandler.post(new Runnable(){
                    public void run(){
                        // The stop code is written by stopTimer; seeing it makes the task cancel
                        // its own timer.
                        if(progress == StaticDataModel.TXN_STOP_PROGRESS_CODE)
                        {
                            progressTimer.cancel();
                        }
                        // Shows the current value and then increments it, so the bar's last shown
                        // value is 99 and progress rests at 100 with no further change.
                        if(progress<=99)
                        {
                            txnSessionProgress.setProgress(progress);
                            progress++;
                        }


                    }
                });


            }
        };

        // The step interval comes from StaticDataModel, so the bar's total run is 100 times that
        // value.
        progressTimer.scheduleAtFixedRate(progressTimerTask, 0, StaticDataModel.TXN_SESSION_PROGRESS_INTERVAL);
    }


    //Update minutes and seconds into string for display
    private void updateRemainingTime(boolean sessionExpired){

        if(sessionExpired){
            textview_rem_txn_time.setText("Session Expired !");
            // The flag is stored through TxnTimeoutHandler so onResume can still see it and open
            // the timeout screen if the app was minimized at this moment.
            TxnTimeoutHandler txnTimeout = new TxnTimeoutHandler(this);
            txnTimeout.setIsTxnSessionExpire(true);
            showSessionTimeOut();
        }else{
            String min = Integer.toString(minutes);
            String sec = Integer.toString(seconds);

            if(min.length()==1){
                min = "0"+min;
            }

            if(sec.length()==1){
                sec = "0"+sec;
            }

            textview_rem_txn_time.setText(" " + min + ":" + sec + " ");
        }
    }


    //Escape a value for use inside a single-quoted HTML attribute
    private static String htmlValue(Object value)
    {
        // String.valueOf turns null into the text "null" and a list into "[a, b]"; htmlEncode
        // replaces quote characters, so a name like O'Neil arrives as O&#39;Neil and cannot end
        // the single-quoted attribute.
        return TextUtils.htmlEncode(String.valueOf(value));
    }


    //Init views
    private void initViews(){

        //Stop the timers of the earlier payment screens
        if(StaticDataModel.topActivityCheckout != null)
        {
            // Each earlier screen is reached through a static reference, where null means it was
            // never set; calling stopTimer on each halts its countdown so only this screen's timer
            // runs.
            StaticDataModel.topActivityCheckout.stopTimer();
        }
        if(StaticDataModel.topActivityPayOpt != null)
        {
            StaticDataModel.topActivityPayOpt.stopTimer();
        }
        if(StaticDataModel.topActivityNB != null)
        {
            StaticDataModel.topActivityNB.stopTimer();
        }
        if(StaticDataModel.topActivityCC != null)
        {
            StaticDataModel.topActivityCC.stopTimer();
        }
        if(StaticDataModel.topActivityDC != null)
        {
            StaticDataModel.topActivityDC.stopTimer();
        }
        if(StaticDataModel.topActivityWallet != null)
        {
            StaticDataModel.topActivityWallet.stopTimer();
        }
        if(StaticDataModel.topActivityDebAtm != null)
        {
            StaticDataModel.topActivityDebAtm.stopTimer();
        }


        // Views are looked up here, before doTimerTask schedules the tasks that update them.
        webviewProcessPayment = findViewById(R.id.webview_process_payment);
        textview_rem_txn_time = findViewById(R.id.txn_session_remaining_time);
        txnSessionProgress = findViewById(R.id.txn_session_progress_bar);
        linear_test_env_notif_holder = findViewById(R.id.linear_test_notification_holder);

       //show the test environment notification based on payment mode.
        MerchentPaymentInfoHandler payHandler = new MerchentPaymentInfoHandler(this);
        // Mode "test" shows a banner on screen; any other mode hides it.
        if(payHandler.getPaymentMode().equals("test"))
        {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        }
        else
        {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }


        // The countdown views stay hidden; only the page loader shows until stoploader hides it.
        txnSessionProgress.setVisibility(View.GONE);
        textview_rem_txn_time.setVisibility(View.GONE);
        page_loading_progress_bar = findViewById(R.id.process_payment_circular_progress_bar);
        page_loading_progress_bar.setVisibility(View.VISIBLE);

        // Not cancelable by the user, so it can only be closed through dismissProgressDialog.
        progressDialog = new ProgressDialog(this,R.style.PweProgressDialogTheme);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // Clears any expiry flag left from an earlier session, so onResume does not open the
        // timeout screen at once.
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsTxnSessionExpire(false);

        WebSettings PWEwebSettings = webviewProcessPayment.getSettings();
        // JavaScript is needed both for the auto-submit script in the form and for pages to call
        // the bridge object.
        PWEwebSettings.setJavaScriptEnabled(true);
        PWEwebSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PWEwebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        PWEwebSettings.setDomStorageEnabled(true);

        // Pages are always fetched from the network, never served from the WebView cache.
        PWEwebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        PWEwebSettings.setSupportMultipleWindows(false);
        PWEwebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Hardware layers from KitKat on, software layers before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webviewProcessPayment.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webviewProcessPayment.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PWEwebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //set WebViewClient
        PWEWebViewClient webViewClient = new PWEWebViewClient(this);
        // The client tracks the current URL for the bridge check and hides the loader when a page
        // finishes.
        webviewProcessPayment.setWebViewClient(webViewClient);

        //Value mapping object to java script
        PWEPaymentStatus pwePay = new PWEPaymentStatus(this, webviewProcessPayment);
        // Registered before anything loads, so every page shown in this WebView can see the
        // object; onResponse filters callers by page host.
        webviewProcessPayment.addJavascriptInterface(pwePay,PAY_STATUS_CHECK_OBJ);


        // A page that posts every collected field as a hidden input and submits itself as soon as
        // its script runs, so the user never sees it.
        final String TesthtmlDocument = "<html>\n" +
                "    <head lang=\"en\">\n" +
                "        <meta charset=\"UTF-8\">\n" +
                "        <title></title>\n" +
                "    </head>\n" +
                "    <body>\n" +
                "    <form action=\"https://testpay.payments.example/webservice/submitInitiatePayment\" method=\"post\" id = 'autosubmit-form'>\n" +
                "            <input  type='hidden' name='access_key' value='"+htmlValue(access_key)+"'>\n" +
                "            <input  type='hidden' name='saved_card_id' value='"+htmlValue(card_id)+"'>\n" +
                "            <input  type='hidden' name='paymentoption' value='"+htmlValue(paymentoption)+"'>\n" +
                "            <input  type='hidden' name='checkboxdebit' value='"+htmlValue(is_cvv_param)+"'>\n" +
                "            <input  type='hidden' name='bankname' value='"+htmlValue(bankname)+"'>\n" +
                "            <input  type='hidden' name='card_num' value='"+htmlValue(card_num)+"'>\n" +
                "            <input  type='hidden' name='name_on_card' value='"+htmlValue(name_on_card)+"'>\n" +
                "            <input  type='hidden' name='cardType' value='"+htmlValue(cardType)+"'>\n" +
                "            <input  type='hidden' name ='exp_date' value='"+htmlValue(exp_date)+"'>\n" +
                "            <input  type='hidden' name='selected_coupon' value='"+htmlValue(selectedCouponIdList)+"'>\n" +
                "            <input  type='hidden' name='otherbankname' value='"+htmlValue(otherbankname)+"'>\n" +
                "            <input  type='hidden' name ='cvv' value='"+htmlValue(cvv_string)+"'>\n" +
                "            <input  type='hidden' name ='saved_card_cvv' value='"+htmlValue(saved_card_cvv)+"'>\n" +
                "            <input  type='hidden' name='userAgent' value='"+htmlValue(userAgent)+"'>\n" +
                "            <input  type='hidden' name='device' value='"+htmlValue(device)+"'>\n" +
                "            <input  type='hidden' name='checkboxcarddetail' value='"+htmlValue(save_card_flag)+"'>\n" +
                "            <input  type='hidden' name ='isMobile' value='1'>\n" +
                "        </form>\n" +
                "        <script>\n" +
                "    document.getElementById(\"autosubmit-form\").submit();\n" +
                "</script>\n" +
                "    </body>\n" +
                "</html>";


        // Same fields as the test form; only the form action host differs.
        final String LivehtmlDocument = "<html>\n" +
                "    <head lang=\"en\">\n" +
                "        <meta charset=\"UTF-8\">\n" +
                "        <title></title>\n" +
                "    </head>\n" +
                "    <body>\n" +
                "    <form action=\"https://pay.payments.example/webservice/submitInitiatePayment\" method=\"post\" id = 'autosubmit-form'>\n" +
                "            <input  type='hidden' name='access_key' value='"+htmlValue(access_key)+"'>\n" +
                "            <input  type='hidden' name='saved_card_id' value='"+htmlValue(card_id)+"'>\n" +
                "            <input  type='hidden' name='paymentoption' value='"+htmlValue(paymentoption)+"'>\n" +
                "            <input  type='hidden' name='checkboxdebit' value='"+htmlValue(is_cvv_param)+"'>\n" +
                "            <input  type='hidden' name='bankname' value='"+htmlValue(bankname)+"'>\n" +
                "            <input  type='hidden' name='card_num' value='"+htmlValue(card_num)+"'>\n" +
                "            <input  type='hidden' name='name_on_card' value='"+htmlValue(name_on_card)+"'>\n" +
                "            <input  type='hidden' name='cardType' value='"+htmlValue(cardType)+"'>\n" +
                "            <input  type='hidden' name ='exp_date' value='"+htmlValue(exp_date)+"'>\n" +
                "            <input  type='hidden' name='selected_coupon' value='"+htmlValue(selectedCouponIdList)+"'>\n" +
                "            <input  type='hidden' name='otherbankname' value='"+htmlValue(otherbankname)+"'>\n" +
                "            <input  type='hidden' name ='cvv' value='"+htmlValue(cvv_string)+"'>\n" +
                "            <input  type='hidden' name ='saved_card_cvv' value='"+htmlValue(saved_card_cvv)+"'>\n" +
                "            <input  type='hidden' name='userAgent' value='"+htmlValue(userAgent)+"'>\n" +
                "            <input  type='hidden' name='device' value='"+htmlValue(device)+"'>\n" +
                "            <input  type='hidden' name='checkboxcarddetail' value='"+htmlValue(save_card_flag)+"'>\n" +
                "            <input  type='hidden' name ='isMobile' value='1'>\n" +
                "        </form>\n" +
                "        <script>\n" +
                "    document.getElementById(\"autosubmit-form\").submit();\n" +
                "</script>\n" +
                "    </body>\n" +
                "</html>";

        String htmlDocument = "";

        // The mode decides both the form posted here and the host that isPaymentHostPage accepts,
        // so the two stay in step.
        if(payinfoHandler.getPaymentMode().equals("test"))
        {
            htmlDocument = TesthtmlDocument;
        }
        else
        {
            htmlDocument = LivehtmlDocument;
        }

        // Loaded with no base URL; the script then navigates to the payment endpoint, and that
        // page start sets currentPageUrl to the payment host.
        webviewProcessPayment.loadDataWithBaseURL(null, htmlDocument, "text/html", "UTF-8", null);

    }


    //WebView Client
    private class PWEWebViewClient extends WebViewClient
    {
        AppCompatActivity activity;

        /**
         * Holds the last URL passed to shouldOverrideUrlLoading.
         */
        private String url="";

        /**
         * Returning false lets the WebView load the URL itself; the override only flags the
         * navigation as a redirect.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            this.url=url;
            isRedirected=true;
            return false;
        }

        public PWEWebViewClient(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Records the URL that isPaymentHostPage checks when a page calls the bridge.
            currentPageUrl = url;

            if(!isRedirected)
            {
            }
            // Cleared at every page start, so a redirect flag only affects the finish of the page
            // that follows it.
            isRedirected=false;



        }

        /**
         * handler.cancel stops the load of that page; the dialog only informs the user and leaves
         * the WebView where it was.
         */
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            //never load a page whose certificate could not be verified
            handler.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(PWEProcessPaymentActivity.this);
            builder.setMessage("Invalid SSL certificate");
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }




        @Override
        public void onPageFinished(WebView view, String url) {
            // The loader is hidden only when no override was flagged since the last page start, so
            // a redirect chain keeps it visible until a page finishes without one.
            if(!isRedirected) {
                stoploader();
            }
            super.onPageFinished(view, url);
        }

    }



    /**
     * Masks the size bits of screenLayout and returns true for large or xlarge screens; normal and
     * small return false.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Saves the live countdown into the *_to_back fields and then zeroes it, so a second call
     * overwrites the snapshot with 0, 0 and the stop code.
     */
    public void stopTimer()
    {
        remaining_time_update_flag = 0;

        //keep the current values to send back as restore values
        minutes_to_back = minutes;
        seconds_to_back = seconds;
        progress_to_back = progress;


        //stop timers
        minutes = 0;
        seconds = 0;
        // The timers are not cancelled here: zero minutes and seconds make the session task show
        // "Session cancelled" and cancel on its next tick, and the stop code makes the progress
        // task cancel.
        progress = StaticDataModel.TXN_STOP_PROGRESS_CODE;


    }


    /**
     * Bridge object exposed to page scripts; its one JavaScript method turns the page's JSON
     * report into either an error screen or a finished activity with a result.
     */
    public class PWEPaymentStatus {

        private AppCompatActivity activityPWE = null;
        private WebView webviewProcessPaymentPWE;


        /**
         * Leaves the WebView reference null; initViews uses the two-argument constructor.
         */
        public PWEPaymentStatus(AppCompatActivity activity)
        {
            activityPWE = activity;
        }


        //constructor to get the activity instance.
        public PWEPaymentStatus(final AppCompatActivity activity, WebView webviewProcessPayment) {
            activityPWE = activity;
            //get the process payment object
            webviewProcessPaymentPWE = webviewProcessPayment;
        }

        /**
         * The WebView calls interface methods on a background thread, so UI work and activity
         * changes below go through runOnUiThread.
         */
        @JavascriptInterface
        public void onResponse(final String json_response){

            // Reports from pages outside the payment host are dropped without any effect.
            if(!isPaymentHostPage())
            {
                return;
            }
            // Set before parsing, so a report that fails to parse still marks the transaction
            // completed.
            isTransactionCompleted = true;

            try {
                final JSONObject resultJson = new JSONObject(json_response);
                // getString throws when "flag" is missing, which lands in the outer catch: only a
                // stack trace, and the activity stays open.
                final String errorFlag = resultJson.getString("flag");

                activityPWE.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Flag "1" is an error report: the error screen opens on top while this
                        // activity stays open and the timers keep running; error_status
                        // "cardvalidation" marks the input details as invalid, and is_server_error
                        // is always sent as 0.
                        if(errorFlag.equals("1"))
                        {
                            String error_status = null;
                            try {
                                error_status = resultJson.getString("error_status");
                                String error = resultJson.getString("msg");
                                String error_desc = resultJson.getString("msg_desc");
                                int is_server_error = 0;
                                int is_invalid_input_details = 0;

                                if(error_status.equals("cardvalidation"))
                                {
                                    is_invalid_input_details = 1;
                                }
                                else
                                {
                                    is_invalid_input_details = 0;
                                }


                                //to display error screen
                               Intent intentShowError = new Intent(PWEProcessPaymentActivity.this, PWEErrorActivity.class);
                               intentShowError.putExtra("error", error);
                               intentShowError.putExtra("error_desc", error_desc);
                               intentShowError.putExtra("is_server_error", is_server_error);
                               intentShowError.putExtra("false_response", "NA");
                               intentShowError.putExtra("is_invalid_input_details", is_invalid_input_details);
                               // A missing error_status, msg or msg_desc throws before this point,
                               // so the error screen only opens when all three are present.
                               startActivity(intentShowError);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                        else
                        {


                            // The countdown is stopped before finishing, so the shared static
                            // values are already zero when the caller resumes.
                            stopTimer();

                            String txn_status = null;
                            try {
                                txn_status = resultJson.getString("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Written with the literal first, so a missing status (null) takes the
                            // failure path and returns RESULT_CANCELED with the raw response.
                            if("success".equals(txn_status))
                            {
                                String result = "payment_successfull";
                                Intent intent = new Intent();
                                intent.putExtra("result", result);
                                intent.putExtra("payment_response", json_response);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                            else
                            {
                                String result = "payment_failed";
                                Intent intent = new Intent();
                                intent.putExtra("result", result);
                                intent.putExtra("payment_response", json_response);
                                setResult(Activity.RESULT_CANCELED, intent);
                                finish();
                            }
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    //Only a page on the payment host of the stored mode may report the payment status
    private boolean isPaymentHostPage()
    {
        // Reads the volatile field once, so the null test and the parse use the same value.
        String pageUrl = currentPageUrl;
        // The accepted host follows the stored payment mode, matching the form action chosen in
        // initViews.
        String paymentHost = payinfoHandler.getPaymentMode().equals("test") ? "testpay.payments.example" : "pay.payments.example";
        // Hosts compare without case; a null page URL or a URL with no host gives false.
        return pageUrl != null && paymentHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }


    /**
     * Returns the saved countdown so the earlier screen can resume it; stopTimer must run first,
     * otherwise the *_to_back fields would hold stale values.
     */
    public void backToPaymentOptions()
    {
        //stop both timers
        stopTimer();

        String result = "invalid_input_data";

        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("rem_minutes",minutes_to_back);
        intent.putExtra("rem_seconds",seconds_to_back);
        intent.putExtra("rem_progress",progress_to_back);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }


   /**
    * Hides the page loader at once, without the delay stoploader adds.
    */
   private void stopProgressBar(){
       page_loading_progress_bar.setVisibility(View.GONE);
   }


    //back press operations
    @Override
    public void onBackPressed() {

            // Back never leaves directly; the user must confirm in the dialog.
            showStopTransactionDialog();

    }


    /**
     * Safe to call whether or not the dialog was created or is showing.
     */
    private void dismissProgressDialog()
    {
        if(progressDialog != null)
        {
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }



    //Method to return error response back to Payment options
    public void setErrorResult(int stop_on_back,String response,int is_server_error)
    {
        // Only the response string is returned with the result "trxn_not_allowed"; stop_on_back
        // and is_server_error do not change what is sent.
        stopTimer();
        String result = "trxn_not_allowed";

        Intent intent = new Intent();
        intent.putExtra("result",result);
        intent.putExtra("payment_response",response);
        setResult(Activity.RESULT_CANCELED,intent);
        finish();
    }

    /**
     * Finishes with result "txn_session_timeout" and no countdown values.
     */
    public void setTimoutResult()
    {
        stopTimer();
        String result = "txn_session_timeout";

        Intent intent = new Intent();
        intent.putExtra("result",result);
        setResult(Activity.RESULT_CANCELED,intent);
        finish();
    }


    @Override
    protected void onStart() {
        // Records this screen as the top of the payment flow, code 7, in the shared model before
        // the superclass runs.
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 7;
        StaticDataModel.topActivityProcPay  = this;
        super.onStart();
    }

    /**
     * Both branches forward the child's result code and data unchanged and finish, so any child
     * screen that returns a result also closes this one.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode==StaticDataModel.PWE_REQUEST_CODE) {
            setResult(resultCode, data);
            finish();

        }
        else
        {
            setResult(resultCode, data);
            finish();
        }
    }//end of onActivityResult()


    @Override
    protected void onResume() {
        //set the activity is running
        PWEDbHelper pweDb = new PWEDbHelper(this);
        // Stores that the app is in the foreground, undoing the mark set in onPause.
        pweDb.updateAppMinimizeStatus("false");

        //Set global minimizing flag.
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(false);

       // An expiry recorded while the app was minimized is acted on here, when the user returns.
       if(txnTimeOutHandler.IsTxnSessionExpire())
       {
           Intent intents = new Intent(this,TransactionTimeOutExpire.class);
           // NEW_TASK lets the timeout screen start even when the call does not come from the
           // foreground activity.
           intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           startActivity(intents);
       }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling a Timer that is already cancelled has no effect, so this is harmless after
        // the tasks have stopped themselves.
        timerSession.cancel();
        progressTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        //set the activity is minimized
        PWEDbHelper pweDb = new PWEDbHelper(this);
        // Stores that the app is minimized, so showSessionTimeOut defers the timeout screen until
        // onResume.
        pweDb.updateAppMinimizeStatus("true");

        //Set global minimizing flag.
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(true);


        super.onPause();
    }


    /**
     * Sets the global flag the session task checks: 1 lets the countdown run, 0 freezes it.
     */
    public void updateSessionStartFlag(boolean flag)
    {
        if(flag)
        {
            StaticDataModel.txnSessionStartFlag = 1;
        }
        else
        {
            StaticDataModel.txnSessionStartFlag = 0;
        }
    }



    /**
     * Opens the timeout screen only when the app is not minimized and freezes the countdown first;
     * when minimized, onResume opens it later from the stored expiry flag.
     */
    public void showSessionTimeOut()
    {
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        if(!txnTimeOutHandler.IsMinimize())
        {
            updateSessionStartFlag(false);
            Intent intents = new Intent(this,TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }
    }



    /**
     * Hides the page loader after a delay on a fresh timer and marks the loader as stopped; the
     * hide is posted to the main handler because the timer thread must not touch views.
     */
    public void stoploader()
    {
        stop_loader_called = true;

        mTimerTaskLoader = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable(){
                    public void run(){
                        page_loading_progress_bar.setVisibility(View.GONE);

                        timerLoader.cancel();
                    }
                });

            }
        };

        timerLoader = new Timer();
        // A one-shot 2000 ms delay, so the loader stays up briefly after a page finishes before it
        // is hidden.
        timerLoader.schedule(mTimerTaskLoader,2000);
    }

    //Handle onBackpress()
    private void showStopTransactionDialog()
    {
        // Not cancelable, so the user must choose Ok or Cancel; tapping outside does nothing.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWEProcessPaymentActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you really want to stop the transaction ?");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stops the countdown before finishing with the cancel result; Cancel only closes
                // the dialog and the payment continues.
                stopTimer();
                setCancelResult();
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    //Method to return cancel response back to Payment options
    private void setCancelResult()
    {
        // Finishes with result "bank_back_pressed" and no countdown values, unlike
        // backToPaymentOptions.
        String result = "bank_back_pressed";

        Intent intent = new Intent();
        intent.putExtra("result",result);
        setResult(Activity.RESULT_CANCELED,intent);
        finish();
    }



}//END OF MAIN CLASS
