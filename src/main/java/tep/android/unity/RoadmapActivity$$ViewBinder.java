/*
 * Generated ButterKnife binder for RoadmapActivity. bind looks up each of seven views by id in the
 * source and casts it into the matching activity field; unbind clears the same seven fields. The
 * field-name strings serve only as the text of the errors that findRequiredView and castView raise
 * when an id is missing or has the wrong type.
 */
package tep.android.unity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class RoadmapActivity$$ViewBinder<T extends RoadmapActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Reached through ButterKnife.bind(this) in RoadmapActivity.onCreate, so the layout must already
   * be set. Every view is required, so a missing id fails the binding instead of leaving a field
   * null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.select_type_button, "field 'mSelectTypeButton'");
    target.mSelectTypeButton = finder.castView(view, R.id.select_type_button, "field 'mSelectTypeButton'");
    view = finder.findRequiredView(source, R.id.audio_button, "field 'mAudioButton'");
    target.mAudioButton = finder.castView(view, R.id.audio_button, "field 'mAudioButton'");
    view = finder.findRequiredView(source, R.id.type_image, "field 'mTypeImage'");
    target.mTypeImage = finder.castView(view, R.id.type_image, "field 'mTypeImage'");
    view = finder.findRequiredView(source, R.id.type_text, "field 'mTypeText'");
    target.mTypeText = finder.castView(view, R.id.type_text, "field 'mTypeText'");
    view = finder.findRequiredView(source, R.id.audio_image, "field 'mAudioImage'");
    target.mAudioImage = finder.castView(view, R.id.audio_image, "field 'mAudioImage'");
    view = finder.findRequiredView(source, R.id.audio_text, "field 'mAudioText'");
    target.mAudioText = finder.castView(view, R.id.audio_text, "field 'mAudioText'");
    view = finder.findRequiredView(source, R.id.roadmap_image, "field 'mRoadmapImage'");
    target.mRoadmapImage = finder.castView(view, R.id.roadmap_image, "field 'mRoadmapImage'");
  }

  @Override public void unbind(T target) {
    target.mSelectTypeButton = null;
    target.mAudioButton = null;
    target.mTypeImage = null;
    target.mTypeText = null;
    target.mAudioImage = null;
    target.mAudioText = null;
    target.mRoadmapImage = null;
  }
}
