/*
 * Single-method callback carrying a string result; NorroViaReflecter passes it to the SDK's init.
 */
package cn.norrovia.reflecter;

public interface NorroViaListener {
    void onResponse(String result);
}
