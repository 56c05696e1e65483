package com.wellebex.filegmu.utils;

import androidx.core.content.FileProvider;

/**
 * The file GMU's own FileProvider (authority &lt;package&gt;.filegmu.provider, paths in
 * res/xml/filegmu_provider_paths.xml), through which previewed files are handed to other apps.
 */
public class FileGmuProvider extends FileProvider {
}
