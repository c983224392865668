/*
 * Collects, in the order ShadowLog returns them, the messages logged under the "Unity" tag, so
 * tests can assert on what was sent to Unity.
 */
package com.seltarix.lastfurry;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Test helper: the messages that the Unity stand-in logged, as "gameObject.method: message". */
public final class UnityLog {
    private UnityLog() {}

    public static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            out.add(item.msg);
        }
        return out;
    }
}
