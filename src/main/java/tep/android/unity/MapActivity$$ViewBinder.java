/*
 * Connects MapActivity's four view fields to their layout views by id and clears them again. bind
 * looks up each view in source with findRequiredView, which raises an error naming the quoted
 * field when the id is absent, then casts it to the field's type. unbind nulls the same fields so
 * the activity no longer holds its views.
 */
package tep.android.unity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;

public class MapActivity$$ViewBinder<T extends MapActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading_bar, "field 'mLoadingBar'");
    target.mLoadingBar = finder.castView(view, R.id.loading_bar, "field 'mLoadingBar'");
    view = finder.findRequiredView(source, R.id.max_speed_text, "field 'mMaxSpeedText'");
    target.mMaxSpeedText = finder.castView(view, R.id.max_speed_text, "field 'mMaxSpeedText'");
    view = finder.findRequiredView(source, R.id.min_speed_text, "field 'mMinSpeedText'");
    target.mMinSpeedText = finder.castView(view, R.id.min_speed_text, "field 'mMinSpeedText'");
    view = finder.findRequiredView(source, R.id.title_text, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.title_text, "field 'mTitleText'");
  }

  /**
   * Must clear every field that bind sets, so the two methods stay in step when a binding is
   * added.
   */
  @Override public void unbind(T target) {
    target.mLoadingBar = null;
    target.mMaxSpeedText = null;
    target.mMinSpeedText = null;
    target.mTitleText = null;
  }
}
