/*
 * Stand-in for com.facebook.FacebookAuthorizationException (Facebook SDK; the Facebook service is not reached here).
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
