/*
 * Gathers shared constants and process-wide mutable state for the payment screens: request codes,
 * result and payment-option strings, live and test server addresses, fixed messages, a UPI
 * scheme-to-package table, session timer values and static references to open screens. Every
 * member is static, so all screens read and write the same copies for the life of the process.
 */
package datamodels;

import android.view.MenuItem;

import com.mellalix.payment.kit.PWECheckoutActivity;
import com.mellalix.payment.kit.PWECouponsDetailActivity;
import com.mellalix.payment.kit.PWECreditCardActivity;
import com.mellalix.payment.kit.PWEDebitAtmPin;
import com.mellalix.payment.kit.PWEDebitCardActivity;
import com.mellalix.payment.kit.PWENetBankingActivity;
import com.mellalix.payment.kit.PWEPaymentOptionActivity;
import com.mellalix.payment.kit.PWEProcessPaymentActivity;
import com.mellalix.payment.kit.PWEWalletActivity;
import com.mellalix.payment.kit.SavedCardActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * Data Model For Properties And Static Data
 */

public class StaticDataModel {


    /**
     * The five int codes are distinct (100, 101, 102, 105 and 0), so a receiver can tell them
     * apart.
     */
    public static final int PWE_REQUEST_CODE = 100;
    public static final int COUPON_VIEW_REQUEST_CODE = 101;
    public static final int TXN_REM_TIME_REQUEST_CODE = 102;
    public static final int TXN_STOP_PROGRESS_CODE = 105;
    public static final int TXN_STOP_REM_TIMER_CODE = 0;
    /**
     * These values are matched as exact text, so changing any spelling breaks every comparison
     * against them.
     */
    public static final String TXN_SUCCESS_CODE = "payment_successfull";
    public static final String TXN_FAILED_CODE = "payment_failed";
    public static final String TXN_TIMEOUT_CODE = "txn_session_timeout";
    public static final String TXN_BACKPRESSED_CODE = "back_pressed";
    public static final String TXN_BANK_BACK_PRESSED_CODE = "bank_back_pressed";
    public static final String TXN_USERCANCELLED_CODE = "user_cancelled";
    public static final String TXN_USER_FAILED_CODE = "user_failed";
    public static final String TXN_ERROR_SERVER_ERROR_CODE = "error_server_error";
    public static final String TXN_ERROR_NO_RETRY_CODE = "error_noretry";
    public static final String TXN_ERROR_TXN_NOT_ALLOWED_CODE = "trxn_not_allowed";
    public static final String TXN_INVALID_INPUT_DATA_CODE = "invalid_input_data";
    public static final String TXN_ERROR_RETRY_FAILED_CODE = "retry_fail_error";
    public static final String TXN_SESSION_STARTED_CODE = "session_started";
    public static final String TXN_SESSION_EXPIRED_CODE = "session_expired";
    public static final String TXN_SESSION_CANCELLED_CODE_TRUE = "session_expired_cancell_true";
    public static final String TXN_SESSION_CANCELLED_CODE_FALSE = "session_expired_cancell_false";


    /**
     * Identifiers for the six payment options, also compared as exact text.
     */
    public static final String PAYOPT_DEBITCARD_CODE = "debit_card";
    public static final String PAYOPT_CREDITCARD_CODE = "credit_card";
    public static final String PAYOPT_NETBANK_CODE = "net_bank";
    public static final String PAYOPT_WALLET_CODE = "wallet_card";
    public static final String PAYOPT_DEBIT_ATM_CODE = "debit_atm";
    public static final String PAYOPT_SAVED_CARD_CODE = "saved_card";


