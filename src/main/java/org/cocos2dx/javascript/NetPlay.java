package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both WebRTC and NearBy callbacks through the same handlers; localMatch decides which
 * transport outgoing messages use.
 */
public class NetPlay implements WebRTC.RtcListener, NearBy.NearByListener {
    private final Context mWeakContext;
    private final String mSocketAddress = System.getProperty("netplay.server", "https://game-server.example");
    private int gameState = 0;
    private boolean localMatch = false;
    private WebRTC client = null;
    private NearBy nb = null;
    private boolean isPlayer1 = true;
    private boolean connectOnce = false;

    // Game State
    final static int kGameStateWaitingForMatch = 1024;
    final static int kGameStateWaitingForStartCh = 1025;
    final static int kGameStateActiveCh = 1026;
    final static int kGameStateStgSelect = 1027;
    final static int kGameStateWaitingForStartGame = 1028;
    final static int kGameStateActiveGame = 1029;
    final static int kGameStateWaitingForRandomNumber = 1030;
    final static int kGameStateDone = 1031;

    // Message Types
    final static int kMessageTypeRandomNumber = 1024;
    final static int kMessageTypePlayerStatus = 1025;
    final static int kMessageTypeGameStart = 1026;
    final static int kMessageTypeGameMove = 1027;
    final static int kMessageTypeGameStatus = 1028;
    final static int kMessageTypeGameNextRound = 1029;
    final static int kMessageTypeGameOver = 1030;
    final static int kMessageTypeGameMoveGet = 1032;

    // Game Status
    final static int netStageChSelect = 5;
    final static int netStageGoMenu = 6;

    private String callerId;

    public NetPlay(Context context) {
        super();

        mWeakContext = context;
    }

    private void executeJS(String ss) {
        AppActivity.executeJS(ss);
    }

    private void setGameState(int state) {
        gameState = state;
    }

    /**
     * Drops the message when the transport for the current mode has not been created.
     */
    private void sendData(String dt) {
        if (localMatch == false && client != null) {
            client.pushMessage(dt);
        } else if (localMatch == true && nb != null) {
            nb.pushMessage(dt);
        }
    }

    private void sendDataR(String dt) {
        if (localMatch == false && client != null) {
            client.pushMessageR(dt);
        } else if (localMatch == true && nb != null) {
            nb.pushMessageR(dt);
        }
    }

