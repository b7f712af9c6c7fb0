/*
 * Sets up the app password together with an account email. The positive button is wired to onClick
 * after the dialog is shown, so failed checks keep the dialog open. onClick checks the email
 * format, then that a password was entered. On success it stores both values in BrowserApp,
 * refreshes the settings screen when that is the host, sends a register request whose callback
 * records the outcome, and closes with a toast.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.melvevo.downloadvideoplus.activity.SettingActivity;
import mobi.melvevo.downloadvideoplus.api.ApiRequest;
import mobi.melvevo.downloadvideoplus.api.RequestCallback;
import mobi.melvevo.downloadvideoplus.api.UrlBuilder;
import mobi.melvevo.downloadvideoplus.app.ActivityHelper;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideopro.R;

public class DialogCreatePassword extends AppCompatDialogFragment implements View.OnClickListener {

    @Bind(R.id.layout_password)
    TextInputLayout passwordLayout;
    @Bind(R.id.password)
    TextInputEditText password;
    @Bind(R.id.layout_email)
    TextInputLayout emailLayout;
    @Bind(R.id.email)
    TextInputEditText email;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ActivityHelper.prepare(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_password, null);
        ButterKnife.bind(this, v);
        builder.setTitle(R.string.dialog_create_password_title);
        builder.setView(v);
        // Passing null here and attaching the handler in onShow stops the builder's automatic
        // close, so the dialog stays up while the input is invalid.
        builder.setPositiveButton(R.string.button_create, null);
        builder.setNegativeButton(R.string.button_cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(DialogCreatePassword.this);
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        String pas = password.getText().toString();
        String em = email.getText().toString();
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
        Matcher matcher = pattern.matcher(em);
        if (!matcher.matches()) {
            emailLayout.setError(getString(R.string.dialog_create_password_invalid_email));
        } else {
            // The email is checked first, so a bad email together with an empty password shows
            // only the email error.
            if (pas.equals("")) {
                passwordLayout.setError(getString(R.string.dialog_create_password_empty_pas));
            } else {
                ActivityHelper.prepare(getActivity());
                BrowserApp application = BrowserApp.getInstance();
                application.setPassword(pas);
                application.setEmail(em);
                // Only a SettingActivity host is told to redraw its password views; other hosts
                // are left as they are.
                if (getActivity() instanceof SettingActivity) {
                    ((SettingActivity) getActivity()).updatePasswordViews();
                }
                UrlBuilder urlBuilder = new UrlBuilder("https://api.example/services/app.htm?action=register", true);
                urlBuilder.addParam("email", UrlBuilder.urlEncode(em));
                urlBuilder.addParam("password", UrlBuilder.urlEncode(pas));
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
                // These run as soon as the request starts, so the success toast does not wait for
                // the registration result, which only sets the registered flag.
                Toast.makeText(getActivity(), R.string.dialog_create_password_success, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }
    }
}
