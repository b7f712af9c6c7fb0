/*
 * Asks whether the password should be sent to the email stored in BrowserApp. If so, it calls the
 * account server's forgot action with that email and reports the outcome by toast. The email is
 * read once when the dialog is built and handed to the button's listener, so the request uses the
 * address the user was shown.
 */
package mobi.melvevo.downloadvideoplus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.Toast;

import mobi.melvevo.downloadvideoplus.api.ApiRequest;
import mobi.melvevo.downloadvideoplus.api.RequestCallback;
import mobi.melvevo.downloadvideoplus.api.UrlBuilder;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.util.PasswordHelper;
import mobi.melvevo.downloadvideopro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers to have the account server send the password to the registered email, and tells by toast
 * whether it was sent. With no email registered it only says so.
 */
public class ForgotPasswordDialog extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String email = BrowserApp.getInstance().getEmail();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_forgot_password_title);
        // With no email there is nothing to send to, so the dialog shows a notice and a single OK
        // button that does nothing more.
        if (PasswordHelper.isEmpty(email)) {
            builder.setMessage(R.string.dialog_forgot_password_no_email);
            builder.setPositiveButton(R.string.button_ok, null);
        } else {
            builder.setMessage(getString(R.string.dialog_forgot_password_message, email));
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.setPositiveButton(R.string.button_send, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendPassword(email);
                }
            });
        }
        return builder.create();
    }

    /**
     * The answer arrives after the dialog is gone, so the toasts use the application context.
     */
    private static void sendPassword(String email) {
        final Context context = BrowserApp.getInstance();
        UrlBuilder urlBuilder = new UrlBuilder("https://api.example/services/app.htm?action=forgot", true);
        // The email is URL-encoded before it becomes a query parameter, so characters such as "+"
        // or "@" reach the server intact.
        urlBuilder.addParam("email", UrlBuilder.urlEncode(email));
        ApiRequest.create(urlBuilder, "action_forgot", new RequestCallback() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onSuccess(String response) {
                boolean sent;
                try {
                    // Only a JSON body whose "success" field is true counts as sent. A missing
                    // field makes optBoolean return false, and a body that is not JSON lands in
                    // the catch; for example, a plain "OK" body shows the not-sent toast.
                    sent = new JSONObject(response).optBoolean("success");
                } catch (JSONException e) {
                    sent = false;
                }
                Toast.makeText(context, sent ? R.string.dialog_forgot_password_sent
                        : R.string.dialog_forgot_password_not_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                // Getting no answer at all has its own message, separate from a server answer that
                // the mail was not sent.
                Toast.makeText(context, R.string.dialog_forgot_password_failed, Toast.LENGTH_SHORT).show();
            }
        }).load();
    }
}
