// Stands in for the SDK's check servers (network check, server clock, ip location), not served here.
package cn.norrovia.host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the check servers that ULDefaultModule asks: the network check, the server clock and
 * the ip location service (cConfig.json's s_sdk_common_check_network_url,
 * s_sdk_common_server_time_address and s_sdk_common_ip_location_url).
 */
public final class CheckRoutes {
    /**
     * The area id of each address, as the ip location service knows it; it starts as the table in
     * stubs/data/ip_locations.txt ("address area" lines), and a test changes an entry to play a
     * player in another area.
     */
    private static final Map<String, String> areas = new ConcurrentHashMap<>();
    /**
     * How far the server's clock is ahead of this machine's, in ms (a test sets it, to play a
     * device whose clock was changed).
     */
    public static volatile long serverClockOffset = 0;

    private CheckRoutes() {
    }

    /** Sets the area id that the ip location service answers for the address. */
    public static void setArea(String address, String area) {
        areas.put(address, area);
    }

    static void register() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/data/ip_locations.txt"))) {
            String[] entry = line.trim().split("\\s+");
            if (entry.length == 2) {
                // an entry that a test set before the server started stands
                areas.putIfAbsent(entry[0], entry[1]);
            }
        }
        StubServer.route("/check/network", new StubServer.Route() {
            @Override
            public StubServer.Reply handle(StubServer.Request request) {
                return StubServer.Reply.text(200, "ok");
            }
        });
        // seconds since the epoch, as a 10-digit number
        StubServer.route("/check/time", new StubServer.Route() {
            @Override
            public StubServer.Reply handle(StubServer.Request request) {
                return StubServer.Reply.text(200,
                        String.valueOf((System.currentTimeMillis() + serverClockOffset) / 1000));
            }
        });
        StubServer.route("/check/iplocation", new StubServer.Route() {
            @Override
            public StubServer.Reply handle(StubServer.Request request) {
                String area = areas.get(request.address);
                return StubServer.Reply.text(200, area == null ? "0" : area);
            }
        });
    }
}
