/*
 * Callback reporting whether statistics setup succeeded, with a message on failure.
 */
package cn.norrovia.statistics;

public interface ULIStatisticsInitListener {

    void success();

    void fail(String msg);

}
