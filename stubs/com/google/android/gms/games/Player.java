// Stand-in for Google Play Games v2 (not served): a signed-in player.
package com.google.android.gms.games;

/**
 * Only id and name here; Play Games' Player also has icons, level and more.
 */
public final class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
