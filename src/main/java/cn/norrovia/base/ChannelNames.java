/*
 * Holds the lower-case channel name strings as constants, so that channel checks share one
 * spelling of each name.
 */
package cn.norrovia.base;

public class ChannelNames {
    public final static String HUAWEI = "huawei";
    public final static String XIAOMI = "xiaomi";
    public final static String VIVO = "vivo";
    public final static String OPPO = "oppo";
    public final static String HONOR = "honor";
    public final static String JOY233 = "joy233";
    public final static String MARRS = "marrs";
    public final static String TAPTAP = "taptap";
    /**
     * 谷歌1%计划的渠道
     */
    public final static String GOOGLE_ONE_PERCENT = "google_one_percent";
}
