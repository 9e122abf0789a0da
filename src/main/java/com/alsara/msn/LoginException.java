/*
 * Signals a failed Passport login, carrying a numeric error code beside the message so callers can
 * report both.
 */
package com.alsara.msn;

public final class LoginException extends Exception {
    private final int errorCode;

    public LoginException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }
    
    public final int getErrorCode() {
    	return this.errorCode;
    }
}
