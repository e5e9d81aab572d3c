// Stands in for the SDK's cop (online parameters) server, not served here.
package cn.norrovia.host;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the cop (online parameters) server: /cop?cop_game_id=…&cop_channel_id=…&cop_version=…
 * answers {"code":1,"data":{…}} with the parameters that stubs/data/cop.json keeps for that game and
 * channel ({"game id": {"channel id": {…}}}), or code 0 when it keeps none. The file is read from the
 * working directory (the project root, for mvn test and the runner alike) on every request.
 */
final class CopRoutes {
    static final String DATA_FILE = "stubs/data/cop.json";

    static void register() {
        StubServer.route("/cop", new StubServer.Route() {
            @Override
            public StubServer.Reply handle(StubServer.Request request) throws IOException {
                String gameId = request.query.get("cop_game_id");
                String channelId = request.query.get("cop_channel_id");
                JsonObject all = JsonObject.readFrom(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
                JsonValue game = gameId == null ? null : all.get(gameId);
                JsonValue params = game == null || !game.isObject() || channelId == null ? null : game.asObject().get(channelId);
                JsonObject answer = new JsonObject();
                if (params == null || !params.isObject()) {
                    answer.add("code", 0);
                    answer.add("msg", "no parameters for game " + gameId + " channel " + channelId);
                } else {
                    answer.add("code", 1);
                    answer.add("data", params);
                }
                return StubServer.Reply.json(answer.toString());
            }
        });
    }
}
