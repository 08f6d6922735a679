/*
 * Reports a coupon being selected or deselected, together with its list position.
 */
package listeners;

import datamodels.CouponDataModel;

public interface selectedCouponListener {
    void selectedCouponPrice(CouponDataModel coupon, boolean isSelected, int position);
}
