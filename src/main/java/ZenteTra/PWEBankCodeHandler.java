/*
 * Keeps one bank-code string in the private preferences file bank_code_pref; setBankCodeString
 * overwrites it with a synchronous commit, and getBankCodeString returns it, or null if it was
 * never set.
 */
package ZenteTra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * this class for managing bank codes shared pref
 */

public class PWEBankCodeHandler
{



    private SharedPreferences pref;


    private SharedPreferences.Editor editor;


    private Context _context;


    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "bank_code_pref";

    private final static String BANK_CODES = "bank_codes";


    public PWEBankCodeHandler(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }


    /**
     * Replaces any earlier value; the string is neither parsed nor checked here.
     */
    public void setBankCodeString(String bank_code_json)
    {
        editor.putString(BANK_CODES, bank_code_json);

        editor.commit();
    }


    public String getBankCodeString()
    {
        return pref.getString(BANK_CODES, null);
    }


}
