package com.jalrilor.jalrilor.util;

import android.os.SystemClock;

/** Guards against double taps: read both as isFastDoubleClick() and as the property isFastDoubleClick. */
public class ClickUtils {
    private static final long INTERVAL = 500;
    private long last;
    private boolean clicked;

    /** True when the click may go on: the first one, or more than 500 ms after the last allowed one. */
    public boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - last <= INTERVAL) return false;
        clicked = true;
        last = now;
        return true;
    }
}
