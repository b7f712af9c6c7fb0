package mobi.melvevo.downloadvideoplus.api;

/**
 * The callback the dialogs write. ApiRequest's onSuccess reaches the dialog's onSuccess directly,
 * and onError is passed on as onFailure; onStart does nothing.
 */
public abstract class RequestCallback implements ApiCallback {

    public abstract void onResponse(String response);

    @Override
    public abstract void onSuccess(String response);

    public abstract void onFailure();

    @Override
    public void onStart(String url) {
    }

    @Override
    public void onError() {
        onFailure();
    }
}
