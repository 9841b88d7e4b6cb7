package org.cocos2dx.javascript;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the scripts receive: the engine stand-in logs each script that Java hands to them. */
public final class Scripts {
    private Scripts() {
    }

    /** Runs what is due on the main thread, then lists the scripts received since the last await. */
    public static List<String> received() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Waits for a script that starts with the prefix and returns it; later awaits wait for newer ones. */
    public static String await(String prefix) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (String script : received()) {
                if (script.startsWith(prefix)) {
                    ShadowLog.clear();
                    return script;
                }
            }
        }
        fail("the scripts did not get " + prefix + "..., only " + received());
        return null;
    }
}
