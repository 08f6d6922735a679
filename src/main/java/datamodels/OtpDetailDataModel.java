/*
 * Holds a bank's host name, the ids of its OTP input and submit elements, a bank type and an OTP
 * regular expression.
 */
package datamodels;

public class OtpDetailDataModel {
    public String bank_host_name;
    public String input_id;
    public String submit_id;
    public String txn_bank_type;
    public String otp_reg_exp;

    /**
     * Arguments are stored exactly as given, without checks.
     */
    public OtpDetailDataModel(String bank_host_name, String input_id, String submit_id, String txn_bank_type, String otp_reg_exp) {
        this.bank_host_name = bank_host_name;
        this.input_id = input_id;
        this.submit_id = submit_id;
        this.txn_bank_type = txn_bank_type;
        this.otp_reg_exp = otp_reg_exp;
    }
}
