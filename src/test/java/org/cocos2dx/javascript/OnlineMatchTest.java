/*
 * Plays online matches between the activity's NetPlay and a second one through a GameServer
 * started on a free loopback port for each test. The server address goes into the netplay.server
 * property before the activity and the second NetPlay are built. After each test both searches are
 * cancelled, then the server stops.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Two players of one process over the game server stand-in on loopback: the activity's NetPlay and a second one. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {
    private final Scripts scripts = new Scripts();
    private GameServer server;
    private NetPlay other;

    @Before
    public void launch() throws Exception {
        int port;
        // Port 0 picks a free port; the socket is closed again so the game server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new GameServer(port);
        server.start();
        System.setProperty("netplay.server", "http://127.0.0.1:" + port);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        other = new NetPlay(activity);
        // Claims the product-list script, so later size checks count only match scripts.
        scripts.await("inAppPurProductList(");
    }

    @After
    public void stop() {
        AppActivity.searchCancel();
        other.searchCancel();
        server.stop();
    }

    private void ready() throws Exception {
        AppActivity.searchPlayerStart();
        other.searchPlayerStart();
        scripts.await("netSearchReady();");
        // One netSearchReady for each side.
        scripts.await("netSearchReady();");
    }

    @Test
    public void randomMatchPlayAndCancel() throws Exception {
        AppActivity.searchPlayerRandom("vs", 1);
        // A random search made before searchPlayerStart sends no script; only the product list is
        // logged.
        assertEquals(1, scripts.received().size());
        ready();
        AppActivity.searchPlayerRandom("vs", 1);
        // Different playerType values, 1 and 2, are still paired.
        other.searchPlayerRandom("vs", 2);
        scripts.await("netSearchPlayerComplete(true);");
        scripts.await("netSearchPlayerComplete(false);");

        AppActivity.sendGameBegin("stage2");
        scripts.await("netStartGameComplete(\"stage2\");");
        AppActivity.sendGameMove(4, 1, 2);
        scripts.await("netCommandGetCommand(4,1,2);");
        other.sendPlayerStatus("id1", "Ann", 3);
        scripts.await("netSetPlayerData(");

        other.searchCancel();
        scripts.await("netCancel();");
    }

    @Test
    public void rankMatch() throws Exception {
        ready();
        AppActivity.searchPlayerRandomRank("vs", 10);
        // Ranks 10 and 12 are close enough to be paired.
        other.searchPlayerRandomRank("vs", 12);
        scripts.await("netSearchPlayerComplete(true);");
        scripts.await("netSearchPlayerComplete(false);");
    }
}
