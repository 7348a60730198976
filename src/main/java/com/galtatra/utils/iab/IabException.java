package com.galtatra.utils.iab;

/**
 * Thrown when a billing query fails.
 */
public class IabException extends Exception {
    public IabException(IabResult result, Exception cause) {
        super(result.toString(), cause);
    }
}
