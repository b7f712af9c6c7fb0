/*
 * Connects the DialogChangePassword fields to views in an inflated layout. bind looks up each of
 * the six views by id in the source, casts it to the field's type and assigns it, and unbind
 * clears the same six fields. The dialog's call to ButterKnife.bind on its inflated view reaches
 * this bind.
 */
package mobi.melvevo.downloadvideoplus.dialog;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.ButterKnife;

import mobi.melvevo.downloadvideopro.R;

public class DialogChangePassword$$ViewBinder<T extends DialogChangePassword> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Each lookup is required, so binding fails if the layout lacks one of these ids; the quoted
    // field name is used in that failure message.
    target.passwordOldLayout = (TextInputLayout) finder.castView((View) finder.findRequiredView(source, R.id.password_old_layout, "field 'passwordOldLayout'"), R.id.password_old_layout, "field 'passwordOldLayout'");
    target.passwordOld = (TextInputEditText) finder.castView((View) finder.findRequiredView(source, R.id.password_old, "field 'passwordOld'"), R.id.password_old, "field 'passwordOld'");
    target.passwordNewLayout = (TextInputLayout) finder.castView((View) finder.findRequiredView(source, R.id.password_new_layout, "field 'passwordNewLayout'"), R.id.password_new_layout, "field 'passwordNewLayout'");
    target.passwordNew = (TextInputEditText) finder.castView((View) finder.findRequiredView(source, R.id.password_new, "field 'passwordNew'"), R.id.password_new, "field 'passwordNew'");
    target.passwordNewConfirmLayout = (TextInputLayout) finder.castView((View) finder.findRequiredView(source, R.id.password_new_confirm_layout, "field 'passwordNewConfirmLayout'"), R.id.password_new_confirm_layout, "field 'passwordNewConfirmLayout'");
    target.passwordNewConfirm = (TextInputEditText) finder.castView((View) finder.findRequiredView(source, R.id.password_new_confirm, "field 'passwordNewConfirm'"), R.id.password_new_confirm, "field 'passwordNewConfirm'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the dialog's references to its views once they are no longer in
    // use.
    target.passwordOldLayout = null;
    target.passwordOld = null;
    target.passwordNewLayout = null;
    target.passwordNew = null;
    target.passwordNewConfirmLayout = null;
    target.passwordNewConfirm = null;
  }
}
