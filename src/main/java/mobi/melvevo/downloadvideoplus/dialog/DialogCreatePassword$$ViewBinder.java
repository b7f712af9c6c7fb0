/*
 * Binds the four fields of DialogCreatePassword, the email and password inputs and their layouts,
 * to views found by id in the inflated form. Each lookup is required and cast to the field's type,
 * and unbind sets all four fields back to null.
 */
package mobi.melvevo.downloadvideoplus.dialog;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.ButterKnife;

import mobi.melvevo.downloadvideopro.R;

public class DialogCreatePassword$$ViewBinder<T extends DialogCreatePassword> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // The quoted name only labels the field in the failure raised when the id is missing from the
    // layout.
    target.passwordLayout = (TextInputLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_password, "field 'passwordLayout'"), R.id.layout_password, "field 'passwordLayout'");
    target.password = (TextInputEditText) finder.castView((View) finder.findRequiredView(source, R.id.password, "field 'password'"), R.id.password, "field 'password'");
    target.emailLayout = (TextInputLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_email, "field 'emailLayout'"), R.id.layout_email, "field 'emailLayout'");
    target.email = (TextInputEditText) finder.castView((View) finder.findRequiredView(source, R.id.email, "field 'email'"), R.id.email, "field 'email'");
  }

  @Override
  public void unbind(T target) {
    target.passwordLayout = null;
    target.password = null;
    target.emailLayout = null;
    target.email = null;
  }
}
