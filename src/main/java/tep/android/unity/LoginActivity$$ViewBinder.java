/*
 * Connects the login screen's widget fields to the views in its layout: bind looks up six views by
 * resource id and stores them on the activity, and unbind clears the same six fields.
 */
package tep.android.unity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;

public class LoginActivity$$ViewBinder<T extends tep.android.unity.LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so if the layout lacks any of these ids, binding fails with the
   * quoted field description. castView converts the found view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtEmail, "field 'mTxtEmail'");
    target.mTxtEmail = finder.castView(view, R.id.txtEmail, "field 'mTxtEmail'");
    view = finder.findRequiredView(source, R.id.txtPassword, "field 'mTxtPassword'");
    target.mTxtPassword = finder.castView(view, R.id.txtPassword, "field 'mTxtPassword'");
    view = finder.findRequiredView(source, R.id.btnSignUp, "field 'mBtnSignUp'");
    target.mBtnSignUp = finder.castView(view, R.id.btnSignUp, "field 'mBtnSignUp'");
    view = finder.findRequiredView(source, R.id.btnLogin, "field 'mBtnLogin'");
    target.mBtnLogin = finder.castView(view, R.id.btnLogin, "field 'mBtnLogin'");
    view = finder.findRequiredView(source, R.id.prgLoading, "field 'mPrgLoading'");
    target.mPrgLoading = finder.castView(view, R.id.prgLoading, "field 'mPrgLoading'");
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
  }

  /**
   * Setting each field to null drops the activity's references to its views.
   */
  @Override public void unbind(T target) {
    target.mTxtEmail = null;
    target.mTxtPassword = null;
    target.mBtnSignUp = null;
    target.mBtnLogin = null;
    target.mPrgLoading = null;
    target.mContainer = null;
  }
}
