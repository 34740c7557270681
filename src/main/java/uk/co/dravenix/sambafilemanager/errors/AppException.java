/*
 * Checked exception that carries an ErrorInfo holding a code and a message. Every constructor
 * leads to the ErrorInfo-plus-cause constructor, which uses the ErrorInfo's message as the
 * exception message and keeps the ErrorInfo for getError.
 */
package uk.co.dravenix.sambafilemanager.errors;

public class AppException extends Exception {

    ErrorInfo error;

    public AppException(ErrorInfo error) {
        this(error, null);
    }

    public AppException(int errorCode, String message) {
        this(new ErrorInfo(errorCode, message));
    }

    public AppException(ErrorInfo error, Exception cause) {
        // error must not be null here, or a NullPointerException is thrown before the field is
        // set.
        super(error.getMessage(), cause);
        this.error = error;
    }

    public AppException(int errorCode, String message, Exception cause) {
        this(new ErrorInfo(errorCode, message), cause);
    }

    public ErrorInfo getError() {
        return error;
    }
}
