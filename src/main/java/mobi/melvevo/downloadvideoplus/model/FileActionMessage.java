package mobi.melvevo.downloadvideoplus.model;

/**
 * Outcome of a file action: whether it worked, a message for the user and, on success, the
 * resulting data (for a rename, the new path).
 */
public final class FileActionMessage {

    private final boolean success;
    private final String message;
    private String data;

    public FileActionMessage(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
