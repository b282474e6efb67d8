/*
 * Shows a list of CalendarDate items in a RecyclerView, one design_calendar row per item.
 * onCreateViewHolder inflates a row and wraps it in MyViewHolder, which looks up the five
 * TextViews once. onBindViewHolder then copies the five strings of the item at that position into
 * them, and holders are reused as rows scroll. The constructor keeps the list by reference, so
 * getItemCount and binding follow its current contents. Taps reach the onMyOwnClickListener field
 * by adapter position.
 */
package taj.zub.ramzan2020.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import taj.zub.ramzan2020.R;
import taj.zub.ramzan2020.model.CalendarDate;

public class MonthlyAdapter extends RecyclerView.Adapter<MonthlyAdapter.MyViewHolder> {

    /**
     * Read only when a holder is created, so setting it later leaves rows that already exist
     * without taps until they are recreated.
     */
    OnMyOwnClickListener onMyOwnClickListener;
    private final ArrayList<CalendarDate> arrayList;
    private final Context context;

    public MonthlyAdapter(ArrayList<CalendarDate> data, Context context) {
        this.arrayList = data;
        this.context = context;
    }

    //Interface method for Custom On Click
    public interface OnMyOwnClickListener {
        void onClick(int position);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView ramzan_day;
        TextView week_day;
        TextView seher_time;
        TextView aftari_time;
        TextView gregorian_date;

        OnMyOwnClickListener onMyOwnClickListener;

        public MyViewHolder(View itemView, OnMyOwnClickListener onMyOwnClickListener) {
            super(itemView);
            this.ramzan_day = itemView.findViewById(R.id.english_date);
            this.week_day = itemView.findViewById(R.id.islamic_date);
            this.gregorian_date = itemView.findViewById(R.id.month);
            this.seher_time = itemView.findViewById(R.id.seher_time);
            this.aftari_time = itemView.findViewById(R.id.aftari_time);
            this.onMyOwnClickListener = onMyOwnClickListener;
            // Taps are delivered only where a listener was handed in.
            if (onMyOwnClickListener != null) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a row is being
            // removed or before a data change is laid out, so the listener may receive -1.
            this.onMyOwnClickListener.onClick(getAdapterPosition());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed, not attached, so the layout_* attributes on the root of
        // design_calendar apply to the row.
        View view = LayoutInflater.from(this.context).inflate(R.layout.design_calendar, parent, false);
        return new MyViewHolder(view, onMyOwnClickListener);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int listPosition) {
        // listPosition stays within 0..getItemCount()-1, so this index is in range as long as the
        // list is not changed without notifying the adapter.
        CalendarDate model = arrayList.get(listPosition);

        holder.ramzan_day.setText(model.getRamzan_day());
        holder.week_day.setText(model.getWeek_day());
        holder.gregorian_date.setText(model.getGregorian_date());
        holder.seher_time.setText(model.getSeher_time());
        holder.aftari_time.setText(model.getAftari_time());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
