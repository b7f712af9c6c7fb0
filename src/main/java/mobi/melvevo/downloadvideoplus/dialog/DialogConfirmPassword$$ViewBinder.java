/*
 * Binds the password field of DialogConfirmPassword and its layout to the views with the matching
 * ids, failing if either is missing; unbind clears both fields again.
 */
package mobi.melvevo.downloadvideoplus.dialog;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.ButterKnife;

import mobi.melvevo.downloadvideopro.R;

public class DialogConfirmPassword$$ViewBinder<T extends DialogConfirmPassword> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.passwordLayout = (TextInputLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_password, "field 'passwordLayout'"), R.id.layout_password, "field 'passwordLayout'");
    target.password = (TextInputEditText) finder.castView((View) finder.findRequiredView(source, R.id.password, "field 'password'"), R.id.password, "field 'password'");
  }

  @Override
  public void unbind(T target) {
    // Clearing both fields lets the dialog release its views after they are torn down.
    target.passwordLayout = null;
    target.password = null;
  }
}
