/*
 * Connects the game's scripts to the Java services. onCreate builds one FireConnector, one NetPlay
 * and one InAppPur and keeps them, with the activity itself, in static fields, so that the static
 * entry points the scripts call can reach them. Each entry point passes its arguments unchanged to
 * one of those objects. Answers travel the other way through executeJS as script text. The statics
 * work only after onCreate has run, and each new activity replaces the objects of the one before.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;

import org.cocos2dx.firestore.FireConnector;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's activity: creates the Java parts that the scripts call through
 * jsb.reflection.callStaticMethod, and hands their answers to the scripts with executeJS.
 */
public class AppActivity extends Cocos2dxActivity implements InAppPur.InAppPurListener {
    /**
     * Read by executeJS and buyItem; null until the first onCreate, so either call before then
     * throws.
     */
    private static AppActivity app;
    private static FireConnector fireConnector;
    private static NetPlay netPlay;
    private static InAppPur inAppPur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the helpers are built, so executeJS and buyItem have an activity as soon as
        // any helper calls back.
        app = this;
        fireConnector = new FireConnector(this);
        netPlay = new NetPlay(this);
        // The activity is both the context and the listener, so billing answers come back through
        // the three overrides at the end of this class.
        inAppPur = new InAppPur(this, this);
    }

    @Override
    protected void onDestroy() {
        // The billing connection is released first and any search is cancelled before the engine
        // shuts down. The static fields still point at these objects afterwards, so buyItem then
        // gets the disconnected answer.
        inAppPur.destroy();
        netPlay.searchCancel();
        super.onDestroy();
    }

    public static void executeJS(final String js) {
        // Queues the script on the GL thread, so callers on any thread can use it; the script runs
        // later, not before this method returns.
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    // Called from the scripts
    public static String getId() {
        return fireConnector.getId();
    }

    public static void buyItem(String id) {
        // The stored activity is passed to the purchase call.
        inAppPur.buyItem(app, id);
    }

    public static void searchPlayerStart() {
        netPlay.searchPlayerStart();
    }

    public static void searchPlayerLocal(String nm) {
        netPlay.searchPlayerLocal(nm);
    }

    public static void searchPlayerRandom(String gameType, int playerType) {
        netPlay.searchPlayerRandom(gameType, playerType);
    }

    public static void searchPlayerRandomRank(String gameType, int rank) {
        netPlay.searchPlayerRandomRank(gameType, rank);
    }

    public static void searchCancel() {
        netPlay.searchCancel();
    }

    public static void sendPlayerStatus(String id, String name, int rank) {
        netPlay.sendPlayerStatus(id, name, rank);
    }

    public static void sendGameBegin(String ld) {
        netPlay.sendGameBegin(ld);
    }

    public static void sendGameMove(int counter, int move1, int move2) {
        netPlay.sendGameMove(counter, move1, move2);
    }

    public static void sendGameMoveR(int counter, int move1, int move2) {
        netPlay.sendGameMoveR(counter, move1, move2);
    }

    public static void sendChSelect(int move1, int move2) {
        netPlay.sendChSelect(move1, move2);
    }

    public static void getGameMove(int counter) {
        netPlay.getGameMove(counter);
    }

    public static void sendGameStatus(int status) {
        netPlay.sendGameStatus(status);
    }

    // InAppPur's answers, told to the scripts
    @Override
    public void InAppPurProductList(String aMessage) {
        // The message is placed inside a single-quoted script literal; for example, with two
        // products it is the JSON array shown in InAppPurTest.
        executeJS("inAppPurProductList('" + aMessage + "');");
    }

    @Override
    public void InAppPurPayResponse(int aCode, Purchase aPurchase) {
        // A refused purchase arrives with a null purchase, which gives inAppPurPayResponse(1,'');
        // a paid one gives code 0 with the text of aPurchase.d().
        executeJS("inAppPurPayResponse(" + aCode + ",'" + (aPurchase == null ? "" : aPurchase.d()) + "');");
    }

    @Override
    public void InAppPurDisconnected() {
        executeJS("inAppPurDisconnected();");
    }
}
