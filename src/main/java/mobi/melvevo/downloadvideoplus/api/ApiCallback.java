package mobi.melvevo.downloadvideoplus.api;

/**
 * Receives the stages of an ApiRequest: the request was queued, the server answered with JSON, or
 * the request failed.
 */
public interface ApiCallback {

    void onStart(String url);

    void onSuccess(String json);

    void onError();
}
