/*
 * Runs only for an enabled button; a disabled button skips it.
 */
package cn.norrovia.module.sdk.floatwindow.listener;

/**
 * Told when the float button is clicked, after the menu has opened.
 */
public interface FloatClickListener {
    void onClick();
}
