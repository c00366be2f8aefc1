package it.called.android.api;

import it.called.android.models.ErrorResponse;

/**
 * Carries an ErrorResponse through rx error paths, so subscribers can tell a missing connection
 * from other errors.
 */
public class ErrorResponseException extends Exception {

    private final ErrorResponse mErrorResponse;

    public ErrorResponseException(ErrorResponse errorResponse) {
        mErrorResponse = errorResponse;
    }

    /**
     * Wraps any other failure; the ErrorResponse is built here, so it checks the connection now.
     */
    public ErrorResponseException(Throwable throwable) {
        super(throwable);
        mErrorResponse = new ErrorResponse();
    }

    public ErrorResponse getErrorResponse() {
        return mErrorResponse;
    }
}
