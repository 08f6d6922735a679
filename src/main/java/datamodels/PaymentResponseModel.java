/*
 * Carries one payment result as 40 text fields, all filled at once by the single constructor.
 * Amounts, percentages, status and error values stay unparsed strings. No getters or setters are
 * declared, so no field can change after construction.
 */
package datamodels;

public class PaymentResponseModel
{


    /**
     * Field names keep their mixed casing and underscores, so any mapping by name has to use them
     * exactly as written.
     */
    private String name_on_card;
    private String deduction_percentage;
    private String net_amount_debit;
    private String txnid;
    private String issuing_bank;
    private String cardCategory;
    private String unmappedstatus;
    private String PG_TYPE;
    private String addedon;
    private String card_type;
    private String error;
    private String cash_back_percentage;
    private String amount;
    private String furl;
    private String productinfo;
    private String email;
    private String status;
    private String bank_ref_num;
    private String hash;
    private String firstname;
    private String surl;
    private String error_Message;
    private String phone;
    private String easepayid;
    private String cardnum;
    private String key;
    private String bankcode;
    private String merchant_logo;
    private String udf10;
    private String payment_source;
    private String udf1;
    private String udf3;
    private String udf4;
    private String udf2;
    private String udf5;
    private String mode;
    private String udf7;
    private String udf6;
    private String udf9;
    private String udf8;

    /**
     * Arguments bind by position and every one is a String, so a swapped pair still compiles. Near
     * the end the parameter order differs from the field order: udf3 comes before udf2, and udf4
     * is the very last parameter.
     */
    public PaymentResponseModel(
            String name_on_card,
            String deduction_percentage,
            String net_amount_debit,
            String txnid,
            String issuing_bank,
            String cardCategory,
            String unmappedstatus,
            String PG_TYPE,
            String addedon,
            String card_type,
            String error,
            String cash_back_percentage,
            String amount,
            String furl,
            String productinfo,
            String email,
            String status,
            String bank_ref_num,
            String hash,
            String firstname,
            String surl,
            String error_Message,
            String phone,
            String easepayid,
            String cardnum,
            String key,
            String bankcode,
            String merchant_logo,
            String udf10,
            String payment_source,
            String udf1,
            String udf3,
            String udf2,
            String udf5,
            String mode,
            String udf7,
            String udf6,
            String udf9,
            String udf8,
            String udf4   ) {

        // Each line copies one parameter into the field of the same name; nothing is checked,
        // trimmed or defaulted, so null arguments stay null.
        this.name_on_card = name_on_card;
        this.deduction_percentage = deduction_percentage;
        this.net_amount_debit = net_amount_debit;
        this.txnid = txnid;
        this.issuing_bank = issuing_bank;
        this.cardCategory = cardCategory;
        this.unmappedstatus = unmappedstatus;
        this.PG_TYPE = PG_TYPE;
        this.addedon = addedon;
        this.card_type = card_type;
        this.error=error;
        this.cash_back_percentage = cash_back_percentage;
        this.amount = amount;
        this.furl = furl;
        this.productinfo = productinfo;
        this.email = email;
        this.status = status;
        this.bank_ref_num = bank_ref_num;
        this.hash = hash;
        this.firstname=firstname;
        this.surl = surl;
        this.error_Message = error_Message;
        this.phone = phone;
        this.easepayid = easepayid;
        this.cardnum = cardnum;
        this.key = key;
        this.bankcode = bankcode;
        this.merchant_logo = merchant_logo;
        this.udf10 = udf10;
        this.payment_source = payment_source;
        this.udf1 = udf1;
        this.udf3 = udf3;
        // udf2 is assigned after udf3 to follow the parameter list, not the field declarations;
        // the order of these plain assignments has no effect on the result.
        this.udf2 = udf2;
        this.udf5 = udf5;
        this.mode = mode;
        this.udf7 = udf7;
        this.udf6 = udf6;
        this.udf9 = udf9;
        this.udf8 = udf8;
        // udf4 is assigned last because it is the last constructor parameter, even though its
        // field is declared between udf3 and udf2.
        this.udf4=udf4;

    }


}
