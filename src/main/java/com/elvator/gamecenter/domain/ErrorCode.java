package com.elvator.gamecenter.domain;

/**
 * Result codes of the account server.
 */
public final class ErrorCode {

    private ErrorCode() {
    }

    public enum Server {
        SUCCESS(200),
        BAD_REQUEST(1001),
        MISSING_TOKEN(1002),
        NOT_BOUND(1003);

        public final int code;

        Server(int code) {
            this.code = code;
        }
    }
}
