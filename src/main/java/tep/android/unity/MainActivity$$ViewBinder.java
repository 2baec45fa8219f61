/*
 * Binds the roadmap button into MainActivity's mRoadmapButton field. bind looks up the required
 * view by id and casts it, and fails if the view is absent; unbind sets the field back to null.
 */
package tep.android.unity;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends tep.android.unity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, tep.android.unity.R.id.roadmap_button, "field 'mRoadmapButton'");
    target.mRoadmapButton = finder.castView(view, tep.android.unity.R.id.roadmap_button, "field 'mRoadmapButton'");
  }

  @Override public void unbind(T target) {
    target.mRoadmapButton = null;
  }
}
