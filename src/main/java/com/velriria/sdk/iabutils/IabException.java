package com.velriria.sdk.iabutils;

/**
 * Exception thrown when something went wrong with in-app
 * billing. An IabException has an associated BillingResult object that can be
 * used to tell the error
 */
@SuppressWarnings("serial")
public class IabException extends Exception {
    BillingResult mResult;

    /**
     * Builds a new BillingResult, so getResult never returns null.
     */
    public IabException(final int response, final String message) {
        this(new BillingResult(response, message));
    }

    public IabException(final int response, final String message, final Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public IabException(final BillingResult r) {
        this(r, null);
    }

    /**
     * r must not be null, since its message becomes the exception message. cause may be null, as
     * the one-argument form passes.
     */
    public IabException(final BillingResult r, final Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    /**
     * Returns the BillingResult, which will give the cause of this exception.
     * @return The BillingResult
     */
    public BillingResult getResult() {
        return mResult;
    }
}
