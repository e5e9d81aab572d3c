// Stands in for the TapTap sign-in SDK (com.taptap.sdk), a sign-in service that is not served here.
package com.taptap.sdk;

import com.eclipsesource.json.JsonObject;

/**
 * Why a sign-in failed.
 */
public class AccountGlobalError {
    private final int code;
    private final String error;

    AccountGlobalError(int code, String error) {
        this.code = code;
        this.error = error;
    }

    public String toJsonString() {
        return new JsonObject().add("code", code).add("error", error).toString();
    }
}
