/*
 * Plays a local match between the activity's NetPlay, driven through AppActivity's statics as the
 * scripts drive it, and a second NetPlay on the same activity. Both sides send through the same
 * executeJS, so their scripts share one log; each await takes the next unclaimed script with its
 * prefix.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Two players of one process over Nearby: the activity's NetPlay and a second one. */
@RunWith(RobolectricTestRunner.class)
public class LocalMatchTest {
    private final Scripts scripts = new Scripts();

    @Test
    public void twoPlayersMatchPlayAndCancel() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        NetPlay host = new NetPlay(activity);
        AppActivity.searchPlayerLocal("Ann");
        host.searchPlayerLocal("Bartholomew"); // the longer name hosts
        scripts.await("netSearchPlayerComplete(true);");
        // One side is told it hosts and the other is told it does not.
        scripts.await("netSearchPlayerComplete(false);");

        host.sendPlayerStatus("id2", "Bart", 7);
        // The player data arrives as a JSON string that is escaped a second time inside the
        // script's string literal.
        assertEquals("netSetPlayerData(\"{\\\"id\\\":\\\"id2\\\",\\\"name\\\":\\\"Bart\\\",\\\"rank\\\":7}\");",
                scripts.await("netSetPlayerData("));
        host.sendGameStatus(5);
        scripts.await("netCommandGetStatus(5);");
        host.sendChSelect(1, 2);
        scripts.await("netSelectChComplete(1,2);");
        AppActivity.sendChSelect(3, 4);
        scripts.await("netSelectChComplete(3,4);");
        host.sendGameBegin("stage1");
        scripts.await("netStartGameComplete(\"stage1\");");
        host.sendGameMove(9, 1, 0);
        scripts.await("netCommandGetCommand(9,1,0);");
        AppActivity.getGameMove(9);
        // Asking for move 9 is answered with netCommandSendHelp(9).
        scripts.await("netCommandSendHelp(9);");

        AppActivity.searchCancel();
        scripts.await("netCancel();");
        // The pause gives a second cancel time to arrive; exactly one must be seen.
        Thread.sleep(100);
        assertEquals(1, scripts.received().stream().filter("netCancel();"::equals).count());
    }

    @Test
    public void namesOfOneLengthStillGiveOneHost() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.searchPlayerLocal("Ann");
        new NetPlay(activity).searchPlayerLocal("Bob");
        scripts.await("netSearchPlayerComplete(true);");
        // Names of equal length, "Ann" and "Bob", still give one host and one guest.
        scripts.await("netSearchPlayerComplete(false);");
        AppActivity.searchCancel();
        scripts.await("netCancel();");
    }
}
