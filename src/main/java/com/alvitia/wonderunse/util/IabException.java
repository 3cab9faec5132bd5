package com.alvitia.wonderunse.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,call {@link #getResult()}.
 */
public class IabException extends Exception
{
    IabResult mResult;

    /**
     * Creates a new exception with the given result
     * @param result
     */
    public IabException(IabResult result)
    {
        this(result, null);
    }

    /**
     * Creates a new exception with the given error
     * @param response
     * @param message
     */
    public IabException(int response, String message)
    {
        this(new IabResult(response, message));
    }

    /**
     * Create a new exception with the given result and an underlying cause
     * @param result
     * @param cause
     */
    public IabException(IabResult result, Exception cause)
    {
        super(result.getMessage(), cause);
        mResult = result;
    }

    /**
     * Creates a new exception with the given error and an underlying cause
     * @param response
     * @param message
     * @param cause
     */
    public IabException(int response, String message, Exception cause)
    {
        this(new IabResult(response, message), cause);
    }

    /**
     * Return the IAB result (error) that this exception signals.
     * @return
     */
    public IabResult getResult()
    {
        return mResult;
    }
}
