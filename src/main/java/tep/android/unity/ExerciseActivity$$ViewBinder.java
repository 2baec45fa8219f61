/*
 * Copies ten views of the exercise screen into the fields of an ExerciseActivity by resource id,
 * and clears those same fields again. bind needs the layout to be set already so that each id can
 * be found. unbind drops every reference that bind created.
 */
package tep.android.unity;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ExerciseActivity$$ViewBinder<T extends ExerciseActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is found by its id and then cast to its declared type. The quoted field name is
   * only the text of the error raised when a required view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A single local is reused for each lookup because every result is stored in its field at
    // once.
    view = finder.findRequiredView(source, R.id.txtExerciseAvgSpeed, "field 'mTxtExerciseAvgSpeed'");
    target.mTxtExerciseAvgSpeed = finder.castView(view, R.id.txtExerciseAvgSpeed, "field 'mTxtExerciseAvgSpeed'");
    view = finder.findRequiredView(source, R.id.txtExerciseCalories, "field 'mTxtExerciseCalories'");
    target.mTxtExerciseCalories = finder.castView(view, R.id.txtExerciseCalories, "field 'mTxtExerciseCalories'");
    view = finder.findRequiredView(source, R.id.txtExerciseDistance, "field 'mTxtExerciseDistance'");
    target.mTxtExerciseDistance = finder.castView(view, R.id.txtExerciseDistance, "field 'mTxtExerciseDistance'");
    view = finder.findRequiredView(source, R.id.pause_button, "field 'mPauseButton'");
    target.mPauseButton = finder.castView(view, R.id.pause_button, "field 'mPauseButton'");
    view = finder.findRequiredView(source, R.id.stop_button, "field 'mStopButton'");
    target.mStopButton = finder.castView(view, R.id.stop_button, "field 'mStopButton'");
    view = finder.findRequiredView(source, R.id.chrTimer, "field 'mChrTimer'");
    target.mChrTimer = finder.castView(view, R.id.chrTimer, "field 'mChrTimer'");
    view = finder.findRequiredView(source, R.id.type_image, "field 'mTypeImage'");
    target.mTypeImage = finder.castView(view, R.id.type_image, "field 'mTypeImage'");
    view = finder.findRequiredView(source, R.id.type_text, "field 'mTypeText'");
    target.mTypeText = finder.castView(view, R.id.type_text, "field 'mTypeText'");
    view = finder.findRequiredView(source, R.id.gps_image, "field 'mGPSImage'");
    target.mGPSImage = finder.castView(view, R.id.gps_image, "field 'mGPSImage'");
    view = finder.findRequiredView(source, R.id.background_img, "field 'mBackgroundImage'");
    target.mBackgroundImage = finder.castView(view, R.id.background_img, "field 'mBackgroundImage'");
  }

  /**
   * Nulls exactly the ten fields that bind set. Until bind runs again, the activity holds no
   * reference to these views.
   */
  @Override public void unbind(T target) {
    target.mTxtExerciseAvgSpeed = null;
    target.mTxtExerciseCalories = null;
    target.mTxtExerciseDistance = null;
    target.mPauseButton = null;
    target.mStopButton = null;
    target.mChrTimer = null;
    target.mTypeImage = null;
    target.mTypeText = null;
    target.mGPSImage = null;
    target.mBackgroundImage = null;
  }
}
