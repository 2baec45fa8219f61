/*
 * Connects the four widget fields of an InviteActivity to the views with matching ids in its
 * inflated layout, and clears them again on unbind.
 */
package tep.android.unity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class InviteActivity$$ViewBinder<T extends InviteActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each field is looked up by id in the source, then cast to the field's widget type; the quoted
   * field name appears in Butter Knife's error if the view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_button, "field 'mInvite'");
    target.mInvite = finder.castView(view, R.id.share_button, "field 'mInvite'");
    view = finder.findRequiredView(source, R.id.invite_check_first, "field 'mFirstImage'");
    target.mFirstImage = finder.castView(view, R.id.invite_check_first, "field 'mFirstImage'");
    view = finder.findRequiredView(source, R.id.invite_check_third, "field 'mThirdImage'");
    target.mThirdImage = finder.castView(view, R.id.invite_check_third, "field 'mThirdImage'");
    view = finder.findRequiredView(source, R.id.invite_check_fifth, "field 'mFifthImage'");
    target.mFifthImage = finder.castView(view, R.id.invite_check_fifth, "field 'mFifthImage'");
  }

  /**
   * Nulling the fields drops the activity's references to views of a layout that is going away.
   */
  @Override public void unbind(T target) {
    target.mInvite = null;
    target.mFirstImage = null;
    target.mThirdImage = null;
    target.mFifthImage = null;
  }
}
