package cn.norrovia.host;

/**
 * Stand-in for the check servers that ULDefaultModule asks: the network check, the server clock and
 * the ip location service (cConfig.json's s_sdk_common_check_network_url,
 * s_sdk_common_server_time_address and s_sdk_common_ip_location_url).
 */
public final class CheckRoutes {
    /**
     * The location id that the ip location service gives for the caller's address (a test or the
     * runner sets it, to play a player in another area).
     */
    public static volatile String ipLocation = "0";
    /**
     * How far the server's clock is ahead of this machine's, in ms (a test sets it, to play a
     * device whose clock was changed).
     */
    public static volatile long serverClockOffset = 0;

    private CheckRoutes() {
    }

    static void register() {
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
                return StubServer.Reply.text(200, ipLocation);
            }
        });
    }
}
