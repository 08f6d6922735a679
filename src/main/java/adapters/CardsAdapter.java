/*
 * Lists saved payment cards, each row showing the card text, a brand icon, a CVV box, a no-CVV
 * checkbox and a remove button. Every user action is reported to a CvvListener. CVV typing and the
 * checkbox send the card, the CVV text, the position and a flag saying whether a CVV is supplied,
 * and the remove button calls deleteCard. The adapter keeps no CVV itself; after the owner drops a
 * card it hands the new list to removeCard, which rebinds every row. setSelectedCvvListener must
 * run before the user types or taps, as each handler calls the listener directly.
 */
package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellalix.payment.kit.R;

import datamodels.CardDataModel;

import java.util.ArrayList;
import java.util.List;

import listeners.CvvListener;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardsViewHolder> {

    /**
     * Replaced wholesale by removeCard, so positions captured in earlier binds refer to the old
     * list until the rows are bound again.
     */
    private List<CardDataModel> cardDataList;
    public Context context;
    public AppCompatActivity activity;
    /**
     * Loaded once in the constructor from R.drawable.selected_icon, so the context must be usable
     * at construction.
     */
    public Drawable isSelectedDrawable;
    private CvvListener selectedCvvListener;

    public void setSelectedCvvListener(CvvListener selectedcvvListener){
        selectedCvvListener = selectedcvvListener;
    }

    /**
     * Holds views found once per inflated item_saved_card layout, plus the TextWatcher now
     * attached to the CVV box so a rebind can detach it.
     */
    public class CardsViewHolder extends RecyclerView.ViewHolder {
        transient ImageButton cBtnRemove;
        private CardView cv;
        private EditText edit_cvv;
        private CheckBox check_is_cvv;
        private TextView textview_card;
        private ImageView image_card_type;
        /**
         * Null until the row is first bound.
         */
        private TextWatcher cvvWatcher;

        CardsViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cardviewCard);
            textview_card = itemView.findViewById(R.id.text_saved_card_no);
            check_is_cvv = itemView.findViewById(R.id.check_dont_have_cvv);
            edit_cvv = itemView.findViewById(R.id.edit_cvv_number);
            cBtnRemove = itemView.findViewById(R.id.ib_remove_card);
            image_card_type = itemView.findViewById(R.id.img_card_type);
        }
    }

    private int is_filter_flag = 0;
    public CardsAdapter(List<CardDataModel> cardDataList, Context context, AppCompatActivity activity) {
        this.cardDataList = cardDataList;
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
    public CardsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only for layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_saved_card, viewGroup, false);
        return new CardsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CardsViewHolder cardViewHolder, final int position) {
        cardViewHolder.textview_card.setText(cardDataList.get(position).card_str);
        // Each keystroke reports the whole current CVV text, not the change, together with true,
        // meaning a CVV is being supplied.
        // A rebound row drops the watcher of the card it held before.
        cardViewHolder.edit_cvv.removeTextChangedListener(cardViewHolder.cvvWatcher);
        cardViewHolder.cvvWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The position is the one captured at bind time, so the watcher keeps reporting
                // against that index until the row is bound again.
                selectedCvvListener.selectedCardDetails(cardDataList.get(position), s.toString(), position, true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        cardViewHolder.edit_cvv.addTextChangedListener(cardViewHolder.cvvWatcher);
        // setOnCheckedChangeListener replaces any listener from an earlier bind, so only one fires
        // per change.
        cardViewHolder.check_is_cvv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticked reports an empty CVV with false, meaning no CVV will be given, and hides
                // the box. Unticked runs setText(""), which fires the watcher above with the empty
                // text and true, and then shows the box again. So unticking after typing 123
                // yields a callback carrying "" and true.
                if (cardViewHolder.check_is_cvv.isChecked()) {
                    selectedCvvListener.selectedCardDetails(cardDataList.get(position), "", position, false);
                    cardViewHolder.edit_cvv.setVisibility(View.GONE);
                } else {
                    cardViewHolder.edit_cvv.setText("");
                    cardViewHolder.edit_cvv.setVisibility(View.VISIBLE);
                }
            }
        });

        // Deletion is left to the listener, which gets the card and its bind-time position; the
        // list here shrinks only when removeCard is called.
        cardViewHolder.cBtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCvvListener.deleteCard(cardDataList.get(position),position);

            }
        });


        // Picks the brand icon by an exact, case-sensitive match on card_type, and a value
        // matching none of these starts no Glide load for the row. Each load shows
        // R.drawable.placeholder until the image is ready and skips Glide's crossfade through
        // dontAnimate.
        if (cardDataList.get(position).card_type.equals("mastercard")) {
            Glide.with(context)
                    .load(R.drawable.icon_mastercard_large)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("rupay")) {
            Glide.with(context)
                    .load(R.drawable.rupay_icon)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("elo")) {
            Glide.with(context)
                    .load(R.drawable.elo_icon)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("visaelectron")) {
            Glide.with(context)
                    .load(R.drawable.visa_electron)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("maestro")) {
            Glide.with(context)
                    .load(R.drawable.maestro_icon)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("forbrugsforeningen")) {
            Glide.with(context)
                    .load(R.drawable.elo_icon)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("dankort")) {
            Glide.with(context)
                    .load(R.drawable.dankort_icon)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("visa")) {
            Glide.with(context)
                    .load(R.drawable.icon_visa_large)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("amex")) {
            Glide.with(context)
                    .load(R.drawable.amex_icon)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("dinersclub")) {
            Glide.with(context)
                    .load(R.drawable.diners_club_icon)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("discover")) {
            Glide.with(context)
                    .load(R.drawable.discover_icon)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("unionpay")) {
            Glide.with(context)
                    .load(R.drawable.union_pay_icon)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("jcb")) {
            Glide.with(context)
                    .load(R.drawable.jcb_icon)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder)
                    .into(cardViewHolder.image_card_type);
        }


        cardViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Copies the given cards into a fresh ArrayList, so later edits to the argument do not reach
     * the adapter. notifyDataSetChanged then rebinds every visible row with new positions and
     * fresh listeners. An empty list leaves the adapter showing no rows.
     */
    public void removeCard(ArrayList<CardDataModel> newcardList) {
        cardDataList = new ArrayList<>();
        cardDataList.addAll(newcardList);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Reads the current list, so it follows the replacement done by removeCard.
        return cardDataList.size();
    }

}
