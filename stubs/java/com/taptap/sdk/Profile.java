// Stands in for the TapTap sign-in SDK (com.taptap.sdk), a sign-in service that is not served here.
package com.taptap.sdk;

/**
 * The signed-in TapTap account.
 */
public class Profile {
    private final String openid;
    private final String unionid;
    private final String name;
    private final String avatar;

    Profile(String openid, String unionid, String name, String avatar) {
        this.openid = openid;
        this.unionid = unionid;
        this.name = name;
        this.avatar = avatar;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
