/*
 * Plain Application subclass with no behaviour beyond Android's own.
 */
package cn.norrovia.base;

import android.app.Application;

public class SdkApplication extends Application {
}
