/*
 * Keeps small pieces of payment session state in a local SQLite database of three tables. One
 * table holds an app-minimize status, one holds a pair of session status strings, and one holds
 * OTP page details for a bank host. Each table is used as a single-row store: the save and update
 * methods clear the table through makeEmpty when isEmpty reports rows, then insert one fresh row,
 * so the getters that read by column position see just that row. The status getters expect a row
 * to be present, so the matching update method must run first. Any change of DATABASE_VERSION, up
 * or down, drops all three tables and recreates them empty.
 */
package SqlliteHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import datamodels.OtpDetailDataModel;

/**
 * class to create SQllite database of the payment sdk
 */

public class PWEDbHelper  extends SQLiteOpenHelper {

    /**
     * The superclass compares this with the version stored on disk; when they differ, onUpgrade or
     * onDowngrade runs and wipes every table.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "PWEDatabase.db";
    public static final String MIN_TABLE_NAME = "minimize_status";
    public static final String TXN_SESSION_TABLE = "txn_session_manager";
    public static final String OTP_HELPER_TABLE = "otp_helper";


    /**
     * constructor of class
     *
     * @param context
     */
    public PWEDbHelper(Context context) {
        // A null cursor factory gives the default cursor type; the database file itself is opened
        // on the first getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * this method is used to to create tables in db called when first time db is created
     *
     * @param db
     */

    @Override
    public void onCreate(SQLiteDatabase db) {

        // min_status is the only column, so it is column 0 for getAppMinimizeStatus.
        String CREATE_MIN_STATUS_TBL_QRY = "CREATE TABLE IF NOT EXISTS " + MIN_TABLE_NAME
                + "(min_status VARCHAR);";

        db.execSQL(CREATE_MIN_STATUS_TBL_QRY);

        // session_status is column 0 and session_cancell_status is column 1, matching the indexes
        // read by getTxnTimeoutStatus and getTxnTimeoutCancellStatus.
        String CREATE_TXN_SESSION_TBL_QRY = "CREATE TABLE IF NOT EXISTS " + TXN_SESSION_TABLE
                + "(session_status VARCHAR,session_cancell_status VARCHAR);";

        db.execSQL(CREATE_TXN_SESSION_TBL_QRY);


        // Column order matters here: getOtpDetails reads these five columns by position 0 to 4 in
        // exactly this order.
        String CREATE_OTP_HELPER_TABLE_QRY = "CREATE TABLE IF NOT EXISTS " + OTP_HELPER_TABLE
                + "(bank_host_name TEXT, otp_input_id TEXT, otp_submit_id TEXT, which_bank_txn TEXT, otp_reg_ex TEXT);";

        db.execSQL(CREATE_OTP_HELPER_TABLE_QRY);

    }

    /**
     * this method will called when version of db is changed
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Tables are dropped rather than migrated, so stored rows are lost; for example, moving
        // from version 3 to 4 leaves all three tables empty after onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + MIN_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TXN_SESSION_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + OTP_HELPER_TABLE);

        onCreate(db);
    }

    /**
     * this function is called when downgrading db version
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades take the same drop-and-recreate path, so any version change ends with empty
        // tables.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * this fuction is used to check table is empty or not
     * <p/>
     * argument string tablename
     */
    public boolean isEmpty(String tableName) {
        // Counts rows by fetching them all; the table name is concatenated into the SQL, so
        // callers in this class pass one of the table-name constants.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + tableName, null);
        int count = res.getCount();
        res.close();

        // Zero rows gives true; one or more gives false.
        if (count > 0)
            return false;
        else
            return true;
    }


    /**
     * Looks up OTP details by bank host and returns null when no row matches. Each matching row is
     * turned into a model that replaces the previous one, so with several matches the last row
     * read is returned; saveOtpDetails keeps at most one row, so normally only one can match.
     */
    public OtpDetailDataModel getOtpDetails(String host_name) {

        SQLiteDatabase db = this.getWritableDatabase();
        OtpDetailDataModel OtpDetailModel = null;

        // host name is bound as an argument so it cannot alter the query
        Cursor result = db.rawQuery("SELECT * FROM  " + OTP_HELPER_TABLE + " where bank_host_name=?", new String[]{String.valueOf(host_name)});

        if (result.getCount() > 0) {
            System.out.println("test otp inside getcount" + host_name);

            if (result.moveToFirst()) {
                do {
                    // Indexes follow the column order of the otp_helper CREATE TABLE in onCreate.
                    String bank_host_name = result.getString(0);
                    String bank_input_id = result.getString(1);
                    String bank_submit_id = result.getString(2);
                    String which_bank_txn = result.getString(3);
                    String otp_reg_exp = result.getString(4);

                    OtpDetailModel = new OtpDetailDataModel(bank_host_name, bank_input_id, bank_submit_id, which_bank_txn, otp_reg_exp);

                } while (result.moveToNext());
            }
            if (result != null && !result.isClosed()) {
                result.close();
            }
        } else {
            result.close();
            OtpDetailModel = null;
        }

        return OtpDetailModel;

    }


    /**
     * Replaces the stored OTP details with the given ones; otpDetails must be non-null because its
     * fields are read. When the table has rows it is cleared and the method calls itself once;
     * that second call finds the table empty and inserts, leaving a single row.
     */
    public void saveOtpDetails(OtpDetailDataModel otpDetails) {

        SQLiteDatabase db = this.getWritableDatabase();

        if (isEmpty(OTP_HELPER_TABLE)) {

            ContentValues contentValues = new ContentValues();

            contentValues.put("bank_host_name", otpDetails.bank_host_name);
            contentValues.put("otp_input_id", otpDetails.input_id);
            contentValues.put("otp_submit_id", otpDetails.submit_id);
            contentValues.put("which_bank_txn", otpDetails.txn_bank_type);
            contentValues.put("otp_reg_ex", otpDetails.otp_reg_exp);

            db.insert(OTP_HELPER_TABLE, null, contentValues);
        } else {

            makeEmpty(OTP_HELPER_TABLE);

            saveOtpDetails(otpDetails);
        }
    }


    /**
     * Returns min_status from the first row; the table must already hold a row, so
     * updateAppMinimizeStatus has to run before this.
     */
    public String getAppMinimizeStatus() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor resCursor = db.rawQuery("select * from " + MIN_TABLE_NAME, null);
        resCursor.moveToFirst();

        String status = resCursor.getString(0).toString();
        resCursor.close();

        return status;
    }


