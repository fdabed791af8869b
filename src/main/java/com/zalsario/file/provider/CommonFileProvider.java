/*
 * Subclass of the AndroidX FileProvider with no members of its own, so it behaves exactly like
 * FileProvider.
 */
package com.zalsario.file.provider;

import androidx.core.content.FileProvider;

public class CommonFileProvider extends FileProvider {

}
