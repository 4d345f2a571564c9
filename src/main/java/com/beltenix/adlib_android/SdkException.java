package com.beltenix.adlib_android;

/**
 * Exception raised by the SDK. A cause (Throwable) may or may not be
 * available but its message will be included in the exception's message.
 */
public final class SdkException extends Exception {

    private Throwable cause;

    /**
     * Constructs a new SdkException with the specified message.
     * @param message the exception's message
     */
    public SdkException(String message) {
        super(message);
    }

    /**
     * Constructs a new SdkException with the specified cause.  The
     * cause's message will be used as this exceptions message.
     * @param cause the exception's cause
     */
    public SdkException(Throwable cause) {
        super(cause.getMessage());
        this.cause = cause;
    }

    /**
     * Gets the cause of this exception.
     */
    public final Throwable getCause() {
        return this.cause;
    }
}
