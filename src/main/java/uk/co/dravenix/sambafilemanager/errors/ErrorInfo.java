package uk.co.dravenix.sambafilemanager.errors;

/**
 * A billing result: a response code and its message. Code 0 (billing's OK) is success.
 */
public class ErrorInfo {

    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only code 0 counts as success; any other code, negative included, is a failure.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "ErrorInfo: " + message + " (response: " + code + ")";
    }
}
