/*
 * Shows a list of cancellation reasons, each row a reason text with a radio button, and hands
 * every tap to a CancelReasonListener. The adapter only reflects each model's selected_flag when a
 * row is bound. It never changes that flag itself, so a new selection appears only after the owner
 * updates the models and asks for a rebind. The listener must be set through
 * setCancelReasonListener before the user taps a row, since each click handler calls it directly.
 */
package adapters;

import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import datamodels.CancellationReasonModel;

import java.util.List;

import listeners.CancelReasonListener;

public class CancellationReasonAdapter extends RecyclerView.Adapter<CancellationReasonAdapter.CancellViewHolder> {

    /**
     * Holds the caller's list reference, so changes the caller makes to that list show here after
     * a notify call.
     */
    private List<CancellationReasonModel> CRList;
    public Context context;
    public AppCompatActivity activity;
    private CancelReasonListener c_r_Listener;

    public void setCancelReasonListener(CancelReasonListener listener) {
        c_r_Listener = listener;
    }


    /**
     * Caches the row root, the reason text and the radio button, looked up once per inflated
     * item_cancellation_reason view.
     */
    public class CancellViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_reason;
        private RadioButton rb_select_reason;
        private LinearLayout linearRootHolder;

        CancellViewHolder(View itemView) {
            super(itemView);
            linearRootHolder = itemView.findViewById(R.id.linear_root_c_reason);
            tv_reason = itemView.findViewById(R.id.txt_cn_reason);
            rb_select_reason = itemView.findViewById(R.id.rb_cn_reason);
        }
    }

    public CancellationReasonAdapter(List<CancellationReasonModel> crList, Context context, AppCompatActivity activity) {
        this.CRList = crList;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CancellViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cancellation_reason, viewGroup, false);
        return new CancellViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CancellViewHolder crViewHolder, final int position) {

        crViewHolder.tv_reason.setText(CRList.get(position).getReason());
        // The radio state is set on every bind, both ways, because a recycled row keeps the
        // checked state of the reason it showed before.
        if (CRList.get(position).isSelected_flag()) {
            crViewHolder.rb_select_reason.setChecked(true);
        } else {
            crViewHolder.rb_select_reason.setChecked(false);
        }

        // Tapping the row or the radio gives the same call: the model at the position captured at
        // bind time, true, and that position.
        crViewHolder.linearRootHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CRList.get(position).isSelected_flag()) {
                    c_r_Listener.selectReason(CRList.get(position), true, position);
                } else {
                    c_r_Listener.selectReason(CRList.get(position), true, position);
                }
            }
        });

        crViewHolder.rb_select_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CRList.get(position).isSelected_flag()) {
                    c_r_Listener.selectReason(CRList.get(position), true, position);
                } else {
                    c_r_Listener.selectReason(CRList.get(position), true, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return CRList.size();
    }

}
