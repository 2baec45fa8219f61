/*
 * Connects NewPetActivity's register button, pet-name text, loading wheel and container layout to
 * their views by id, and nulls them on unbind. bind raises an error naming the quoted field when
 * an id is missing from source, and casts each found view to the type of its field. unbind must
 * clear every field that bind sets.
 */
package tep.android.unity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;

public class NewPetActivity$$ViewBinder<T extends NewPetActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnRegisterPet, "field 'mBtnRegisterPet'");
    target.mBtnRegisterPet = finder.castView(view, R.id.btnRegisterPet, "field 'mBtnRegisterPet'");
    view = finder.findRequiredView(source, R.id.txtPetname, "field 'mTxtPetName'");
    target.mTxtPetName = finder.castView(view, R.id.txtPetname, "field 'mTxtPetName'");
    view = finder.findRequiredView(source, R.id.prgLoading, "field 'mPrgLoading'");
    target.mPrgLoading = finder.castView(view, R.id.prgLoading, "field 'mPrgLoading'");
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
  }

  @Override public void unbind(T target) {
    target.mBtnRegisterPet = null;
    target.mTxtPetName = null;
    target.mPrgLoading = null;
    target.mContainer = null;
  }
}
