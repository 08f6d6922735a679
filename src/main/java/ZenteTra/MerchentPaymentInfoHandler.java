/*
 * Stores the merchant's payment settings in a private SharedPreferences file named
 * merchant_payment_info, one key per value. Each setter puts its value through the single editor
 * made in the constructor and commits it at once. Each getter reads the same key back with a fixed
 * default when the key was never written: null for the access key, initiate time, current time,
 * payment mode, merchant id and merchant transaction id; an empty string for the name, saved cards
 * and cancel reasons; and 0 for every numeric value. Float and Long forms of amounts use separate
 * keys, with no conversion between them.
 */
package ZenteTra;

import android.content.Context;
import android.content.SharedPreferences;

//this class handle shared preference to save payment info


public class MerchentPaymentInfoHandler {


    /**
     * Opened once in the constructor; every getter reads from it.
     */
    private SharedPreferences pref;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;

    // Context
    private Context _context;

    // Shared pref mode
    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "merchant_payment_info";

    // all Shared Preferences Keys


    private static  final String PAY_AMOUNT = "payment_amount";

    /**
     * Holds the amount as a long, apart from the float under PAY_AMOUNT; setting one form does not
     * update the other.
     */
    private static  final String PAY_AMOUNT_LONG = "payment_amount_long";

    /**
     * Float form of the coupon allowed worth; its long form sits under COUPON_ALLOWED_WORTH_LONG
     * and is written separately.
     */
    private static  final String COUPON_ALLOWED_WORTH = "coupon_allowed_worth";

    private static  final String COUPON_ALLOWED_WORTH_LONG = "coupon_allowed_worth_long";

    /**
     * Only a long form exists for the selected coupon worth.
     */
    private static  final String COUPON_SELECTED_WORTH_LONG = "coupon_selected_worth_long";

    private static  final String MERCHANT_ACCESS_KEY = "merchant_access_key";

    /**
     * Both times are kept as strings exactly as passed in; nothing here parses them.
     */
    private static final String TXN_INITIATE_TIME = "txn_initiate_time";
    private static  final String TXN_CURRENT_TIME = "txn_current_time";
    /**
     * Key strings differ from the constant names in places, e.g. IS_ATM_PIN_ENABLE is stored under
     * is_atm_pin; the string, not the constant's name, is what sits in the file.
     */
    private static  final String IS_ATM_PIN_ENABLE = "is_atm_pin";
    private static  final String IS_ENABLE_CASHCARD = "is_enable_cashcard";
    private static  final String IS_COUPON_ENABLED = "is_coupon_enabled";
    private static  final String IS_ENABLE_NET_BANKING = "is_netbank_enabled";
    private static  final String IS_ENABLE_DEBIT = "is_debit_enabled";
    /**
     * Read by both getIsCreditEnable and getIsEnableCredit.
     */
    private static  final String IS_ENABLE_CREDIT = "is_credit_enable";
    private static  final String IS_ENABLE_SAVE_CARD = "is_save_card_enable";
    private static  final String SAVED_CARDS = "saved_cards";
    private static  final String IS_C_REASON_EABLED = "is_c_reason_enabled";
    private static  final String CANCEL_REASONS = "cancel_reasons";
    private static  final String MERCHANT_ID = "merchant_id";
    private static  final String MERCHANT_TXN_ID = "merchant_txn_id";
    private static  final String PAYMENT_MODE = "payment_mode";
    /**
     * Stored as an int, so a fractional percentage cannot be kept.
     */
    private static  final String CASH_BACK_PERCENTAGE = "cashback_percentage";
    private static  final String SAVED_CARD_ARRAY = "saved_card_array";
    private static  final String MERCHANT_NAME = "merchant_name";




    /**
     * Keeps one editor for the life of the object; setters reuse it and call commit after each
     * put, so every setter writes to disk synchronously.
     */
    public MerchentPaymentInfoHandler(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }



