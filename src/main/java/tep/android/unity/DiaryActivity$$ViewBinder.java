/*
 * Connects DiaryActivity's five view fields to views in its layout: bind looks up each id in the
 * source, casts the view to the field's type and assigns it, and unbind clears the same fields so
 * the activity no longer holds those views.
 */
package tep.android.unity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.nlmartian.silkcal.DayPickerView;

public class DiaryActivity$$ViewBinder<T extends tep.android.unity.DiaryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required view missing from the layout makes the finder fail here rather than leave the
    // field null, and the quoted field name is used in that error.
    view = finder.findRequiredView(source, R.id.calendar_view, "field 'mCalendarView'");
    target.mCalendarView = finder.castView(view, R.id.calendar_view, "field 'mCalendarView'");
    view = finder.findRequiredView(source, R.id.date_text, "field 'mDateText'");
    target.mDateText = finder.castView(view, R.id.date_text, "field 'mDateText'");
    view = finder.findRequiredView(source, R.id.steps_text, "field 'mStepsText'");
    target.mStepsText = finder.castView(view, R.id.steps_text, "field 'mStepsText'");
    view = finder.findRequiredView(source, R.id.list, "field 'mExercisesView'");
    target.mExercisesView = finder.castView(view, R.id.list, "field 'mExercisesView'");
    view = finder.findRequiredView(source, R.id.calendar, "field 'mCalendar'");
    target.mCalendar = finder.castView(view, R.id.calendar, "field 'mCalendar'");
  }

  @Override public void unbind(final T target) {
    target.mCalendarView = null;
    target.mDateText = null;
    target.mStepsText = null;
    target.mExercisesView = null;
    target.mCalendar = null;
  }
}
