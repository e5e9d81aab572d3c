// Stands in for the SDK's statistics upload server, not served here.
package cn.norrovia.host;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the statistics server's batch upload (/stat/upload): it takes the batch either as
 * the form field "updata" or as the Base64 body that the SDK sends with isEncrypt=1, decodes it,
 * prints each row and keeps it in {@link #rows}. StubServer.fail("/stat/upload", true) makes it
 * answer 500, so the SDK keeps the rows and sends them again later.
 */
public final class StatisticsRoutes {
    public static final String PATH = "/stat/upload";
    /** Every row received, in arrival order: {"typeid":…, "updata":[…]}. */
    public static final List<JsonObject> rows = new ArrayList<>();
    /** The size of each batch received. */
    public static final List<Integer> batches = new ArrayList<>();

    static void register() {
        StubServer.route(PATH, new StubServer.Route() {
            @Override
            public StubServer.Reply handle(StubServer.Request request) throws IOException {
                String text = request.bodyText();
                String batch = text.startsWith("updata=") ? request.form().get("updata")
                        : new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
                JsonArray array = JsonArray.readFrom(batch);
                synchronized (rows) {
                    batches.add(array.size());
                    for (JsonValue row : array) {
                        rows.add(row.asObject());
                        System.out.println("statistics " + row);
                    }
                }
                return StubServer.Reply.json("{\"code\":0}");
            }
        });
    }

    /** A copy of the rows received so far. */
    public static List<JsonObject> received() {
        synchronized (rows) {
            return new ArrayList<>(rows);
        }
    }

    public static void clear() {
        synchronized (rows) {
            rows.clear();
            batches.clear();
        }
    }
}
