// Stands in for silkcal's DayPickerView (me.nlmartian.silkcal), a calendar library no registry serves.
package me.nlmartian.silkcal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Map;

/**
 * A scrolling list of month grids (see {@link SimpleMonthAdapter}); days in the count map are
 * marked, and a tap on a day goes to the controller.
 */
public class DayPickerView extends ListView {

    private final SimpleMonthAdapter mAdapter;

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new SimpleMonthAdapter(context);
        setAdapter(mAdapter);
    }

    /**
     * Sets who decides the last year and hears taps, and redraws the months.
     */
    public void setController(DatePickerController controller) {
        mAdapter.setController(controller);
    }

    /**
     * Marks the days that are keys of the map (a count above 0). When a marked day adds earlier
     * years, the rows move, so the list goes back to the current month.
     */
    public void setCountMap(Map<SimpleMonthAdapter.CalendarDay, Integer> countMap) {
        final int minYear = mAdapter.getMinYear();
        mAdapter.setCountMap(countMap);
        if (mAdapter.getMinYear() != minYear) {
            scrollToToday();
        }
    }

    /**
     * Scrolls to the current month.
     */
    public void scrollToToday() {
        setSelection(mAdapter.getPosition(Calendar.getInstance()));
    }
}
