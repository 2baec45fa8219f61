// Stands in for silkcal's SimpleMonthAdapter (me.nlmartian.silkcal), a calendar library no registry serves.
package me.nlmartian.silkcal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * One month grid per row, from January of the earliest year (the current one, or an earlier year
 * with a marked day) to December of the controller's max year (at least the current year).
 */
public class SimpleMonthAdapter extends BaseAdapter {

    private static final int MARKED_COLOR = 0xFF8BC34A;

    private final Context mContext;
    private DatePickerController mController;
    private Map<CalendarDay, Integer> mCountMap = Collections.emptyMap();

    public SimpleMonthAdapter(Context context) {
        mContext = context;
    }

    public void setController(DatePickerController controller) {
        mController = controller;
        notifyDataSetChanged();
    }

    public void setCountMap(Map<CalendarDay, Integer> countMap) {
        mCountMap = countMap != null ? countMap : Collections.<CalendarDay, Integer>emptyMap();
        notifyDataSetChanged();
    }

    int getMinYear() {
        int min = Calendar.getInstance().get(Calendar.YEAR);
        for (CalendarDay day : mCountMap.keySet()) {
            min = Math.min(min, day.getYear());
        }
        return min;
    }

    private int getMaxYear() {
        int current = Calendar.getInstance().get(Calendar.YEAR);
        return mController != null ? Math.max(current, mController.getMaxYear()) : current;
    }

    /**
     * The row of the month that holds the given time.
     */
    public int getPosition(Calendar time) {
        return (time.get(Calendar.YEAR) - getMinYear()) * 12 + time.get(Calendar.MONTH);
    }

    @Override
    public int getCount() {
        return (getMaxYear() - getMinYear() + 1) * 12;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored and every call builds a new month view from scratch, unlike silkcal's
     * adapter, which reuses the view it is handed when there is one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int year = getMinYear() + position / 12;
        final int month = position % 12;
        final Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);

        final LinearLayout monthView = new LinearLayout(mContext);
        monthView.setOrientation(LinearLayout.VERTICAL);
        final TextView title = new TextView(mContext);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(cal.getTime()));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 16, 0, 8);
        monthView.addView(title);

        // Header with the short weekday names, starting on the locale's first day of the week
        final int firstDay = cal.getFirstDayOfWeek();
        final String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout row = newRow(monthView);
        for (int i = 0; i < 7; i++) {
            addCell(row, names[(firstDay - 1 + i) % 7 + 1]);
        }

        final int blanks = (cal.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
        final int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        row = newRow(monthView);
        for (int i = 0; i < blanks; i++) {
            addCell(row, "");
        }
        for (int day = 1; day <= days; day++) {
            if (row.getChildCount() == 7) {
                row = newRow(monthView);
            }
            final TextView cell = addCell(row, Integer.toString(day));
            final Integer count = mCountMap.get(new CalendarDay(year, month, day));
            if (count != null && count > 0) {
                cell.setBackgroundColor(MARKED_COLOR);
                cell.setTextColor(Color.WHITE);
                cell.setTypeface(Typeface.DEFAULT_BOLD);
            }
            final int tappedDay = day;
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mController != null) {
                        mController.onDayOfMonthSelected(year, month, tappedDay);
                    }
                }
            });
        }
        while (row.getChildCount() < 7) {
            addCell(row, "");
        }
        return monthView;
    }

    private LinearLayout newRow(LinearLayout monthView) {
        final LinearLayout row = new LinearLayout(mContext);
        monthView.addView(row);
        return row;
    }

    private TextView addCell(LinearLayout row, String text) {
        final TextView cell = new TextView(mContext);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    /**
     * A day: year, 0-based month (as in {@link Calendar}) and day of month.
     */
    public static class CalendarDay {
        private int mYear;
        private int mMonth;
        private int mDay;

        public CalendarDay(Calendar calendar) {
            this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        public CalendarDay(int year, int month, int day) {
            setDay(year, month, day);
        }

        public void setDay(int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
        }

        public int getYear() {
            return mYear;
        }

        public int getMonth() {
            return mMonth;
        }

        public int getDay() {
            return mDay;
        }

        /**
         * The start of this day in the default time zone.
         */
        public Date getDate() {
            final Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(mYear, mMonth, mDay);
            return cal.getTime();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CalendarDay)) {
                return false;
            }
            final CalendarDay other = (CalendarDay) o;
            return mYear == other.mYear && mMonth == other.mMonth && mDay == other.mDay;
        }

        @Override
        public int hashCode() {
            return (mYear * 12 + mMonth) * 31 + mDay;
        }
    }

    /**
     * The first and last day of a picked range; this stand-in never picks ranges.
     */
    public static class SelectedDays<K> {
    }
}
