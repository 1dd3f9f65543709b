// Stand-in for Horizontal-Calendar (devs.mulham.horizontalcalendar):
// devs.mulham.horizontalcalendar.adapter.HorizontalCalendarBaseAdapter.
// One cell per day of the range (weekday, day of month, month), datesNumberOnScreen cells across the
// view; the selected day is shown in bold and full opacity.
package devs.mulham.horizontalcalendar.adapter;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HorizontalCalendarBaseAdapter extends RecyclerView.Adapter<HorizontalCalendarBaseAdapter.DayHolder> {
    private static final String[] FORMATS = {"EEE", "dd", "MMM"};

    private final List<Calendar> days;
    private final int datesOnScreen;
    private final Listener listener;
    private int selected = -1;

    /** Made by HorizontalCalendar.Builder.build(). */
    public HorizontalCalendarBaseAdapter(List<Calendar> days, int datesOnScreen, Listener listener) {
        this.days = days;
        this.datesOnScreen = datesOnScreen;
        this.listener = listener;
    }

    public Calendar getItem(int position) {
        return days.get(position);
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setSelectedPosition(int position) {
        int old = selected;
        selected = position;
        if (old >= 0) notifyItemChanged(old);
        if (position >= 0) notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        int width = parent.getWidth() > 0 ? parent.getWidth() / datesOnScreen
                : Math.round(64 * parent.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < FORMATS.length; i++) {
            TextView text = new TextView(parent.getContext());
            text.setGravity(Gravity.CENTER);
            cell.addView(text);
        }
        return new DayHolder(cell);
    }

    @Override
    public void onBindViewHolder(final DayHolder holder, int position) {
        Calendar day = days.get(position);
        boolean isSelected = position == selected;
        for (int i = 0; i < FORMATS.length; i++) {
            TextView text = (TextView) holder.cell.getChildAt(i);
            text.setText(new SimpleDateFormat(FORMATS[i], Locale.getDefault()).format(day.getTime()));
            text.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        }
        holder.cell.setAlpha(isSelected ? 1f : 0.6f);
        holder.cell.setSelected(isSelected);
        holder.cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDayClicked(holder.getBindingAdapterPosition());
            }
        });
        holder.cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener.onDayLongClicked(holder.getBindingAdapterPosition());
            }
        });
    }

    /** Cell clicks, handed to HorizontalCalendar. */
    public interface Listener {
        void onDayClicked(int position);

        boolean onDayLongClicked(int position);
    }

    static final class DayHolder extends RecyclerView.ViewHolder {
        final LinearLayout cell;

        DayHolder(LinearLayout cell) {
            super(cell);
            this.cell = cell;
        }
    }
}
