/*
 * Event identifiers for statistics reporting, kept as numeric strings, with the comment above each
 * constant naming the action it marks. The values are declared out of numeric order, so 200
 * appears after 204 and 300 after 302.
 */
package cn.norrovia.statistics;

/**
 * Each value occurs only once in this class, so any id string matches exactly one constant.
 */
public class ULStatisticsEventId {
    /**
     * 点击分享
     */
    public static final String OPEN_SHARE = "100";
    /**
     * 分享结果
     */
    public static final String CLICK_SHARE = "101";
    /**
     * 添加公众号
     */
    public static final String ADD_SUBSCRIPTION = "102";
    /**
     * 点击公众号
     */
    public static final String CLICK_SUBSCRIPTION = "103";
    /**
     * 埋点：更多精彩中心点击
     */
    public static final String CLICK_MORE_GAME_ICON_SINGLE = "104";
    /**
     * 埋点：更多精彩中心换一换
     */
    public static final String CLICK_MORE_GAME_ICON_REWARD = "105";
    /**
     * 更多精彩中心点击进入
     */
    public static final String CLICK_MORE_GAME_ICON_LIST = "106";
    /**
     * CDK
     */
    public static final String CDK = "107";
    /**
     * 游戏页-用户点击系统按钮
     */
    public static final String CLICK_MORE_GAME_CHANNEL_SYSTEM_BUTTON = "108";
    /**
     * IOS 第三方授权时写入userId
     */
    public static final String IOS_USERID_EVENT = "201";
    /**
     * 实名认证
     */
    public static final String REAL_NAME_AUTHENTICATION = "202";
    /**
     * 登录事件
     */
    public static final String LOGIN_EVENT = "203";
    /**
     * 游戏包事件
     */
    public static final String GAME_PACK_EVENT = "204";
    /**
     * 发起微信自拓
     */
    public static final String WEIXIN_TOUFANG="200";
    /**
     * 添加快捷方式
     */
    public static final String ADD_SHORTCUT="301";
    /**
     * 添加收藏夹
     */
    public static final String ADD_FAVORITES="302";
    /**
     * 启动场景
     */
    public static final String LAUNCH_SCENE="300";

    //  广告事件ID
    /**
     * 信息流&开屏广告点击
     */
    public static final String NATIVE_ADV_CLICK_EVENT = "109";
    /**
     * 广告数据上报
     */
    public static final String NATIVE_ADV_DATA_UPLOAD_EVENT = "888";
}
