/*
 * Robolectric tests that drive the kit's list adapters and coupon detail screen the way a user
 * would. Each test builds a real option screen as host, mounts the adapter in a RecyclerView laid
 * out at a fixed size so its rows bind, then taps or types into the bound rows and records every
 * listener call as a string in calls, compared in order afterwards. Coupon tests preset merchant
 * data through MerchentPaymentInfoHandler, which the screens read back.
 */
package com.mellalix.payment.kit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.TxnTimeoutHandler;
import adapters.CancellationReasonAdapter;
import adapters.CardsAdapter;
import adapters.CouponsAdapter;
import adapters.CustomSpinnerAdapter;
import datamodels.CancellationReasonModel;
import datamodels.CardDataModel;
import datamodels.CouponDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponsAndAdaptersTest {
    /**
     * JUnit creates a fresh test instance for each test method, so this list starts empty every
     * time.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDownGlide() {
        // Clears Glide's shared instance so image loads started by one test cannot reach the next.
        Glide.tearDown();
    }

    /**
     * Derives each text from the brand, so "Brand" yields "Brand offer", "Brand content" and
     * "Brand terms", letting each field be checked on its own.
     */
    private static CouponDataModel coupon(String brand, int price) {
        CouponDataModel coupon = new CouponDataModel();
        coupon.coupon_brand = brand;
        coupon.coupon_offer_title = brand + " offer";
        coupon.coupon_content = brand + " content";
        coupon.coupon_tnc = brand + " terms";
        coupon.coupon_price = price;
        return coupon;
    }

    // An option screen holding the list, as the kit's option screens do.
    private static RecyclerView showList(AppCompatActivity host, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        // RecyclerView creates and binds view holders only during layout; without this measure and
        // layout, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Works only for positions bound by the last layout; an unbound position throws
        // NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void couponDetailShowsTheCouponAndTimesOut() {
        // Set before the screen starts so its action bar can show the name, which is asserted
        // below.
        new MerchentPaymentInfoHandler(RuntimeEnvironment.getApplication()).setMerchantName("Shop One");
        // A checkout is started first because the timeout result is expected on it, as read at the
        // end of the test.
        PWECheckoutActivity checkout = PWECheckoutActivityTest.startCheckout("KEY1", "test");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PWECouponsDetailActivity.class)
                .putExtra("selectedCoupon", coupon("Brand", 100));
        ActivityController<PWECouponsDetailActivity> controller = Robolectric.buildActivity(PWECouponsDetailActivity.class, intent).setup();
        PWECouponsDetailActivity detail = controller.get();
        assertEquals("Brand", ((TextView) detail.findViewById(R.id.text_coupon_brandname)).getText().toString());
        assertEquals("Brand offer", ((TextView) detail.findViewById(R.id.text_coup_offer_titile)).getText().toString());
        assertEquals("Brand content", ((TextView) detail.findViewById(R.id.text_coup_offer_description)).getText().toString());
        assertEquals("Brand terms", ((TextView) detail.findViewById(R.id.text_coupon_tnc)).getText().toString());
        assertEquals("Shop One", detail.getSupportActionBar().getTitle().toString());
        // The session has not expired yet, so showing the coupon starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Marking the session expired takes effect at the next resume, hence the pause and resume
        // that follow.
        new TxnTimeoutHandler(detail).setIsTxnSessionExpire(true);
        controller.pause().resume();
        assertEquals(TransactionTimeOutExpire.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Leaving the timeout screen with back finishes the detail screen and sets the checkout's
        // result.
        Robolectric.buildActivity(TransactionTimeOutExpire.class).setup().get().onBackPressed();
        assertTrue(detail.isFinishing());
        assertEquals("txn_session_timeout", shadowOf(checkout).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void couponsSelectWithinTheAllowedWorth() {
        MerchentPaymentInfoHandler info = new MerchentPaymentInfoHandler(RuntimeEnvironment.getApplication());
        // With 500 allowed and 300 already used, 200 is left: coupon A at 200 fits, coupon B at
        // 250 does not.
        info.setCouponAllowedWorthLong(500);
        info.setCouponSelectedWorthLong(300);
        AppCompatActivity host = Robolectric.buildActivity(PWEPaymentOptionActivity.class).setup().get();
        List<CouponDataModel> coupons = Arrays.asList(coupon("A", 200), coupon("B", 250));
        CouponsAdapter adapter = new CouponsAdapter(coupons, host, host);
        // Each call is recorded as brand, selected flag and position, so selecting A at row 0
        // gives "Atrue0".
        adapter.setSelectedCouponListener((coupon, selected, position) -> calls.add(coupon.coupon_brand + selected + position));
        RecyclerView list = showList(host, adapter);

        row(list, 0).findViewById(R.id.cardviewCoupons).performClick();
        row(list, 1).findViewById(R.id.cardviewCoupons).performClick();
        // The refused pick shows this toast, leaves B's flag at 0 and makes no listener call.
        assertEquals("Sorry ! you can not select more coupons", ShadowToast.getTextOfLatestToast());
        assertEquals(0, coupons.get(1).coupon_selectedFlag);
        // A second tap on A deselects it, which is reported as "Afalse0".
        row(list, 0).findViewById(R.id.cardviewCoupons).performClick();
        assertEquals(Arrays.asList("Atrue0", "Afalse0"), calls);

        // The view icon opens the detail screen with the coupon as the "selectedCoupon" extra.
        row(list, 1).findViewById(R.id.image_view_view_coupon).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(PWECouponsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("B", ((CouponDataModel) detail.getSerializableExtra("selectedCoupon")).coupon_brand);
    }

    private static CardDataModel card(String number, String type) {
        CardDataModel card = new CardDataModel();
        card.card_str = number;
        card.card_type = type;
        return card;
    }

    @Test
    public void savedCardsReportCvvAndRemoval() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(SavedCardActivity.class).setup().get();
        CardsAdapter adapter = new CardsAdapter(Arrays.asList(card("4111 XXXX 1111", "visa")), host, host);
        adapter.setSelectedCvvListener(new listeners.CvvListener() {
            public void selectedCardDetails(CardDataModel card, String cvv, int position, boolean isCvv) {
                calls.add("cvv:" + cvv + ":" + position + ":" + isCvv);
            }

            public void deleteCard(CardDataModel card, int position) {
                calls.add("delete:" + card.card_str + ":" + position);
            }
        });
        View row = row(showList(host, adapter), 0);
        EditText cvv = row.findViewById(R.id.edit_cvv_number);
        // Typing reports the text with isCvv true; checking the no-CVV box then hides the field
        // and reports an empty CVV with isCvv false.
        cvv.setText("123");
        ((CheckBox) row.findViewById(R.id.check_dont_have_cvv)).setChecked(true);
        assertEquals(View.GONE, cvv.getVisibility());
        // The remove button reports the card string and its position to the listener.
        row.findViewById(R.id.ib_remove_card).performClick();
        assertEquals(Arrays.asList("cvv:123:0:true", "cvv::0:false", "delete:4111 XXXX 1111:0"), calls);

        ImageView icon = row.findViewById(R.id.img_card_type);
        // Glide loads the card-type icon asynchronously, so this polls up to 100 times at 50 ms,
        // about 5 s, idling the main looper each time until the icon's centre pixel turns
        // visaBlue.
        int visaBlue = Color.rgb(20, 52, 203), centre = 0;
        for (int i = 0; i < 100 && centre != visaBlue; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        assertEquals(visaBlue, centre);
    }

    @Test
    public void cvvOfARowAfterRemovalReportsOnlyItsCard() {
        AppCompatActivity host = Robolectric.buildActivity(SavedCardActivity.class).setup().get();
        // Five cards, so rows remain after the first one is removed.
        ArrayList<CardDataModel> cards = new ArrayList<>(Arrays.asList(card("4111", "visa"), card("4012", "visa"),
                card("5555", "mastercard"), card("4917", "visa"), card("3782", "amex")));
        CardsAdapter adapter = new CardsAdapter(cards, host, host);
        adapter.setSelectedCvvListener(new listeners.CvvListener() {
            public void selectedCardDetails(CardDataModel card, String cvv, int position, boolean isCvv) {
                calls.add(card.card_str + ":" + cvv + ":" + position);
            }

            public void deleteCard(CardDataModel card, int position) {
                // The listener owns removal: it drops the card from the shared list and hands the
                // list back through removeCard.
                cards.remove(position);
                adapter.removeCard(cards);
            }
        });
        RecyclerView list = showList(host, adapter);
        row(list, 0).findViewById(R.id.ib_remove_card).performClick();
        // Lets the RecyclerView apply the removal and rebind, so row 0 now shows card 4012.
        shadowOf(getMainLooper()).idle();
        ((EditText) row(list, 0).findViewById(R.id.edit_cvv_number)).setText("7");
        // Exactly one call, for the card now at position 0, shows that text typed into a rebound
        // row is reported only for the card it now shows.
        assertEquals(Arrays.asList("4012:7:0"), calls);
    }

    @Test
    public void cancellationReasonTapsReachTheListener() {
        AppCompatActivity host = Robolectric.buildActivity(PWEPaymentOptionActivity.class).setup().get();
        CancellationReasonAdapter adapter = new CancellationReasonAdapter(Arrays.asList(
                new CancellationReasonModel("Too slow", false), new CancellationReasonModel("Changed mind", true)), host, host);
        adapter.setCancelReasonListener((reason, selected, position) -> calls.add(reason.getReason() + selected + position));
        RecyclerView list = showList(host, adapter);
        // "Changed mind" was built selected, so its radio button starts out checked.
        assertTrue(((android.widget.RadioButton) row(list, 1).findViewById(R.id.rb_cn_reason)).isChecked());
        // Tapping the whole row and tapping the radio button both report the reason as selected,
        // with its position.
        row(list, 0).performClick();
        row(list, 1).findViewById(R.id.rb_cn_reason).performClick();
        assertEquals(Arrays.asList("Too slowtrue0", "Changed mindtrue1"), calls);
    }

    @Test
    public void spinnerShowsTheHintAtZero() {
        AppCompatActivity host = Robolectric.buildActivity(PWENetBankingActivity.class).setup().get();
        Spinner spinner = new Spinner(host);
        // Position 0 is an empty entry that the adapter shows as the hint "Select bank" with empty
        // text, while other positions show their own text.
        spinner.setAdapter(new CustomSpinnerAdapter(host, new ArrayList<>(Arrays.asList("", "HDFC", "ICICI")), "Select bank"));
        host.setContentView(spinner);
        // After setContentView the spinner's parent is the content frame, which is passed here as
        // the row's parent.
        TextView closed = (TextView) spinner.getAdapter().getView(0, null, (ViewGroup) spinner.getParent());
        assertEquals("Select bank", closed.getHint().toString());
        assertEquals("", closed.getText().toString());
        assertEquals("HDFC", ((TextView) spinner.getAdapter().getView(1, null, spinner)).getText().toString());
    }
}