    private void getData(String msg) throws JSONException {
        String js = "";
        JSONObject dl = new JSONObject(msg);
        int k = dl.getInt("type");
        // Any message that arrives while waiting for a match moves the state on first, so the
        // GameStart check below sees kGameStateWaitingForStartCh.
        if (gameState == kGameStateWaitingForMatch) setGameState(kGameStateWaitingForStartCh);
                
        switch (k) {
            // Player data sent by the other side
            case kMessageTypePlayerStatus:
                // quote() makes the nested setting a JS string literal, so quotes inside it cannot
                // break the script.
                js = "netSetPlayerData(" + JSONObject.quote(dl.getString("setting")) + ");";
                break;
            // The host send the search player state is finished
            case kMessageTypeGameStart:
                // After search player, the player must receive the game start first
                if (gameState == kGameStateWaitingForStartCh) {
                    // Client is ready to go to channel select
                    if (isPlayer1 == false) {
                        setGameState(kGameStateActiveCh);
                        if (localMatch == true) {
                            js = "netSearchPlayerComplete(false);";
                        } else {
                            // Only remote matches delay this call; it runs 800 ms later on the
                            // Timer's own thread, not on the thread that received the message.
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    executeJS("netSearchPlayerComplete(false);");
                                }
                            }, 800);
                        }
                    }
                } else {
                    // The client send the start game to the host
                    // Will send the setting to get the command frame
                    setGameState(kGameStateWaitingForStartGame);
                    // A GameStart outside the search phase carries the setting JS needs to begin
                    // the game.
                    js = "netStartGameComplete(" + JSONObject.quote(dl.getString("setting")) + ");";
                }
                break;
            // The move need to add the number and then the next frame will change the move order
            // Client side will got when startingChannelSelect
            // Host side will got when connected
            case kMessageTypeGameMove:
                // Before channel select ends, a move carries the two channel picks and its counter
                // is ignored; in any other state it is a command frame keyed by counter.
                if (gameState == kGameStateActiveCh) {
                    js = "netSelectChComplete(" + dl.getInt("move") + "," + dl.getInt("move2") + ");";
                } else {
                    js = "netCommandGetCommand(" + dl.getInt("counter") + "," + dl.getInt("move") + "," + dl.getInt("move2") + ");";
                }
                break;
            case kMessageTypeGameMoveGet:
                js = "netCommandSendHelp(" + dl.getInt("counter") + ");";
                break;
            // If got the game status send from host, the settup game status after send host will change game state
            case kMessageTypeGameStatus:
                // The first status after matching puts the receiver in the active game; later,
                // only status 5 (channel select) changes state, and every status is still passed
                // to JS.
                if (gameState == kGameStateWaitingForStartCh)
                setGameState(kGameStateActiveGame);
                else {
                    // If got the game status to change channel select, will change to chanel select state
                    if (dl.getInt("status") == netStageChSelect)
                    setGameState(kGameStateActiveCh);
                }
                js = "netCommandGetStatus(" + dl.getInt("status") + ");";
                break;
            case kMessageTypeGameNextRound:
                break;
        }      

        // js stays the initial "" literal unless a case assigns a script, so this identity check
        // skips unknown types and NextRound.
        if (js != "") executeJS(js);
    }

    // P2P Server Call Back Message
    public void RtcCallReady(String callerId) {
        Log.d("onCallReady", callerId);
        // With a stored caller id it answers that caller; otherwise JS is told the search is
        // ready.
        if(this.callerId != null) {
            RtcAnswer(this.callerId);
        } else {
            executeJS("netSearchReady();");
        }
    }

    public void RtcAnswer(String id) {
        // answer from other players
        Log.d("answer", "XXXXXXXXXXXXXXXXXXXXXXXX");
    }

    public void RtcSetHost(Boolean host) {
        Log.d("setHost", host + "");
        isPlayer1 = host;
    }

    /**
     * A lost connection tears down both transports and returns to waiting for a match before JS is
     * told.
     */
    public void RtcStatusChanged(String state) {
        Log.d("onStatusChanged", state);
        if ("DISCONNECTED".equals(state)) {
            // lose, so cancel match
            searchCancel();
            executeJS("netCancel();");
        }
    }

    /**
     * Only the host sends the begin message; the other side learns of it in RtcMessage.
     */
    public void RtcStartGame() {
        Log.d("startGame", isPlayer1 + "");
        // only when player1 start a game, player1 will send a game begin to player2
        // client will got in RtcMessage
        if (isPlayer1 == true) {
            // Keep this before the state change: sendGameBegin sets kGameStateWaitingForStartGame,
            // which the next line overrides.
            sendGameBegin("");
            setGameState(kGameStateActiveCh);
            executeJS("netSearchPlayerComplete(true);");
        }
        
    }

    /**
     * Malformed JSON is logged and the message is dropped.
     */
    public void RtcMessage(String msg) {
        try {
            getData(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void nearByMessage(String msg) {
        RtcMessage(msg);
    }

    public void nearBySetHost(Boolean host) {
        RtcSetHost(host);
    }

    public void nearByStartGame() {
        RtcStartGame();
    }

    public void nearByStatusChanged(String state) {
        RtcStatusChanged(state);
    }

    // Local Search System
    public void searchPlayerLocal(String nm) {
        // isPlayer1 is not reset here; for local play it is set by nearBySetHost.
        setGameState(kGameStateWaitingForMatch);
        localMatch = true;
        nb = new NearBy(this, nm, mWeakContext);
        nb.start();
    }

    /**
     * Starts as host until RtcSetHost says otherwise.
     */
    public void searchPlayerStart() {
        setGameState(kGameStateWaitingForMatch);
        localMatch = false;
        isPlayer1 = true;
        client = new WebRTC(this, mSocketAddress, mWeakContext);
    }

    public void searchCancel() {
        connectOnce = false;
        setGameState(kGameStateWaitingForMatch);
        if (client != null) {
            client.onDestroy();
            client = null;
        }
        if (nb != null) {
            nb.destroy();
            nb = null;
        }
    }

    /**
     * Does nothing unless searchPlayerStart has created the client.
     */
    public void searchPlayerRandom(String gameType, int playerType) {
        // Call on connect, need to start a client
        if (client != null)
        client.start(gameType, playerType);
    }

    public void searchPlayerRandomRank(String gameType, int rank) {
        // Call on connect, need to start a client
        // Match by rank
        if (client != null)
            client.startRank(gameType, rank);
    }

    public void sendPlayerStatus(String id, String name, int rank) {        
        Log.d("sendPlayerStatus", id + ", " + name + ", " + rank);
        try {
            JSONObject jd = new JSONObject();
            jd.put("id", id);
            jd.put("name", name);
            jd.put("rank", rank);
            
            JSONObject jd2 = new JSONObject();
            // The setting is sent as a string, which the receiver passes to netSetPlayerData.
            jd2.put("type", kMessageTypePlayerStatus);
            jd2.put("setting", jd.toString());
            sendDataR(jd2.toString());
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendGameBegin(String ld) {
        try {
            JSONObject jd = new JSONObject();
            jd.put("type", kMessageTypeGameStart);
            jd.put("setting", ld);
            sendDataR(jd.toString());
            setGameState(kGameStateWaitingForStartGame);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // On Host Sider Send to Client
    // Move Seed ,whether use play good, this round play count
    // Dont need to use Reliable Way
    public void sendGameMove(int counter, int move1, int move2) {
        try {
            JSONObject jd = new JSONObject();
            jd.put("type", kMessageTypeGameMove);
            jd.put("counter", counter);
            jd.put("move", move1);
            jd.put("move2", move2);
            sendData(jd.toString());
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counter is fixed at 0 because the receiver ignores it during channel select; sent through
     * the reliable path, unlike sendGameMove.
     */
    public void sendChSelect(int move1, int move2) {
        try {
            JSONObject jd = new JSONObject();
            jd.put("type", kMessageTypeGameMove);
            jd.put("counter", 0);
            jd.put("move", move1);
            jd.put("move2", move2);
            sendDataR(jd.toString());
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }    

    public void sendGameMoveR(int counter, int move1, int move2) {
        try {
            JSONObject jd = new JSONObject();
            jd.put("type", kMessageTypeGameMove);
            jd.put("counter", counter);
            jd.put("move", move1);
            jd.put("move2", move2);
            sendDataR(jd.toString());
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the peer for the frame at counter; the peer's JS gets netCommandSendHelp(counter).
     */
    public void getGameMove(int counter) {
        try {
            JSONObject jd = new JSONObject();
            jd.put("type", kMessageTypeGameMoveGet);
            jd.put("counter", counter);
            sendDataR(jd.toString());
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Game Status: 5: channel select, 6: menu
    public void sendGameStatus(int status) {
        try {
            JSONObject jd = new JSONObject();
            jd.put("type", kMessageTypeGameStatus);
            jd.put("status", status);
            sendDataR(jd.toString());
            
            // The sender changes its own state to match what the receiver does on status 5.
            if (status == netStageChSelect) {
                // Syncing Channel Select
                setGameState(kGameStateActiveCh);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
