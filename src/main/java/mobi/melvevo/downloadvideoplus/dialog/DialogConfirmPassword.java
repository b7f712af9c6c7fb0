/*
 * Asks the user to re-enter the saved app password before an action continues. newInstance stores
 * the caller's listener and, when the listener is a fragment, also makes it the target fragment.
 * onCreateDialog builds a non-cancelable form whose positive button is routed to onClick after
 * show, and whose neutral button opens ForgotPasswordDialog. onClick compares the entry with the
 * password held by BrowserApp and, on a match, calls onConfirmed before closing.
 */
package mobi.melvevo.downloadvideoplus.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import mobi.melvevo.downloadvideoplus.app.ActivityHelper;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideopro.R;

public class DialogConfirmPassword extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * This is a plain field that is set by newInstance, so it is null after the fragment is
     * recreated until onCreateDialog restores it.
     */
    private PasswordConfirmListener listener;

    @Bind(R.id.layout_password)
    TextInputLayout passwordLayout;
    @Bind(R.id.password)
    TextInputEditText password;

    public interface PasswordConfirmListener {
        void onConfirmed();
    }

    public static DialogConfirmPassword newInstance(PasswordConfirmListener listener) {
        DialogConfirmPassword dialogConfirmPassword = new DialogConfirmPassword();
        dialogConfirmPassword.listener = listener;
        // A listening fragment is also kept as the target, which the fragment manager restores
        // with this dialog when the activity is recreated.
        if (listener instanceof Fragment) {
            dialogConfirmPassword.setTargetFragment((Fragment) listener, 0);
        }
        return dialogConfirmPassword;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation a target fragment that implements the interface takes the listener's
        // place. A listener that is not a fragment is not recovered.
        if (listener == null && getTargetFragment() instanceof PasswordConfirmListener) {
            listener = (PasswordConfirmListener) getTargetFragment();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ActivityHelper.prepare(getActivity());
        // Because the dialog is not cancelable, back presses and outside taps do not close it;
        // only a button does.
        builder.setCancelable(false);
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_password, null);
        ButterKnife.bind(this, v);
        builder.setTitle(R.string.dialog_confirm_password_title);
        builder.setCancelable(false);
        builder.setView(v);
        builder.setPositiveButton(R.string.button_done, null);
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener != null) {
                    PasswordConfirmListener confirmListener = listener;
                }
            }
        });
        // The neutral button's default handling also closes this dialog, so the forgot-password
        // dialog replaces it instead of opening on top of it.
        builder.setNeutralButton(R.string.setting_password_forget, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new ForgotPasswordDialog().show(getActivity().getSupportFragmentManager(), null);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(DialogConfirmPassword.this);
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        String text = password.getText().toString();
        // Empty input gets its own message, and any other non-matching entry gets the
        // invalid-password error. A match notifies the listener before the dialog is dismissed.
        if (text.equals("")) {
            passwordLayout.setError(getString(R.string.dialog_confirm_password_empty_pas));
        } else {
            if (text.equals(BrowserApp.getInstance().getPassword())) {
                if (listener != null) {
                    listener.onConfirmed();
                }
                dismiss();
            } else {
                passwordLayout.setError(getString(R.string.dialog_confirm_password_invalid_password));
            }
        }
    }
}
