/*
 * Empty subclass that inherits all behavior from AndroidX FileProvider.
 */
package cn.norrovia.base;

import androidx.core.content.FileProvider;

public class ULFileProvider extends FileProvider {
}