    public String getMerchantAccessKey()
    {
        // Returns null until setMerchantAccessKey has run.
        return pref.getString(MERCHANT_ACCESS_KEY, null);
    }


    public void setMerchantAccessKey(String access_key)
    {
        editor.putString(MERCHANT_ACCESS_KEY, access_key);
        // commit changes
        editor.commit();
    }


    public void setMerchantName(String merchantName)
    {
        editor.putString(MERCHANT_NAME, merchantName);
        // commit changes
        editor.commit();
    }

    public String getMerchantName()
    {
        // Defaults to an empty string rather than null, unlike the access key.
        return pref.getString(MERCHANT_NAME, "");
    }

    public String getTxnInitiateTime()
    {
        return pref.getString(TXN_INITIATE_TIME, null);
    }

    public void setTxnInitiateTime(String initiate_time)
    {
        editor.putString(TXN_INITIATE_TIME, initiate_time);

        // commit changes
        editor.commit();
    }


    public String getPaymentMode()
    {
        return pref.getString(PAYMENT_MODE, null);
    }

    public void setPaymentMode(String paymentMode)
    {
        editor.putString(PAYMENT_MODE, paymentMode);

        // commit changes
        editor.commit();
    }


    public String getSavedCards()
    {
        // Empty string when nothing has been saved.
        return pref.getString(SAVED_CARDS, "");
    }

    /**
     * Stores the given string under SAVED_CARDS exactly as passed.
     */
    public void setSavedCards(String paymentMode)
    {
        editor.putString(SAVED_CARDS, paymentMode);

        // commit changes
        editor.commit();
    }



    public String getTxnCurrentTime()
    {
        return pref.getString(TXN_CURRENT_TIME, null);
    }

    public void setTxnCurrentTime(String current_time)
    {
        editor.putString(TXN_CURRENT_TIME, current_time);

        // commit changes
        editor.commit();
    }

    public void setCancelResons(String reasons)
    {
        editor.putString(CANCEL_REASONS, reasons);

        // commit changes
        editor.commit();
    }

    /**
     * Accepts any int with no range check; getIsCReasonEabled returns 0 until this runs.
     */
    public void setIsCReasonEabled(int is_r_enabled)
    {
        editor.putInt(IS_C_REASON_EABLED, is_r_enabled);

        // commit changes
        editor.commit();
    }

    public int getIsCReasonEabled()
    {
        return pref.getInt(IS_C_REASON_EABLED, 0);
    }

    public String getCancelReasons()
    {
        return pref.getString(CANCEL_REASONS, "");
    }



    /**
     * Reads the same key as getIsEnableCredit, so the two always return the same value.
     */
    public int getIsCreditEnable()
    {
        return pref.getInt(IS_ENABLE_CREDIT, 0);
    }

    public void setIsEnableCredit(int is_enable)
    {
        editor.putInt(IS_ENABLE_CREDIT, is_enable);

        // commit changes
        editor.commit();
    }


    public int getIsAtmPinEnable()
    {
        return pref.getInt(IS_ATM_PIN_ENABLE, 0);
    }

    public void setIsAtmPinEnable(int is_enable)
    {
        editor.putInt(IS_ATM_PIN_ENABLE, is_enable);

        // commit changes
        editor.commit();
    }


    public int getIsSavedCard()
    {
        return pref.getInt(IS_ENABLE_SAVE_CARD, 0);
    }

    public void setIsSavedCard(int is_enable)
    {
        editor.putInt(IS_ENABLE_SAVE_CARD, is_enable);

        // commit changes
        editor.commit();
    }

    /**
     * Returns 0 when unset; the stored int comes back with no scaling.
     */
    public int getCashbackPercentage()
    {
        return pref.getInt(CASH_BACK_PERCENTAGE, 0);
    }

    public void setCashBackPercentage(int cashback)
    {
        editor.putInt(CASH_BACK_PERCENTAGE, cashback);

        // commit changes
        editor.commit();
    }


    public int getIsEnableCashcard()
    {
        return pref.getInt(IS_ENABLE_CASHCARD, 0);
    }

