// Stand-in for the Hyphenate IM SDK's checked exception (the served SDK needs its native libraries
// and its cloud). Thrown by the stand-in's synchronous calls and by missing message attributes.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return getMessage();
    }
}
