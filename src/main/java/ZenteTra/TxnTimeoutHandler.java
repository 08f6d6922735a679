/*
 * Holds transaction session timer state in the private preferences file txn_timeout_pref:
 * remaining minutes and seconds as ints, and minimize and expiry flags as booleans. Every setter
 * commits its single key at once. Getters fall back to 0 or false when a key was never written, so
 * a fresh install reads as zero time left, not minimized and not expired.
 */
package ZenteTra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * this is class get set details of transaction session timer
 */



public class TxnTimeoutHandler {


    private SharedPreferences pref;


    private SharedPreferences.Editor editor;


    private Context _context;


    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "txn_timeout_pref";

    private static final String IS_MINIMIZE = "is_app_minimize";
    private static final String IS_TXN_SESSION_EXPIRE = "is_txn_session_expire";
    private static final String REM_MINUTES = "session_remaining_minutes";
    /**
     * Seconds are kept apart from minutes, and nothing here carries seconds over into minutes; for
     * example, 90 stays 90.
     */
    private static final String REM_SECONDS = "session_remaining_status";


    public TxnTimeoutHandler(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }



    public void setRemMinutes(int minutes){
        editor.putInt(REM_MINUTES, minutes);
        editor.commit();
    }

    public int getRemMinutes(){
        return pref.getInt(REM_MINUTES, 0);
    }


    public void setRemSeconds(int seconds){
        editor.putInt(REM_SECONDS, seconds);
        editor.commit();
    }

    public int getRemSeconds(){
        return pref.getInt(REM_SECONDS, 0);
    }

    public void setIsMinimize(boolean minimize){
        editor.putBoolean(IS_MINIMIZE, minimize);
        editor.commit();
    }

    public void setIsTxnSessionExpire(boolean expire){
        editor.putBoolean(IS_TXN_SESSION_EXPIRE, expire);
        editor.commit();
    }

    public boolean IsMinimize(){
        return pref.getBoolean(IS_MINIMIZE, false);
    }

    public boolean IsTxnSessionExpire(){
        return pref.getBoolean(IS_TXN_SESSION_EXPIRE, false);
    }


}