    /**
     * PAY_MODE and the address fields are not final, so they can be reassigned at run time; each
     * live address has a test counterpart.
     */
    public static String PAY_MODE = "test";
    public static String REST_BASE_URL = "https://pay.mellalix.in";
    public static String IMAGES_BASE_URL = "https://pay.mellalix.in";
    public static String IMAGES_BASE_URL_TEST = "https://testpay.mellalix.in";
    public static String REST_BASE_URL_TEST = "https://testpay.mellalix.in";
    public static String AUTOCOLLECT_BASE_URL = "https://autocollect.mellalix.in/";
    public static final String AUTOCOLLECT_KEY_PREFIX = "AC_";


    public static final String SERVER_ERROR_STR = "Server error";
    public static final String NO_INTERNET_CONNECTION_TEXT = "No internet connection. Please check your connection and try again.";
    public static final String ERROR_DESC_STR = "Something went wrong. Please try again.";
    public static final String BANK_BACK_PRESSED_STR = "Transaction cancelled on the bank page";
    /**
     * An intent address fragment paired with the package name of the app that opens it.
     */
    public static final String AMAZON_INTENT_URL = "amazonpay.amazon.in/upi/intent";
    public static final String AMAZON_PACKAGE = "in.amazon.mShop.android.shopping";

    /**
     * UPI app schemes and the app each opens. Keys are lowercase, as the checkout matches them
     * against the lowercased URL.
     */
    public static final Map<String, String> PSP_KEYWORD_TO_PACKAGE = new LinkedHashMap<>();
    static {
        // LinkedHashMap keeps insertion order, so iterating the map visits phonepe first and
        // credpay last.
        PSP_KEYWORD_TO_PACKAGE.put("phonepe", "com.phonepe.app");
        PSP_KEYWORD_TO_PACKAGE.put("paytmmp", "net.one97.paytm");
        PSP_KEYWORD_TO_PACKAGE.put("tez", "com.google.android.apps.nbu.paisa.user");
        PSP_KEYWORD_TO_PACKAGE.put("bhim", "in.org.npci.upiapp");
        PSP_KEYWORD_TO_PACKAGE.put("credpay", "com.dreamplug.androidapp");
    }


    /**
     * These flags are ints that start at 0 rather than booleans.
     */
    public static int PAY_ACTIVITY_STACK_TOP = 0;
    public static int IS_SESSION_TIMEOUT_EXPIRED = 0;
    public static int IS_APP_MINIMIZE = 0;

    /**
     * 14 minutes plus 60 seconds makes 15 minutes, the same length as TXN_SESSION_DEFINED_MINUTES.
     */
    public static int TXN_SESSION_REM_MINUTES = 14;
    public static long TXN_SESSION_DEFINED_MINUTES = 15;
    public static int TXN_SESSION_REM_SECONDS = 60;
    public static int KEYBOARD_SETTING_HEIGHT_PX = 400;


    /**
     * Computed once when the class loads: 15 * 60 * 1000 / 100 = 9000 ms, one percent of the
     * session. Later changes to TXN_SESSION_DEFINED_MINUTES do not update it, and it must stay
     * below that field, since a forward reference in a static initializer does not compile.
     */
    public static long TXN_SESSION_PROGRESS_INTERVAL = (TXN_SESSION_DEFINED_MINUTES * 60 * 1000) / 100;


    /**
     * One static slot per screen type, plus the session menu item; each holds a strong reference,
     * so an object stored here stays reachable until the field is overwritten or set to null.
     */
    public static MenuItem sessionBadge;
    public static PWECreditCardActivity topActivityCC;
    public static PWECheckoutActivity topActivityCheckout;
    public static PWEDebitCardActivity topActivityDC;
    public static PWENetBankingActivity topActivityNB;
    public static PWEDebitAtmPin topActivityDebAtm;
    public static PWEPaymentOptionActivity topActivityPayOpt;
    public static PWEWalletActivity topActivityWallet;
    public static PWECouponsDetailActivity topActivityCoupDet;
    public static PWEProcessPaymentActivity topActivityProcPay;
    public static SavedCardActivity topActivitySC;

    public static int txnSessionStartFlag = 0;
    public static String public_key_for_rsa = "";
    public static String private_key_for_rsa = "";

}
