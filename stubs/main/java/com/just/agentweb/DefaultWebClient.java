/*
 * Stand-in for com.just.agentweb.DefaultWebClient (AgentWeb, not served here): how a link to
 * another app is opened.
 */
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        /** open the other app at once (AgentWeb's own spelling) */
        DERECT,
        /** ask the user first */
        ASK,
        /** never open it */
        DISALLOW
    }
}
