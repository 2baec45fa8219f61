/*
 * Binds the summary activity's three view fields and two text fields through ButterKnife's Finder,
 * and clears the views again on unbind. bind must run after the layout is set, because each view
 * is looked up by id in source.
 */
package tep.android.unity;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ExerciseSummaryActivity$$ViewBinder<T extends tep.android.unity.ExerciseSummaryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field name is put into that
    // error.
    view = finder.findRequiredView(source, R.id.type_text, "field 'mTypeText'");
    target.mTypeText = finder.castView(view, R.id.type_text, "field 'mTypeText'");
    view = finder.findRequiredView(source, R.id.exercise_after_cover, "field 'mCoverImage'");
    target.mCoverImage = finder.castView(view, R.id.exercise_after_cover, "field 'mCoverImage'");
    view = finder.findRequiredView(source, R.id.date_text, "field 'mDateText'");
    target.mDateText = finder.castView(view, R.id.date_text, "field 'mDateText'");
    // The two strings come from resources, not views.
    Resources res = finder.getContext(source).getResources();
    target.mFineText = res.getString(R.string.exercise_share_fine_text);
    target.mFailText = res.getString(R.string.exercise_share_fail_text);
  }

  /**
   * Only the views are nulled; the strings stay set.
   */
  @Override public void unbind(T target) {
    target.mTypeText = null;
    target.mCoverImage = null;
    target.mDateText = null;
  }
}
