/*
 * Feeds a spinner from a list of strings, building its views in code rather than from layouts. The
 * closed spinner shows the hint text in place of entry 0. The open drop-down lists every entry,
 * entry 0 included, as centered black text on white.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private ArrayList<String> list;
    private  final Context activity;
    private  String hint;

    public CustomSpinnerAdapter(Context context, ArrayList<String> list, String hint) {
        this.list = list;
        this.activity = context;
        this.hint = hint;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {


        // convertView is ignored, so each call builds a new row; padding values are in pixels and
        // text size in sp.
        LinearLayout linear_view = new LinearLayout(activity);
        linear_view.setPadding(12,12,12,12);
        linear_view.setGravity(Gravity.CENTER);

        TextView txt = new TextView(activity);
        linear_view.setBackgroundColor(Color.parseColor("#ffffff"));
        txt.setPadding(4, 4, 4, 4);
        txt.setTextSize(14);
        txt.setText(list.get(position));
        txt.setGravity(Gravity.CENTER);
        txt.setTextColor(Color.parseColor("#000000"));

        linear_view.addView(txt);

        return linear_view;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView txt = new TextView(activity);
        txt.setGravity(Gravity.CENTER);
        txt.setPadding(9,9,9,9);
        txt.setTextSize(14);
        // the first entry acts as the hint shown in the closed spinner
        if(position == 0) {
            // At position 0 the text stays empty, so the grey hint shows; any other position shows
            // its entry in black.
            txt.setHint(hint);
        } else {
            txt.setText(list.get(position));
        }

        txt.setHintTextColor(Color.parseColor("#808080"));
        txt.setTextColor(Color.parseColor("#000000"));
        return txt;
    }
}
