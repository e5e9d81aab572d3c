/*
 * Holds the settings for the statistics component, filled once through the nested Builder and then
 * read through getters. build copies each Builder field into a fresh config through private
 * setters. Only the three package-verification values have public setters and can change
 * afterwards. Every string getter except getOaid turns null into an empty string, and the two
 * interval getters replace a zero or negative value with its default on first read.
 */
package cn.norrovia.statistics;

import com.eclipsesource.json.JsonObject;

import java.util.List;

public class ULStatisticsConfig {

    /**
     * Host and upload path constants; each path begins with a slash and the host has no trailing
     * one.
     */
    public static final String MEGA_DATA_HOST = "http://statistics.example";
    public static final String BATCH_UPLOAD_PATH = "/batchdataupload";
    public static final String THIRD_UPLOAD_PATH = "/thirddataupload";
    public static final String BATCH_TEST_MODE_UPLOAD_PATH = "/batchtestmodedataupload";

    public static final String PRODUCT_CODE = "61";

    public static final String SIGN_KEY = "YOUR_SIGN_KEY";

    public static final String PLATFORM_TYPE = "2";


    /**
     * Default used by the Builder and as getTimerLoopTime's fallback; the online-report default
     * below works out to 1 * 60 * 1000 = 60000 milliseconds.
     */
    public static final int DEFAULT_TIMER_LOOP_TIME = 20000;
    public static final int DEFAULT_ONLINE_TIMER_REPORT_INTERVAL_MILLIS = 1 * 60 * 1000;

    public static final String SHARED_PREFERENCES_NAME = "statistics_shared";


    private boolean debug;
    private String appId;
    private String secret;

    private String oaid;

    private boolean encrypt;

    private String copGameId;

    private String copChannelId;

    private String copVersion;

    private int timerLoopTime;

    private int onlineTimerReportIntervalMillis;


    private String validSign;
    private String validPackageName;
    private boolean verifyPackageManager;


    private JsonObject extra;

