/*
 * Checked exception that carries an integer error code with an optional message or cause; each
 * constructor stores the code in the public mErrorCode field, which getErrorCode returns.
 */
package unnamed;

public class ApiException extends Exception {
    private static final long serialVersionUID = 3731842424390998726L;
    public int mErrorCode;

    public ApiException(int errorCode) {
        mErrorCode = errorCode;
    }

    public ApiException(int errorCode, String detailMessage) {
        super(detailMessage);
        mErrorCode = errorCode;
    }

    public ApiException(int errorCode, Throwable throwable) {
        super(throwable);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
