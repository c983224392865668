/*
 * Unity player activity that initialises GameCenterSDK with itself once the base onCreate has run,
 * so account calls have an activity.
 */
package com.elvator.gamecenter.unity;

import android.os.Bundle;

import com.elvator.gamecenter.GameCenterSDK;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity host activity that initialises the game center SDK with itself.
 */
public class GameCenterActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameCenterSDK.getInstance().init(this);
    }
}
