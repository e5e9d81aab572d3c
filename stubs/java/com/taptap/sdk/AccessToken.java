// Stands in for the TapTap sign-in SDK (com.taptap.sdk), a sign-in service that is not served here.
package com.taptap.sdk;

/**
 * The token of a successful sign-in; its caller reads nothing of it.
 */
public class AccessToken {
}
