/*
 * Lets the user replace the stored app password. onCreateDialog inflates the form, binds its three
 * text fields and their layouts, and makes the fragment itself the positive button's click handler
 * once the dialog is shown. onClick validates the input and flags at most one field. On success it
 * saves the new password in BrowserApp, sends the account email and new password in a register
 * request whose callback records whether registration succeeded, then shows a toast and closes.
 */
package mobi.melvevo.downloadvideoplus.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import mobi.melvevo.downloadvideoplus.api.ApiRequest;
import mobi.melvevo.downloadvideoplus.api.RequestCallback;
import mobi.melvevo.downloadvideoplus.api.UrlBuilder;
import mobi.melvevo.downloadvideoplus.app.ActivityHelper;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.util.PasswordHelper;
import mobi.melvevo.downloadvideopro.R;

public class DialogChangePassword extends AppCompatDialogFragment implements View.OnClickListener {

    @Bind(R.id.password_old_layout)
    TextInputLayout passwordOldLayout;
    @Bind(R.id.password_old)
    TextInputEditText passwordOld;
    @Bind(R.id.password_new_layout)
    TextInputLayout passwordNewLayout;
    @Bind(R.id.password_new)
    TextInputEditText passwordNew;
    @Bind(R.id.password_new_confirm_layout)
    TextInputLayout passwordNewConfirmLayout;
    @Bind(R.id.password_new_confirm)
    TextInputEditText passwordNewConfirm;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ActivityHelper.prepare(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_password, null);
        // Binding has to follow inflation, because the fields must point into this view before
        // onClick reads them.
        ButterKnife.bind(this, v);
        builder.setTitle(R.string.dialog_change_password_title);
        builder.setView(v);
        // No listener is set here because the builder's button handlers close the dialog after any
        // click. The real handler is attached in onShow, so a failed check leaves the dialog open.
        builder.setPositiveButton(R.string.button_change, null);
        builder.setNegativeButton(R.string.button_cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button exists only once the dialog has been created, and the show listener
                // runs after that.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(DialogChangePassword.this);
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        String oldPas = passwordOld.getText().toString();
        String newPas = passwordNew.getText().toString();
        String confirmPas = passwordNewConfirm.getText().toString();
        // Checks run in a fixed order and stop at the first failure: old empty, new empty,
        // confirmation empty, confirmation different from new, then old not matching the saved
        // password. Each branch clears the other two errors, so only one field is flagged. For
        // example, old "a", new "b" and confirm "c" pass the empty checks, and only the
        // confirmation is flagged as not matching.
        if (PasswordHelper.isEmpty(oldPas)) {
            passwordOldLayout.setError(getString(R.string.dialog_change_password_empty_password));
            passwordNewLayout.setError(null);
            passwordNewConfirmLayout.setError(null);
        } else if (PasswordHelper.isEmpty(newPas)) {
            passwordOldLayout.setError(null);
            passwordNewLayout.setError(getString(R.string.dialog_change_password_empty_password));
            passwordNewConfirmLayout.setError(null);
        } else if (PasswordHelper.isEmpty(confirmPas)) {
            passwordOldLayout.setError(null);
            passwordNewLayout.setError(null);
            passwordNewConfirmLayout.setError(getString(R.string.dialog_change_password_empty_password));
        } else if (!confirmPas.equals(newPas)) {
            passwordOldLayout.setError(null);
            passwordNewLayout.setError(null);
            passwordNewConfirmLayout.setError(getString(R.string.dialog_change_passwrod_confirm_password_not_match));
        } else if (!oldPas.equals(BrowserApp.getInstance().getPassword())) {
            passwordOldLayout.setError(getString(R.string.dialog_change_password_invalid_password));
            passwordNewLayout.setError(null);
            passwordNewConfirmLayout.setError(null);
        } else {
            BrowserApp application = BrowserApp.getInstance();
            // The new password is saved locally before the request starts, so the change holds
            // whether or not registration succeeds.
            application.setPassword(newPas);
            UrlBuilder urlBuilder = new UrlBuilder("https://api.example/services/app.htm?action=register", true);
            urlBuilder.addParam("email", UrlBuilder.urlEncode(application.getEmail()));
            urlBuilder.addParam("password", UrlBuilder.urlEncode(newPas));
            ApiRequest.create(urlBuilder, "action_register", new RequestCallback() {
                @Override
                public void onResponse(String response) {
                }

                @Override
                public void onSuccess(String response) {
                    BrowserApp.getInstance().setRegistered(true);
                }

                @Override
                public void onFailure() {
                    BrowserApp.getInstance().setRegistered(false);
                }
            }).load();
            // These run right after load is called, not when the request finishes, so the success
            // toast appears regardless of the server's answer.
            Toast.makeText(getActivity(), R.string.dialog_change_password_success, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }
}
