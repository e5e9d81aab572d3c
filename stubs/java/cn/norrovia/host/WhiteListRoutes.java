// Stands in for the SDK's white-list service, not served here.
package cn.norrovia.host;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the white-list service that the debug panel's 检查白名单 asks
 * (cConfig.json's s_sdk_common_check_white_user_url): GET ?gameId=&userId=&channelId=&platform=
 * answers {"code":1} when userId is on the list, else {"code":0,"msg":…}. The list starts as the
 * ids in stubs/data/white_users.txt (the TapTap stand-in's player for the demo client id).
 */
public final class WhiteListRoutes {
    private static final Set<String> whiteUsers = Collections.synchronizedSet(new HashSet<String>());

    private WhiteListRoutes() {
    }

    /** Puts exactly these user ids on the white list (a test or the runner sets it). */
    public static void setWhiteUsers(String... userIds) {
        synchronized (whiteUsers) {
            whiteUsers.clear();
            whiteUsers.addAll(Arrays.asList(userIds));
        }
    }

    static void register() throws java.io.IOException {
        whiteUsers.addAll(java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/data/white_users.txt")));
        StubServer.route("/checkwhiteuser", new StubServer.Route() {
            @Override
            public StubServer.Reply handle(StubServer.Request request) {
                String userId = request.query.get("userId");
                if (userId == null || userId.isEmpty()) {
                    return StubServer.Reply.json("{\"code\":0,\"msg\":\"缺少userId\"}");
                }
                if (whiteUsers.contains(userId)) {
                    return StubServer.Reply.json("{\"code\":1}");
                }
                return StubServer.Reply.json("{\"code\":0,\"msg\":\"用户不在白名单中\"}");
            }
        });
    }
}
