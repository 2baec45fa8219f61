/*
 * Fills SignUpActivity's view fields from the views in a given source and clears them again. bind
 * looks up each view by resource id with findRequiredView, which fails when the id is absent from
 * the layout, then casts the view to the field's type. The quoted field name is used only in the
 * error message if the lookup or cast fails. unbind sets the same eight fields to null so the
 * activity no longer holds its views.
 */
package tep.android.unity;

import android.view.View;

import butterknife.ButterKnife;

public class SignUpActivity$$ViewBinder<T extends tep.android.unity.SignUpActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The order of the lookups does not matter, because each pair of calls writes only its own
   * field. A single failing id stops the bind, and any later fields stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtEmail, "field 'mTxtEmail'");
    target.mTxtEmail = finder.castView(view, R.id.txtEmail, "field 'mTxtEmail'");
    view = finder.findRequiredView(source, R.id.btnRegister, "field 'mBtnSignUp'");
    target.mBtnSignUp = finder.castView(view, R.id.btnRegister, "field 'mBtnSignUp'");
    view = finder.findRequiredView(source, R.id.txtPassword, "field 'mTxtPassword'");
    target.mTxtPassword = finder.castView(view, R.id.txtPassword, "field 'mTxtPassword'");
    view = finder.findRequiredView(source, R.id.txtPasswordConfirm, "field 'mTxtPasswordConfirm'");
    target.mTxtPasswordConfirm = finder.castView(view, R.id.txtPasswordConfirm, "field 'mTxtPasswordConfirm'");
    view = finder.findRequiredView(source, R.id.prgLoading, "field 'mPrgLoading'");
    target.mPrgLoading = finder.castView(view, R.id.prgLoading, "field 'mPrgLoading'");
    view = finder.findRequiredView(source, R.id.btnLogin, "field 'mBtnLogin'");
    target.mBtnLogin = finder.castView(view, R.id.btnLogin, "field 'mBtnLogin'");
    view = finder.findRequiredView(source, R.id.txtPetName, "field 'mTxtPetName'");
    target.mTxtPetName = finder.castView(view, R.id.txtPetName, "field 'mTxtPetName'");
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
  }

  /**
   * This must clear every field that bind sets, or the activity keeps a reference to that view.
   */
  @Override public void unbind(T target) {
    target.mTxtEmail = null;
    target.mBtnSignUp = null;
    target.mTxtPassword = null;
    target.mTxtPasswordConfirm = null;
    target.mPrgLoading = null;
    target.mBtnLogin = null;
    target.mTxtPetName = null;
    target.mContainer = null;
  }
}
