/*
 * Holds the server's result codes. Only SUCCESS (200) is defined, and GameCenterSDK compares
 * answers against it.
 */
package com.elvator.gamecenter.domain;

/**
 * Result codes of the account server.
 */
public final class ErrorCode {

    private ErrorCode() {
    }

    public enum Server {
        SUCCESS(200);

        public final int code;

        Server(int code) {
            this.code = code;
        }
    }
}
