// Stands in for silkcal's DatePickerController (me.nlmartian.silkcal), a calendar library no registry serves.
package me.nlmartian.silkcal;

/**
 * What a DayPickerView asks of its owner: the last year to show, and where taps go.
 */
public interface DatePickerController {

    /**
     * The last year the calendar shows; a value before the current year means the current year.
     */
    int getMaxYear();

    /**
     * A day was tapped; month is 0-based as in {@link java.util.Calendar}.
     */
    void onDayOfMonthSelected(int year, int month, int day);

    /**
     * A range of days was picked; this stand-in never picks ranges.
     */
    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
