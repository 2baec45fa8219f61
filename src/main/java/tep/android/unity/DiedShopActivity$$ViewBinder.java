/*
 * Connects DiedShopActivity's fields to its inflated layout. bind looks up each required view by
 * id through the Finder, casts it into the matching field and reads one string resource. unbind
 * later sets the view fields back to null so the activity no longer holds those views.
 */
package tep.android.unity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class DiedShopActivity$$ViewBinder<T extends tep.android.unity.DiedShopActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.died_shop_coin_button, "field 'mCoinButton'");
    // The description string passed with each lookup is used only to name the field in the error
    // raised when the view is missing or has the wrong type.
    target.mCoinButton = finder.castView(view, R.id.died_shop_coin_button, "field 'mCoinButton'");
    view = finder.findRequiredView(source, R.id.died_shop_exercise_button, "field 'mExerciseButton'");
    target.mExerciseButton = finder.castView(view, R.id.died_shop_exercise_button, "field 'mExerciseButton'");
    view = finder.findRequiredView(source, R.id.points_text, "field 'mPointsText'");
    target.mPointsText = finder.castView(view, R.id.points_text, "field 'mPointsText'");
    view = finder.findRequiredView(source, R.id.dead_title_text, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.dead_title_text, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.points_image, "field 'mPointsImage'");
    target.mPointsImage = finder.castView(view, R.id.points_image, "field 'mPointsImage'");
    view = finder.findRequiredView(source, R.id.died_shop_in_app_button, "field 'mInAppPButton'");
    target.mInAppPButton = finder.castView(view, R.id.died_shop_in_app_button, "field 'mInAppPButton'");
    // This value comes from resources, not from a view, so unbind leaves it set.
    target.mAliveText = finder.getContext(source).getResources().getString(R.string.exercise_after_dead_title);
  }

  @Override public void unbind(T target) {
    target.mCoinButton = null;
    target.mExerciseButton = null;
    target.mPointsText = null;
    target.mTitleText = null;
    target.mPointsImage = null;
    target.mInAppPButton = null;
  }
}
