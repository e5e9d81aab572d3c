/*
 * Shared constants for the statistics component: new-user guide flags, event type names, extra
 * parameter keys, read and write message codes, class-name defaults, the component version string
 * and real-name status values.
 */
package cn.norrovia.statistics;

public class ULStatisticsConstant {

    public static final String NON_NEW_USER_GUIDE = "0";
    public static final String NEW_USER_GUIDE = "1";

    public static final String TYPE_NAME_COMMON_EVENT = "commonEvent";
    public static final String TYPE_NAME_LEVEL_START = "levelStart";
    public static final String TYPE_NAME_LEVEL_COMPLETE = "levelComplete";
    public static final String TYPE_NAME_ITEM_BUY = "itemBuy";
    public static final String TYPE_NAME_BUY_ACTION = "buyAction";
    public static final String TYPE_NAME_COIN_CHANGE = "coinChange";
    public static final String TYPE_NAME_VIDEO_POINT_EVENT = "videoPointEvent";


    public static final String EXTRA_PARAM_APP_ID = "appId";
    public static final String EXTRA_PARAM_USER_ID = "userId";
    public static final String EXTRA_PARAM_ADDRESS = "address";

    public static final String EXTRA_PARAM_IS_THIRD = "isThird";
    public static final String EXTRA_PARAM_MEGA_DATA_VERSION = "megaDataVersion";
    public static final String EXTRA_PARAM_FAST_UPLOAD = "fastUpload";

    /**
     * READ_MSG_READ_DATA and WRITE_MSG_REWRITE_DATA share the value 0, so code comparing the int
     * alone cannot tell them apart.
     */
    public static final int READ_MSG_READ_DATA = 0;
    public static final int WRITE_MSG_REWRITE_DATA = 0;
    public static final int WRITE_MSG_WRITE_DATA = 1;

    /**
     * Binary class names in the form Class.forName expects, where each $ separates a nested class
     * from its enclosing one.
     */
    public static final String DEFAULT_PACKAGE_MANAGER_NAME = "android.content.pm.IPackageManager$Stub$Proxy";

    public static final String DEFAULT_APPLICATION_NAME = "cn.norrovia.base.ULApplication";

    public static final String SDK_VERSION = "2.0.6";



    public static final String STATISTICS_REAL_NAME_STATUS_SUCCESS="succ";
    public static final String STATISTICS_REAL_NAME_STATUS_NONE="none";
    public static final String STATISTICS_REAL_NAME_STATUS_SKIP="skip";
    public static final String STATISTICS_REAL_NAME_STATUS_FAIL="fail";

}
