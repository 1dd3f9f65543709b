// Stand-in for Horizontal-Calendar (devs.mulham.horizontalcalendar): devs.mulham.horizontalcalendar.HorizontalCalendarView
// (the RecyclerView placed in layouts; HorizontalCalendar fills it).
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import devs.mulham.horizontalcalendar.adapter.HorizontalCalendarBaseAdapter;

public class HorizontalCalendarView extends RecyclerView {
    public HorizontalCalendarView(Context context) {
        super(context);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public HorizontalCalendarBaseAdapter getAdapter() {
        return (HorizontalCalendarBaseAdapter) super.getAdapter();
    }
}