    /**
     * These private setters are reached from Builder.build, and the two interval setters also from
     * their getters when falling back to defaults.
     */
    private void setExtra(JsonObject extra) {
        this.extra = extra;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    private void setDebug(boolean debug) {
        this.debug = debug;
    }

    private void setTimerLoopTime(int timerLoopTime) {
        this.timerLoopTime = timerLoopTime;
    }

    private void setOnlineTimerReportIntervalMillis(int onlineTimerReportIntervalMillis) {
        this.onlineTimerReportIntervalMillis = onlineTimerReportIntervalMillis;
    }

    private void setSecret(String secret) {
        this.secret = secret;
    }

    private void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    private void setCopGameId(String copGameId) {
        this.copGameId = copGameId;
    }

    private void setCopChannelId(String copChannelId) {
        this.copChannelId = copChannelId;
    }

    private void setCopVersion(String copVersion) {
        this.copVersion = copVersion;
    }

    private void setOaid(String oaid) {
        this.oaid = oaid;
    }


    /**
     * Public, unlike the other setters, so a built config's expected signature can be changed
     * later; getValidSign still reports null as an empty string.
     */
    public void setValidSign(String validSign) {
        this.validSign = validSign;
    }

    public void setValidPackageName(String validPackageName) {
        this.validPackageName = validPackageName;
    }

    public void setVerifyPackageManager(boolean verifyPackageManager) {
        this.verifyPackageManager = verifyPackageManager;
    }

    /**
     * Null when the Builder never received extra; it is the same JsonObject instance the Builder
     * held, so changes made to that object show here.
     */
    public JsonObject getExtra() {
        return extra;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * An empty string stands in for null, which only occurs if the Builder was explicitly given
     * null, since its defaults are empty strings.
     */
    public String getAppId() {
        return appId==null?"":appId;
    }

    public String getCopGameId() {
        return copGameId==null?"":copGameId;
    }

    public String getCopChannelId() {
        return copChannelId==null?"":copChannelId;
    }

    public String getCopVersion() {
        return copVersion==null?"":copVersion;
    }

    public String getSecret() {
        return secret==null?"":secret;
    }

    /**
     * Returns the raw field, so it is null when the Builder's oaid was set to null.
     */
    public String getOaid() {
        return oaid;
    }

    /**
     * Replaces a zero or negative value with the default and stores it: a Builder given
     * timerLoopTime(0) or timerLoopTime(-5) reads back as 20000, while 5000 is returned unchanged.
     */
    public int getTimerLoopTime() {
        if (timerLoopTime <= 0) {
            setTimerLoopTime(DEFAULT_TIMER_LOOP_TIME);
        }
        return timerLoopTime;
    }

    /**
     * Same fallback as getTimerLoopTime: a stored 0 becomes 60000 milliseconds on first read and
     * stays stored.
     */
    public int getOnlineTimerReportIntervalMillis() {
        if(onlineTimerReportIntervalMillis<=0){
            setOnlineTimerReportIntervalMillis(DEFAULT_ONLINE_TIMER_REPORT_INTERVAL_MILLIS);
        }
        return onlineTimerReportIntervalMillis;
    }

    public boolean isEncrypt() {
        return encrypt;
    }


    public String getValidPackageName() {
        return validPackageName==null?"":validPackageName;
    }

    public boolean isVerifyPackageManager() {
        return verifyPackageManager;
    }

    public String getValidSign() {
        return validSign==null?"":validSign;
    }


    /**
     * Field initial values are what a config gets when a setter is not called: empty strings,
     * debug off, encrypt and package verification on, the default intervals and no extra.
     */
    public static class Builder {
        private List<String> stringList;
        private boolean debug = false;
        /**
         * appid
         */
        private String appId = "";

        /**
         * 水滴 密钥
         */
        private String secret = "";

        /**
         * 匿名id
         */
        private String oaid = "";
        /**
         * 水滴 加密配置
         */
        private boolean encrypt = true;
        /**
         * 游戏id
         */
        private String copGameId = "";
        /**
         * 渠道id
         */
        private String copChannelId = "";
        /**
         * sdk版本号
         */
        private String copVersion = "";


        /**
         * 数据上传间隔
         */
        private int timerLoopTime = ULStatisticsConfig.DEFAULT_TIMER_LOOP_TIME;
        /**
         * 在线时长上报间隔
         */
        private int onlineTimerReportIntervalMillis = ULStatisticsConfig.DEFAULT_ONLINE_TIMER_REPORT_INTERVAL_MILLIS;


        /**
         * 检测 是否包含证书
         */
        private String validSign = "";
        /**
         * 检测 包名
         */
        private String validPackageName = "";
        /**
         * 是否检查
         */
        private boolean verifyPackageManager = true;


        /**
         * Stays null unless extra is called; build passes the reference through unchanged.
         */
        private JsonObject extra;


        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }


        /**
         * Any int is accepted; values at or below zero are only replaced when read back through
         * the config's getter.
         */
        public Builder timerLoopTime(int timerLoopTime) {
            this.timerLoopTime = timerLoopTime;
            return this;
        }

        public Builder onlineTimerReportIntervalMillis(int onlineTimerReportIntervalMillis) {
            this.onlineTimerReportIntervalMillis = onlineTimerReportIntervalMillis;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder secret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder encrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder copGameId(String copGameId) {
            this.copGameId = copGameId;
            return this;
        }

        public Builder copChannelId(String copChannelId) {
            this.copChannelId = copChannelId;
            return this;
        }

        public Builder copVersion(String copVersion) {
            this.copVersion = copVersion;
            return this;
        }

        public Builder oaid(String oaid) {
            this.oaid = oaid;
            return this;
        }


        public Builder validSign(String validSign) {
            this.validSign = validSign;
            return this;
        }

        public Builder validPackageName(String validPackageName) {
            this.validPackageName = validPackageName;
            return this;
        }

        public Builder verifyPackageManager(boolean verifyPackageManager) {
            this.verifyPackageManager = verifyPackageManager;
            return this;
        }


        public Builder extra(JsonObject extraParams) {
            this.extra = extraParams;
            return this;
        }


        /**
         * Creates a new config object on each call, so one Builder can produce several. Nothing is
         * validated here: null strings and non-positive intervals are stored as given and handled
         * by the getters.
         */
        public ULStatisticsConfig build() {
            ULStatisticsConfig config = new ULStatisticsConfig();
            config.setDebug(this.debug);
            config.setAppId(this.appId);
            config.setSecret(this.secret);
            config.setOaid(this.oaid);
            config.setEncrypt(this.encrypt);
            config.setCopGameId(this.copGameId);
            config.setCopChannelId(this.copChannelId);
            config.setCopVersion(this.copVersion);
            config.setTimerLoopTime(this.timerLoopTime);
            config.setOnlineTimerReportIntervalMillis(this.onlineTimerReportIntervalMillis);



            config.setValidSign(this.validSign);
            config.setValidPackageName(this.validPackageName);
            config.setVerifyPackageManager(this.verifyPackageManager);
            config.setExtra(this.extra);

            return config;
        }
    }

}
