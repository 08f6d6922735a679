/*
 * Shows coupons, each with brand, offer title, price, image and a select marker, and lets the user
 * pick coupons up to a worth limit. A tap on a card reads the allowed and already selected worth
 * from MerchentPaymentInfoHandler. It then either marks the coupon and reports it to
 * selectedCouponListener with true, refuses with a toast, or unmarks it and reports false. The eye
 * image opens PWECouponsDetailActivity with the coupon. The selection lives in each model's
 * coupon_selectedFlag, so it survives scrolling and rebinds.
 */
package adapters;

import ZenteTra.MerchentPaymentInfoHandler;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mellalix.payment.kit.PWECouponsDetailActivity;
import com.mellalix.payment.kit.R;

import datamodels.CouponDataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import listeners.selectedCouponListener;

public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.CouponViewHolder> {

    private List<CouponDataModel> CouponDataList;
    public Context context;
    public AppCompatActivity activity;
    public Drawable isSelectedDrawable;
    private  selectedCouponListener selectedCouponListener;
    private Dialog dialogCouponsDetail;
    /**
     * Public working values overwritten on each card tap; afterwards they hold that tap's limit,
     * prior total, coupon price and sum.
     */
    public  long allowedCouponWorth, selectedCouponWorth;
    public long current_coupon_cost, new_selected_worth;
    public static int selected_position;

    public void setSelectedCouponListener(selectedCouponListener selectedCouponListener) { this.selectedCouponListener = selectedCouponListener;}

    /**
     * Holds views found once per inflated custom_coupon row.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder {
        private CardView cv;
        private Button buttonSelect,buttonView;
        private ImageView image_coupon, image_view_coupon;
        private TextView textview_coupons_brand, textview_coupons_title, textview_coupons_price;

        CouponViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cardviewCoupons);
            textview_coupons_brand = itemView.findViewById(R.id.text_coupons_brand_name);
            textview_coupons_title = itemView.findViewById(R.id.text_coupons_offer_title);
            textview_coupons_price = itemView.findViewById(R.id.text_coupon_price);
            image_coupon = itemView.findViewById(R.id.img_coupon);
            image_view_coupon = itemView.findViewById(R.id.image_view_view_coupon);
            buttonSelect = itemView.findViewById(R.id.button_select_coupon);
        }
    }

    private int is_filter_flag = 0;
    public CouponsAdapter(List<CouponDataModel> CouponDataList, Context context, AppCompatActivity activity) {
        this.CouponDataList = CouponDataList;
        this.context = context;
        this.activity = activity;
        is_filter_flag = 0;
        isSelectedDrawable = ContextCompat.getDrawable(context, R.drawable.selected_icon);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_coupon, viewGroup, false);
        return new CouponViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CouponViewHolder couponViewHolder, final int position) {

        couponViewHolder.textview_coupons_brand.setText(CouponDataList.get(position).coupon_brand);
        couponViewHolder.textview_coupons_title.setText(CouponDataList.get(position).coupon_offer_title);
        // The int price is turned into text and shown after a leading space.
        String price = Integer.toString(CouponDataList.get(position).coupon_price);
        couponViewHolder.textview_coupons_price.setText(" " + price);

        // 1 means selected. The marker is cleared in the else branch because a recycled row may
        // still show the drawable of a coupon bound earlier.
        if (CouponDataList.get(position).coupon_selectedFlag == 1) {

            couponViewHolder.buttonSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, isSelectedDrawable, null);

        } else {

            couponViewHolder.buttonSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        couponViewHolder.image_view_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The coupon is read when tapped and travels as a Serializable extra under the key
                // "selectedCoupon"; activity, not context, starts the screen.
                CouponDataModel coupon = CouponDataList.get(position);
                Intent intentCouponDetail = new Intent(context, PWECouponsDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("selectedCoupon", coupon);
                intentCouponDetail.putExtras(mBundle);
                activity.startActivity(intentCouponDetail);
            }
        });

        // Glide loads from the stored location string and shows the placeholder until the image
        // arrives.
        String coupon_image_url = CouponDataList.get(position).coupon_image_location;
        Glide.with(context)
                .load(coupon_image_url)
                .dontAnimate()
                .placeholder(R.drawable.placeholder)
                .into(couponViewHolder.image_coupon);

        couponViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both worth figures are read from MerchentPaymentInfoHandler on every tap. This
                // adapter never writes them back, so the limit reflects whatever total that store
                // holds at tap time.
                MerchentPaymentInfoHandler merchat_info_handler = new MerchentPaymentInfoHandler(context);
                allowedCouponWorth = merchat_info_handler.getCouponAllowedWorthLong();
                selectedCouponWorth = merchat_info_handler.getCouponSelectedWorthLong();
                current_coupon_cost = CouponDataList.get(position).coupon_price;
                // Example: with 500 allowed and 300 already selected, a coupon of 150 gives 450,
                // within the limit, so it is selected. One of 250 gives 550 and is refused with
                // the toast.
                new_selected_worth = selectedCouponWorth + current_coupon_cost;

                if (CouponDataList.get(position).coupon_selectedFlag == 0) {

                    if (new_selected_worth <= allowedCouponWorth) {
                        CouponDataList.get(position).coupon_selectedFlag = 1;
                        couponViewHolder.buttonSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, isSelectedDrawable, null);
                        selectedCouponListener.selectedCouponPrice(CouponDataList.get(position), true, position);

                    } else{
                        Toast.makeText(context, "Sorry ! you can not select more coupons", Toast.LENGTH_LONG).show();
                    }
                } else {
                    CouponDataList.get(position).coupon_selectedFlag = 0;
                    couponViewHolder.buttonSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    selectedCouponListener.selectedCouponPrice(CouponDataList.get(position), false, position);
                }
            }
        });
    }

    /**
     * Maps 1 to 12 to short upper-case month names, with 9 giving the four-letter SEPT. Any other
     * number comes back as its decimal text, so 13 gives "13".
     */
    private String getMonthName(int monthOfYear) {

        switch (monthOfYear) {
            case 1:
                return "JAN";
            case 2:
                return "FEB";
            case 3:
                return "MAR";
            case 4:
                return "APR";
            case 5:
                return "MAY";
            case 6:
                return "JUN";
            case 7:
                return "JUL";
            case 8:
                return "AUG";
            case 9:
                return "SEPT";
            case 10:
                return "OCT";
            case 11:
                return "NOV";
            case 12:
                return "DEC";
            default:
                return "" + monthOfYear;

        }

    }

    /**
     * Parses a yyyy-MM-dd string and rewrites it as d MMM yyyy with English month names. If
     * parsing fails, the stack trace is printed and null is returned, since format2 stays unset.
     */
    private String getDate(String ad_created_date) {

        Date date;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String format2 = null;
        try {
            date = format.parse(ad_created_date);

            format2 = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return format2;


    }


    @Override
    public int getItemCount() {
        return CouponDataList.size();
    }

    /**
     * Replaces the shown coupons with a copy of the given list and rebinds every row. Selected
     * flags travel with the model objects, so a coupon stays marked if the same object is in the
     * new list.
     */
    public void setFilter(ArrayList<CouponDataModel> newCouponsList) {
        CouponDataList = new ArrayList<>();
        CouponDataList.addAll(newCouponsList);
        notifyDataSetChanged();
    }
}
