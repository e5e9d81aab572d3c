/*
 * Integer type codes for statistics records, with the comments above them describing each case.
 * Some codes share a value: ULA_TEST and ULA_GAME_BASE_INFO are both 1, ULA_GAME_USER_EVENT and
 * ULA_GAME_COIN_CHANGE are both 5, and ULA_GAME_POINT_EVENT and ULA_GAME_COMMON_EVENT are both 7.
 * A plain int comparison therefore cannot tell those pairs apart.
 */
package cn.norrovia.statistics;

public class ULStatisticsType {


    public static final int ULA_TEST = 1;
    /**
     * 单机游戏插件安装/添加公众号/点击公众号
     */
    public static final int ULA_ICON_CLICKED = 100;

    /**
     * 单机游戏插件安装请求	单机插件安装请求
     */
    public static final int ULA_PLUGIN_INSTALL_REQUEST = 101;
    /**
     * 单机游戏插件安装	单机插件安装
     */
    public static final int ULA_PLUGIN_INSTALL = 102;
    /**
     * 游戏直接推送通知
     */
    public static final int ULA_GAME_PUSH = 103;
    /**
     * 插件安包推送通知
     */
    public static final int ULA_PLUGIN_PUSH_APK = 104;

    public static final int ULA_ULTRALISK_GAME_INSTALL = 105;

    /**
     * 游戏逻辑开始 	点击通知/点击游戏
     */
    public static final int ULA_GAME_BASE_INFO = 1;
    /**
     * 游戏结束（分享，插屏，激励视频，banner）		关闭游戏 关闭广告
     */
    public static final int ULA_GAME_ADV_INFO = 3;
    /**
     * 游戏内支付		支付成功返回 支付失败
     */
    public static final int ULA_GAME_PAY_INFO = 2;
    /**
     * COP的请求数据	玩家循环数据
     */
    public static final int ULA_GAME_COP_REQUEST = 4;
    /**
     * 游戏SocialX插件方法调用接口	分享 公众号 社区
     */
    public static final int ULA_GAME_USER_EVENT = 5;
    /**
     * 在线时长
     */
    public static final int ULA_GAME_USER_ONLINE_TIME = 6;
    /**
     * 游戏通用事件接口
     */
    public static final int ULA_GAME_POINT_EVENT = 7;

    public static final int ULA_GAME_COMMON_EVENT=7;

    /**
     * 关卡开始点数据
     */
    public static final int ULA_GAME_LEVEL_START = 8;
    /**
     * 关卡结束点数据
     */
    public static final int ULA_GAME_LEVEL_COMPLETE = 9;
    /**
     * 装备项目购买点数据
     */
    public static final int ULA_GAME_ITEM_BUY = 10;

    public static final int ULA_GAME_BUY_ACTION = 11;
    /**
     * 金币增减点数据
     */
    public static final int ULA_GAME_COIN_CHANGE = 5;


    public static final int ULA_GAME_VIDEO_POINT_EVENT = 12;

    /**
     * 礼品兑换记录信息	点击获取时
     */
    public static final int ULA_GAME_EXCHANGE_GIFT = 106;



    public static final int ULA_ADV_USER_INFO = 917;

    /**
     * Deprecated, so the compiler warns wherever this constant is used.
     */
    @Deprecated
    public static final int ULA_GAME_SDK_BASE_INFO = 14;
}
