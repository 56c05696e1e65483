/*
 * Empty subclass of the androidx FileProvider that inherits all of its behaviour unchanged.
 */
package com.wellebex.business.utils;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
