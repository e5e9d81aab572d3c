// Stands in for the TapTap anti-addiction SDK (com.tapsdk.antiaddiction), a real-name and play-time
// service that is not served here.
package com.tapsdk.antiaddiction;

/**
 * The anti-addiction settings of a game.
 */
public class Config {
    private final String clientId;

    private Config(Builder builder) {
        this.clientId = builder.clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public static class Builder {
        private String clientId;

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * Both this and showSwitchAccount drop their flag here, while TapTap's Config keeps it.
         */
        public Builder enableTapLogin(boolean enabled) {
            return this;
        }

        public Builder showSwitchAccount(boolean shown) {
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
