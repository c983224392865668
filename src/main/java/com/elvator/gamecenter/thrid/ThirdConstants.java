/*
 * Names the EMAIL and GPG identity channels with their numeric identity types, 6 and 12, for
 * callers that fill identityType fields.
 */
package com.elvator.gamecenter.thrid;

/**
 * Third-party identity channels: name and identity type.
 */
public final class ThirdConstants {

    private ThirdConstants() {
    }

    public enum ThirdType {
        EMAIL("EMAIL", 6),
        GPG("GPG", 12);

        // Shadows Enum.name() as a field; callers read ThirdType.GPG.name.
        public final String name;
        public final int type;

        ThirdType(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }
}
