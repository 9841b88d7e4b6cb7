// Stand-in for the game's matchmaking and signalling server, on loopback (Socket.IO through
// netty-socketio). Each client gets its id on connecting; two waiting clients of the same game
// type are paired, in random mode the first found, in rank mode the nearest rank; the one that
// waited is told it hosts ("host" true, the other false); "signal" messages are relayed to the
// partner, and a partner that disconnects is told to the other ("leave").
package gameserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameServer {
    private static final class Waiting {
        final SocketIOClient client;
        final String gameType;
        final Integer rank; // null in random mode

        Waiting(SocketIOClient client, String gameType, Integer rank) {
            this.client = client;
            this.gameType = gameType;
            this.rank = rank;
        }
    }

    private final SocketIOServer server;
    private final List<Waiting> waiting = new ArrayList<>();
    private final Map<UUID, SocketIOClient> partners = new HashMap<>();

    public GameServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addMultiTypeEventListener("random", (client, args, ack) -> join(client, args.get(0), null),
                String.class, Integer.class);
        server.addMultiTypeEventListener("rank", (client, args, ack) -> join(client, args.get(0), args.get(1)),
                String.class, Integer.class);
        server.addEventListener("signal", Map.class, (client, signal, ack) -> {
            SocketIOClient partner = partner(client);
            if (partner != null) {
                partner.sendEvent("signal", signal);
            }
        });
        server.addDisconnectListener(this::leave);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    private synchronized SocketIOClient partner(SocketIOClient client) {
        return partners.get(client.getSessionId());
    }

    private synchronized void join(SocketIOClient client, String gameType, Integer rank) {
        Waiting match = null;
        for (Waiting other : waiting) {
            if (other.gameType.equals(gameType) && (other.rank == null) == (rank == null)
                    && (match == null || rank != null && Math.abs(other.rank - rank) < Math.abs(match.rank - rank))) {
                match = other;
            }
        }
        if (match == null) {
            waiting.add(new Waiting(client, gameType, rank));
            return;
        }
        waiting.remove(match);
        partners.put(match.client.getSessionId(), client);
        partners.put(client.getSessionId(), match.client);
        match.client.sendEvent("host", true);
        client.sendEvent("host", false);
    }

    private synchronized void leave(SocketIOClient client) {
        waiting.removeIf(other -> other.client == client);
        SocketIOClient partner = partners.remove(client.getSessionId());
        if (partner != null) {
            partners.remove(partner.getSessionId());
            partner.sendEvent("leave");
        }
    }
}
