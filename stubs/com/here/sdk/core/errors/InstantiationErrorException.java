// Stand-in for HERE SDK (not served) com.here.sdk.core.errors.InstantiationErrorException.
package com.here.sdk.core.errors;

public class InstantiationErrorException extends Exception {
    public InstantiationErrorException(String message) {
        super(message);
    }
}
