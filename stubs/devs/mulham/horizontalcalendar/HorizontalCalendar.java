// Stand-in for Horizontal-Calendar (devs.mulham.horizontalcalendar): devs.mulham.horizontalcalendar.HorizontalCalendar
// and its Builder. A strip of days from the range's start to its end in the HorizontalCalendarView;
// tapping a day or selectDate(...) selects it and calls onDateSelected.
package devs.mulham.horizontalcalendar;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import devs.mulham.horizontalcalendar.adapter.HorizontalCalendarBaseAdapter;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

public final class HorizontalCalendar {
    private final HorizontalCalendarView view;
    private final List<Calendar> days;
    private final int datesOnScreen;
    private final HorizontalCalendarBaseAdapter adapter;
    private HorizontalCalendarListener listener;

    private HorizontalCalendar(HorizontalCalendarView view, List<Calendar> days, int datesOnScreen) {
        this.view = view;
        this.days = days;
        this.datesOnScreen = datesOnScreen;
        adapter = new HorizontalCalendarBaseAdapter(days, datesOnScreen, new HorizontalCalendarBaseAdapter.Listener() {
            @Override
            public void onDayClicked(int position) {
                if (position != RecyclerView.NO_POSITION) select(position);
            }

            @Override
            public boolean onDayLongClicked(int position) {
                return listener != null && position != RecyclerView.NO_POSITION
                        && listener.onDateLongClicked(days.get(position), position);
            }
        });
        view.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        view.setAdapter(adapter);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (listener != null) listener.onCalendarScroll(HorizontalCalendar.this.view, dx, dy);
            }
        });
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        this.listener = listener;
    }

    /** Selects the day of date (ignored when null or outside the range) and calls onDateSelected. */
    public void selectDate(Calendar date, boolean immediate) {
        if (date == null) return;
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            if (day.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                select(i);
                return;
            }
        }
    }

    /** Scrolls so that the day at position is in the middle and marks it selected, without calling the listener. */
    public void centerCalendarToPosition(int position) {
        if (position < 0 || position >= days.size()) return;
        adapter.setSelectedPosition(position);
        scrollToCenter(position);
    }

    /** Redraws the days. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private void select(int position) {
        adapter.setSelectedPosition(position);
        scrollToCenter(position);
        if (listener != null) listener.onDateSelected(days.get(position), position);
    }

    private void scrollToCenter(int position) {
        // Scrolls at once by putting the day datesOnScreen/2 places earlier at the left edge, so
        // with 5 on screen position 10 leaves day 8 first and day 10 third; unlike the library,
        // nothing snaps the day to the center.
        int first = Math.max(0, position - datesOnScreen / 2);
        ((LinearLayoutManager) view.getLayoutManager()).scrollToPositionWithOffset(first, 0);
    }

    public static final class Builder {
        private final Activity activity;
        private final int viewId;
        private Calendar start;
        private Calendar end;
        private int datesOnScreen = 5;

        public Builder(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            start = startDate;
            end = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int count) {
            datesOnScreen = count;
            return this;
        }

        public HorizontalCalendar build() {
            List<Calendar> days = new ArrayList<>();
            Calendar day = (Calendar) start.clone();
            while (!day.after(end)) {
                days.add((Calendar) day.clone());
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            return new HorizontalCalendar((HorizontalCalendarView) activity.findViewById(viewId), days, datesOnScreen);
        }
    }
}