    public void setIsEnableCashcard(int is_enable)
    {
        editor.putInt(IS_ENABLE_CASHCARD, is_enable);

        // commit changes
        editor.commit();
    }



    public int getIsCouponEnabled()
    {
        return pref.getInt(IS_COUPON_ENABLED, 0);
    }

    public void setIsCouponEnabled(int is_enabled)
    {
        editor.putInt(IS_COUPON_ENABLED, is_enabled);

        // commit changes
        editor.commit();
    }

    public int getIsEnableNetBanking()
    {
        return pref.getInt(IS_ENABLE_NET_BANKING, 0);
    }

    public void setIsEnableNetBanking(int is_enable)
    {
        editor.putInt(IS_ENABLE_NET_BANKING, is_enable);

        // commit changes
        editor.commit();
    }


    public int getIsEnableDebit()
    {
        return pref.getInt(IS_ENABLE_DEBIT, 0);
    }

    public void setIsEnableDebit(int is_enable)
    {
        editor.putInt(IS_ENABLE_DEBIT, is_enable);

        // commit changes
        editor.commit();
    }



    public String getMerchantId()
    {
        return pref.getString(MERCHANT_ID, null);
    }


    public void setMerchantId(String merchant_id)
    {
        editor.putString(MERCHANT_ID, merchant_id);

        // commit changes
        editor.commit();
    }



    /**
     * Second reader of IS_ENABLE_CREDIT; returns whatever setIsEnableCredit stored.
     */
    public int getIsEnableCredit()
    {
        return pref.getInt(IS_ENABLE_CREDIT, 0);
    }


    public String getMerchantTxnId()
    {
        return pref.getString(MERCHANT_TXN_ID, null);
    }


    public void setMerchantTxnId(String merchant_txn_id)
    {
        editor.putString(MERCHANT_TXN_ID, merchant_txn_id);

        // commit changes
        editor.commit();
    }


    /**
     * Written under PAY_AMOUNT only; getPayAmountLong keeps reading its own key.
     */
    public void setPayAmount(Float amount){
           editor.putFloat(PAY_AMOUNT, amount);
            editor.commit();
    }
    public Float getPayAmount(){
        // The default 0 is boxed into a Float, so an unset amount reads as 0.0.
        return pref.getFloat(PAY_AMOUNT, 0);
    }


    /**
     * Long counterpart of setPayAmount; callers that need both forms must set both.
     */
    public void setPayAmountLong(Long amount){
        editor.putLong(PAY_AMOUNT_LONG, amount);
        editor.commit();
    }
    public Long getPayAmountLong(){
        return pref.getLong(PAY_AMOUNT_LONG, 0);
    }


    public void setCouponAllowedWorth(Float allowedWorth){
        editor.putFloat(COUPON_ALLOWED_WORTH, allowedWorth);
        editor.commit();
    }

    public Float getCouponAllowedWorth(){
        return pref.getFloat(COUPON_ALLOWED_WORTH, 0);
    }




    /**
     * Takes a primitive long, unlike setPayAmountLong, which takes a boxed Long.
     */
    public void setCouponAllowedWorthLong(long allowedWorth){
        editor.putLong(COUPON_ALLOWED_WORTH_LONG, allowedWorth);
        editor.commit();
    }

    public long getCouponAllowedWorthLong(){
        return pref.getLong(COUPON_ALLOWED_WORTH_LONG, 0);
    }



    /**
     * Writes the given value under COUPON_SELECTED_WORTH_LONG, not under the allowed-worth key.
     */
    public void setCouponSelectedWorthLong(long allowedWorth){
        editor.putLong(COUPON_SELECTED_WORTH_LONG, allowedWorth);
        editor.commit();
    }

    /**
     * Returns 0 when no selected coupon worth has been stored.
     */
    public long getCouponSelectedWorthLong(){
        return pref.getLong(COUPON_SELECTED_WORTH_LONG, 0);
    }


}
