package org.cocos2dx.javascript;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.shadows.ShadowLog;

/** What the scripts receive in one test: the engine stand-in logs each script that Java hands them. */
public final class Scripts {
    private final Set<Integer> taken = new HashSet<>();

    /** Runs what is due on the main thread, then lists every script received. */
    public List<String> received() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Waits for a script, not awaited before, that starts with the prefix, and returns it. */
    public String await(String prefix) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            List<String> scripts = received();
            for (int i = 0; i < scripts.size(); i++) {
                if (scripts.get(i).startsWith(prefix) && taken.add(i)) {
                    return scripts.get(i);
                }
            }
        }
        fail("the scripts did not get " + prefix + "..., only " + received());
        return null;
    }
}
