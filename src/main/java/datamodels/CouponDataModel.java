/*
 * Coupon details shown in the list and detail screens; Serializable so a coupon can travel as an
 * intent extra.
 */
package datamodels;

import java.io.Serializable;

public class CouponDataModel implements Serializable {
    public String coupon_image_location;
    public String coupon_brand;
    public String coupon_content;
    public String coupon_offer_title;
    public String coupon_tnc;
    public int coupon_price;
    public int coupon_selectedFlag;
}