    /**
     * Reads session_status, column 0 of the first row; a row must already exist, written by
     * updateTxnSessionTimerStatus.
     */
    public String getTxnTimeoutStatus() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor resCursor = db.rawQuery("select * from " + TXN_SESSION_TABLE, null);
        resCursor.moveToFirst();

        String status = resCursor.getString(0).toString();
        resCursor.close();

        return status;
    }

    /**
     * Runs the same query as getTxnTimeoutStatus but reads column 1, session_cancell_status.
     */
    public String getTxnTimeoutCancellStatus() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor resCursor = db.rawQuery("select * from " + TXN_SESSION_TABLE, null);
        resCursor.moveToFirst();

        String status = resCursor.getString(1).toString();
        resCursor.close();

        return status;
    }


    /**
     * Deletes every row but keeps the table and its columns; returns true whatever was deleted.
     */
    public boolean makeEmpty(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + tableName);

        return true;
    }


    /**
     * Both branches insert the same single row; the else branch clears existing rows first, so
     * after this call the table holds one row. Returns true without checking the insert result.
     */
    public boolean updateAppMinimizeStatus(String status) {

        if (isEmpty(MIN_TABLE_NAME)) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("min_status", status);

            db.insert(MIN_TABLE_NAME, null, contentValues);
            return true;

        } else {
            makeEmpty(MIN_TABLE_NAME);
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("min_status", status);

            db.insert(MIN_TABLE_NAME, null, contentValues);
            return true;

        }
    }


    /**
     * Writes both status values as one row, clearing the table first when it already has rows, so
     * later reads at columns 0 and 1 see this pair. Returns true in both branches.
     */
    public boolean updateTxnSessionTimerStatus(String status, String cancel_status) {

        if (isEmpty(TXN_SESSION_TABLE)) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("session_status", status);
            contentValues.put("session_cancell_status", cancel_status);
            db.insert(TXN_SESSION_TABLE, null, contentValues);

            return  true;

        } else{

            makeEmpty(TXN_SESSION_TABLE);
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("session_status", status);
            contentValues.put("session_cancell_status", cancel_status);

            db.insert(TXN_SESSION_TABLE, null, contentValues);
            return  true;
        }
    }
}
