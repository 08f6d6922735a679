/*
 * Saves the screen width and height as ints in the private preferences file app_dimension_pref so
 * other code can read them later; each setter commits right away, and each getter returns 0 if its
 * value was never stored.
 */
package ZenteTra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *this class for storing Screen dimension in shared pref
 *
 */


public class screenDimensionHandler
{


    private Context _context;


    private int PRIVATE_MODE = Context.MODE_PRIVATE;


    private SharedPreferences pref;


    private SharedPreferences.Editor editor;


    private static final String PREF_NAME = "app_dimension_pref";


    private static final String SC_WIDTH = "screen_width";
    private static final String SC_HEIGHT = "screen_height";


    /**
     * The preferences and one editor are fetched once here, and every setter commits through that
     * same editor.
     */
    public screenDimensionHandler(Context context)
    {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }


    public void setScWidth(int width){
        editor.putInt(SC_WIDTH, width);
        editor.commit();
    }


    public int getScWidth(){
        return pref.getInt(SC_WIDTH, 0);
    }


    public void setScHeight(int height){
        editor.putInt(SC_HEIGHT, height);
        editor.commit();
    }


    public int getScHeight(){
        return pref.getInt(SC_HEIGHT, 0);
    }


}
