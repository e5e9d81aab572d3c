/*
 * Defines a flat table of public string constants, one per event path, with no methods, no
 * instances and no mutable state. Nearly every value is a slash-separated path starting with
 * "/c/", and many values are another constant's path with "Result" appended. Each field is a
 * static final String set from a literal, which makes it a compile-time constant. The Java
 * compiler copies such a constant into every class that reads it, so a changed value reaches a
 * caller only after that caller is recompiled.
 */
package cn.norrovia.base;

/** 方法名 */
public class BridgeEventPaths {
    /**
     * Values are compared as exact strings, so the spelling and letter case shown here are part of
     * each path. A caller that checks with equals, or uses the constant as a switch case label,
     * gets no match for a path that differs only in case.
     */
    public static final String END_STAGE = "/c/endStage";
    public static final String LOGIN_LOGOUT = "/c/loginLogout";
    public static final String WIPE_ACCOUNT_RESULT = "/c/wipeAccountResult";
    public static final String RETURN_MAIN_SCENE = "/c/returnMainScene";
    public static final String LOGIN_CANCEL = "/c/loginCancel";
    public static final String OPEN_ADVANCED_SETTING_RESULT = "/c/openAdvancedSettingResult";
    public static final String END_GAME = "/c/endGame";
    public static final String LOGIN_RESULT = "/c/loginResult";
    /**
     * Holds the same text as OPEN_INVITE_COMMENT_RESULT_ALT. Identical string literals resolve to
     * one interned String, so equals and == both report these two constants as equal.
     */
    public static final String OPEN_INVITE_COMMENT_RESULT = "/c/openInviteCommentResult";
    public static final String EXCHANGE_GIFT = "/c/exchangeGift";
    public static final String IS_LOGIN_RESULT = "/c/isLoginResult";
    public static final String SAVE_PIC_TO_GALLERY_RESULT = "/c/savePicToGalleryResult";
    public static final String JUMP_LEISURE_SUBJECT = "/c/jumpLeisureSubject";
    public static final String PRE_PAY_RESULT = "/c/prePayResult";
    /**
     * Equals JUMP_LEISURE_SUBJECT's value with "Result" appended: "/c/jumpLeisureSubject" +
     * "Result" gives "/c/jumpLeisureSubjectResult". The two members of such a pair are distinct
     * strings, so a check for one never matches the other.
     */
    public static final String JUMP_LEISURE_SUBJECT_RESULT = "/c/jumpLeisureSubjectResult";
    /**
     * Shares its value with OPEN_INVITE_COMMENT_ALT. A switch that names both as case labels does
     * not compile, because the two labels are the same constant.
     */
    public static final String OPEN_INVITE_COMMENT = "/c/openInviteComment";
    public static final String RESUME_SOUND = "/c/resumeSound";
    public static final String CLEAN_UP_GAME_ARCHIVE = "/c/cleanUpGameArchive";
    public static final String OPEN_VIVO_GAME_CENTER = "/c/openVivoGameCenter";
    public static final String LIFE_CYCLE = "/c/lifeCycle";
    public static final String SHOW_POINT_DEBUG_INFO = "/c/showPointDebugInfo";
    public static final String USER_LOGIN = "/c/userLogin";
    public static final String PAYMENT_SUCCESS = "/c/paymentSuccess";
    public static final String GET_USER_NUM_IN_RANK_RESULT = "/c/getUserNumInRankResult";
    public static final String USER_IS_LOGIN = "/c/userIsLogin";
    public static final String PAYMENT_ERROR = "/c/paymentError";
    public static final String GET_USER_INFO_BY_ID_IN_RANK_RESULT = "/c/getUserInfoByIdInRankResult";
    public static final String GET_ADV_STATE = "/c/getAdvState";
    public static final String PAYMENT_CANCEL = "/c/paymentCancel";
    public static final String GET_USER_INFO_LIST_BY_RANK_ID_RESULT = "/c/getUserInfoListByRankIdResult";
    public static final String CLICK_NATIVE_ADV = "/c/clickNativeAdv";
    public static final String SHOW_HXSDK_CL_DIALOG_RESULT = "/c/showHxsdkCLDialogResult";
    public static final String REPORT_USER_INFO_IN_RANK_RESULT = "/c/reportUserInfoInRankResult";
    public static final String CLOSE_NATIVE_ADV = "/c/closeNativeAdv";
    public static final String GIFT_SHOW_RESULT = "/c/giftShowResult";
    public static final String MODIFY_SCORE_BY_ARRAY_RESULT = "/c/modifyScoreByArrayResult";
    public static final String CLOSE_ALL_ADV_BY_TYPE = "/c/closeAllAdvByType";
    public static final String ONLINE_DATA = "/c/onlineData";
    public static final String MINIPLAY_BANHAO_LOGIN_RESULT = "/c/miniplayBanhaoLoginResult";
    public static final String CALL_PHONE = "/c/callPhone";
    /**
     * Spelled "getuserInfo" with a lowercase u, while "/c/getUserInfoMsg" and "/c/userInfoResult"
     * capitalize it. An incoming path is matched only if it uses exactly this spelling.
     */
    public static final String GET_USER_INFO = "/c/getuserInfo";
    public static final String OPEN_URL_WITH_BROWSER_RESULT = "/c/openUrlWithBrowserResult";
    /**
     * Same string as OPEN_INVITE_COMMENT, so the two names can be used interchangeably wherever
     * the value is compared or sent.
     */
    public static final String OPEN_INVITE_COMMENT_ALT = "/c/openInviteComment";
    public static final String USER_INFO_RESULT = "/c/userInfoResult";
    public static final String CHECK_TIME_CHANGE_RESULT = "/c/checkTimeChangeResult";
    public static final String SAVE_PIC_TO_GALLERY = "/c/savePicToGallery";
    public static final String GAME_ABOUT = "/c/gameAbout";
    /**
     * Same string as OPEN_INVITE_COMMENT_RESULT, so it matches the same incoming path as that
     * constant.
     */
    public static final String OPEN_INVITE_COMMENT_RESULT_ALT = "/c/openInviteCommentResult";
    public static final String OPEN_JUMP = "/c/openJump";
    public static final String GAME_HELP = "/c/gameHelp";
    public static final String GET_DYNAMIC_PAY_INFO_RESULT = "/c/getDynamicPayInfoResult";
    public static final String JUMP_OTHER_GAME = "/c/jumpOtherGame";
    public static final String RESULT_ADD_ADV = "/c/resultAddAdv";
    public static final String JOIN_QQ_GROUP_RESULT = "/c/joinQqGroupResult";
    public static final String SHOW_PRIVACY = "/c/showPrivacy";
    public static final String RESULT_POINT = "/c/resultPoint";
    public static final String GET_QQ_GROUP_NUM_RESULT = "/c/getQqGroupNumResult";
    public static final String OPEN_PERMISSION_SETTING = "/c/openPermissionSetting";
    public static final String RESULT_CONSUME = "/c/resultConsume";
    public static final String CHECK_REAL_NAME_RESULT = "/c/checkRealNameResult";
    public static final String WIPE_ACCOUNT = "/c/wipeAccount";
    public static final String CHANNEL_ID_RESULT = "/c/channelIdResult";
    public static final String CHECK_DEBUG_WHITE_USER_RESULT = "/c/checkDebugWhiteUserResult";
    public static final String OPEN_ADVANCED_SETTING = "/c/openAdvancedSetting";
    public static final String RESULT_GET_CDKEY = "/c/resultGetCdkey";
    public static final String GET_USER_CLOUD_STORAGE_RESULT = "/c/getUserCloudStorageResult";
    public static final String CHANGE_PATCH_INFO_RESULT = "/c/changePatchInfoResult";
    public static final String RESULT_USE_CDKEY = "/c/resultUseCdkey";
    public static final String SET_USER_CLOUD_STORAGE_RESULT = "/c/setUserCloudStorageResult";
    public static final String POST_MEGADATA = "/c/postMegadata";
    public static final String USE_CDKEY = "/c/useCdkey";
    public static final String COVER_LOCAL_STORAGE = "/c/coverLocalStorage";
    public static final String JOIN_QQ_GROUP = "/c/joinQqGroup";
    public static final String PUSH_REWARDS = "/c/pushRewards";
    public static final String MINI_GAME_TRACK_EVENT_RESULT = "/c/miniGameTrackEventResult";
    public static final String GET_QQ_GROUP_NUM = "/c/getQqGroupNum";
    public static final String COP_INFO_RESULT = "/c/copInfoResult";
    public static final String CHECK_NETWORK_RESULT = "/c/checkNetworkResult";
    public static final String GET_BASE_CHANNEL_INFO = "/c/getBaseChannelInfo";
    public static final String SHOW_HXSDK_CL_DIALOG = "/c/showHxsdkCLDialog";
    public static final String MEGADATA_SERVER = "/c/megadataServer";
    public static final String GET_USER_INFO_MSG_RESULT = "/c/getUserInfoMsgResult";
    public static final String OPEN_PAY = "/c/openPay";
    public static final String GET_USER_NUM_IN_RANK = "/c/getUserNumInRank";
    public static final String OPEN_ADV_RESULT = "/c/openAdvResult";
    public static final String ALX_SDK_REPORT_EVENT_RESULT = "/c/alxSdkReportEventResult";
    /**
     * EXIT_GAME_ALT holds this same value, so both names refer to one interned string. Only one of
     * them can label a case in any single switch.
     */
    public static final String EXIT_GAME = "/c/exitGame";
    public static final String GET_USER_INFO_BY_ID_IN_RANK = "/c/getUserInfoByIdInRank";
    public static final String REWARD_ADV_RESULT = "/c/rewardAdvResult";
    public static final String SEND_EMAIL_RESULT = "/c/sendEmailResult";
    public static final String OPEN_ADV = "/c/openAdv";
    public static final String GET_USER_INFO_LIST_BY_RANK_ID = "/c/getUserInfoListByRankId";
    public static final String OPEN_NATIVE_ADV_RESULT = "/c/openNativeAdvResult";
    /**
     * Has no "/c/" prefix, as does REPORT_EVENT_TO_THIRD. A prefix test such as startsWith("/c/")
     * returns false for these two values and true for every other value here.
     */
    public static final String REPORT_EVENT_TO_THIRD_RESULT = "reportEventToThirdResult";
    public static final String CLOSE_ADV = "/c/closeAdv";
    public static final String REPORT_USER_INFO_IN_RANK = "/c/reportUserInfoInRank";
    public static final String CLICK_NATIVE_ADV_RESULT = "/c/clickNativeAdvResult";
    public static final String OPEN_SHARE = "/c/openShare";
    public static final String MODIFY_SCORE_BY_ARRAY = "/c/modifyScoreByArray";
    public static final String CLICK_ADV_RESULT = "/c/clickAdvResult";
    public static final String UL_WEB_VIEW = "/c/ulWebView";
    public static final String MINIPLAY_BANHAO_LOGIN = "/c/miniplayBanhaoLogin";
    public static final String CLOSE_ADV_RESULT = "/c/closeAdvResult";
    public static final String SET_VERSION = "/c/setVersion";
    public static final String OPEN_URL_WITH_BROWSER = "/c/openUrlWithBrowser";
    public static final String SDK_CLOSE_ADV_RESULT = "/c/sdkCloseAdvResult";
    public static final String GET_CHANNEL_ID = "/c/getChannelId";
    public static final String CHECK_TIME_CHANGE = "/c/checkTimeChange";
    public static final String CLOSE_NATIVE_ADV_RESULT = "/c/closeNativeAdvResult";
    /**
     * Starts its final segment with a capital letter, as do EXIST, OPEN_BBS, OPEN_WEB, OPEN_ABOUT
     * and LOGIN_UI_INITED. A lowercased form such as "/c/openLogin" does not equal this value.
     */
    public static final String OPEN_LOGIN = "/c/OpenLogin";
    public static final String GET_DYNAMIC_PAY_INFO = "/c/getDynamicPayInfo";
    public static final String CLOSE_ALL_ADV_BY_TYPE_RESULT = "/c/closeAllAdvByTypeResult";
    /**
     * The capital E is significant: "/c/exist" and "/c/Exist" are different strings to equals and
     * to a switch.
     */
    public static final String EXIST = "/c/Exist";
    public static final String CHECK_REAL_NAME = "/c/checkRealName";
    public static final String GET_ADV_STATE_RESULT = "/c/getAdvStateResult";
    public static final String OPEN_MEMBER_CENTER = "/c/openMemberCenter";
    public static final String GET_USER_CLOUD_STORAGE = "/c/getUserCloudStorage";
    public static final String GET_BASE_CHANNEL_INFO_RESULT = "/c/getBaseChannelInfoResult";
    public static final String OPEN_PLATFORM = "/c/openPlatform";
    public static final String SET_USER_CLOUD_STORAGE = "/c/setUserCloudStorage";
    public static final String JUMP_NEW_GUIDE = "/c/jumpNewGuide";
    /**
     * "OpenBBS" keeps both the leading capital and the all-capital suffix, so it must be sent
     * exactly as written here.
     */
    public static final String OPEN_BBS = "/c/OpenBBS";
    public static final String MINI_GAME_TRACK_EVENT = "/c/miniGameTrackEvent";
    public static final String OPEN_VIVO_GAME_CENTER_RESULT = "/c/openVivoGameCenterResult";
    /**
     * Capitalized like OPEN_LOGIN, so "/c/openWeb" would not match.
     */
    public static final String OPEN_WEB = "/c/OpenWeb";
    public static final String CHECK_NETWORK = "/c/checkNetwork";
    public static final String UPDATE_VIVO_GAME_CENTER_MODE = "/c/updateVivoGameCenterMode";
    public static final String OPEN_MORE_GAME = "/c/openMoreGame";
    public static final String GET_USER_INFO_MSG = "/c/getUserInfoMsg";
    public static final String USER_LOGIN_RESULT = "/c/userLoginResult";
    /**
     * The matching result constant, OPEN_UL_MORE_GAME_RESULT, is spelled "/c/openULMoreGameResult"
     * with a capital L. Appending "Result" to this value gives "/c/openUlMoreGameResult", which
     * differs in case from that constant, so the result path cannot be built by concatenation
     * here.
     */
    public static final String OPEN_UL_MORE_GAME = "/c/openUlMoreGame";
    public static final String ALX_SDK_REPORT_EVENT = "/c/alxSdkReportEvent";
    public static final String USER_IS_LOGIN_RESULT = "/c/userIsLoginResult";
    public static final String AUTH_QUIT = "/c/authQuit";
    public static final String SEND_EMAIL = "/c/sendEmail";
    public static final String OPEN_JUMP_RESULT = "/c/openJumpResult";
    /**
     * Same leading capital as OPEN_WEB and OPEN_LOGIN, so the lowercase "/c/openAbout" does not
     * equal this value.
     */
    public static final String OPEN_ABOUT = "/c/OpenAbout";
    /**
     * No "/c/" prefix. Its companion REPORT_EVENT_TO_THIRD_RESULT is this value plus "Result",
     * also with no prefix, so the suffix pattern holds for this pair too.
     */
    public static final String REPORT_EVENT_TO_THIRD = "reportEventToThird";
    public static final String JUMP_OTHER_GAME_RESULT = "/c/jumpOtherGameResult";
    public static final String LEVEL_UP = "/c/levelUp";
    public static final String PAY_RESULT = "/c/payResult";
    public static final String JUMP_OTHER_GAME_REWARD_RESULT = "/c/jumpOtherGameRewardResult";
    public static final String SET_CHAR_INFO = "/c/setCharInfo";
    public static final String CHANNEL_INFO_RESULT = "/c/channelInfoResult";
    public static final String POST_MEGADATA_RESULT = "/c/postMegadataResult";
    /**
     * Uses a capital L and "UI" in capitals, so "/c/loginUIInited" or "/c/LoginUiInited" would not
     * match.
     */
    public static final String LOGIN_UI_INITED = "/c/LoginUIInited";
    /**
     * Duplicates EXIT_GAME exactly. A map keyed by these values would keep a single entry for both
     * names.
     */
    public static final String EXIT_GAME_ALT = "/c/exitGame";
    public static final String SHOW_PRIVACY_RESULT = "/c/showPrivacyResult";
    public static final String LOGIN = "/c/login";
    public static final String PAUSE_SOUND = "/c/pauseSound";
    public static final String CHANGE_PATCH_INFO = "/c/changePatchInfo";
    public static final String GET_CDKEY = "/c/getCdkey";
    public static final String SHARE_RESULT = "/c/shareResult";
    /**
     * Capital "UL" here, while OPEN_UL_MORE_GAME uses "Ul". Callers should take this constant
     * rather than deriving the result path from the request path.
     */
    public static final String OPEN_UL_MORE_GAME_RESULT = "/c/openULMoreGameResult";
    /**
     * Duplicates USE_CDKEY. RESULT_USE_CDKEY follows a different pattern ("result" + the name, not
     * the name + "Result"), so the suffix rule does not hold for this pair.
     */
    public static final String USE_CDKEY_ALT = "/c/useCdkey";
    public static final String LOGIN_SUCCESS = "/c/loginSuccess";
    public static final String UL_WEB_VIEW_RESULT = "/c/ulWebViewResult";
    public static final String PAUSE_GAME = "/c/pauseGame";
    public static final String LOGIN_SDK_FAILED = "/c/loginSdkFailed";
    /**
     * Concatenation reproduces this value: "/c/openPermissionSetting" + "Result" equals
     * "/c/openPermissionSettingResult", matching OPEN_PERMISSION_SETTING plus the suffix. The
     * OPEN_UL_MORE_GAME pair is the case-mismatched exception to this rule.
     */
    public static final String OPEN_PERMISSION_SETTING_RESULT = "/c/openPermissionSettingResult";
}
