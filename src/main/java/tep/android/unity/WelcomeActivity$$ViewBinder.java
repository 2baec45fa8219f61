/*
 * Binds four views of WelcomeActivity's inflated layout to its fields by resource id, and clears
 * those fields again on unbind. Each view is fetched as required from source and then cast to the
 * field's type. bind therefore has to run after the layout has been set.
 */
package tep.android.unity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

public class WelcomeActivity$$ViewBinder<T extends tep.android.unity.WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so a missing or mistyped view can be traced
    // to the field it was meant for.
    view = finder.findRequiredView(source, R.id.btnSignUp, "field 'mBtnSignUp'");
    target.mBtnSignUp = finder.castView(view, R.id.btnSignUp, "field 'mBtnSignUp'");
    view = finder.findRequiredView(source, R.id.btnLogIn, "field 'mBtnLogIn'");
    target.mBtnLogIn = finder.castView(view, R.id.btnLogIn, "field 'mBtnLogIn'");
    view = finder.findRequiredView(source, R.id.terms_text, "field 'mTermsTextView'");
    target.mTermsTextView = finder.castView(view, R.id.terms_text, "field 'mTermsTextView'");
    view = finder.findRequiredView(source, R.id.forgot_password_buttton, "field 'mBtnForgotPass'");
    target.mBtnForgotPass = finder.castView(view, R.id.forgot_password_buttton, "field 'mBtnForgotPass'");
  }

  /**
   * Nulling the fields lets the activity drop its view references once unbinding is done.
   */
  @Override public void unbind(T target) {
    target.mBtnSignUp = null;
    target.mBtnLogIn = null;
    target.mTermsTextView = null;
    target.mBtnForgotPass = null;
  }
}
