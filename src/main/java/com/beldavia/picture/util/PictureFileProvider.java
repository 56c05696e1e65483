package com.beldavia.picture.util;

import androidx.core.content.FileProvider;

/**
 * The picture module's own FileProvider (authority &lt;package&gt;.beldavia.fileprovider, paths in
 * res/xml/beldavia_file_paths.xml), through which the system camera writes the photo.
 */
public class PictureFileProvider extends FileProvider {
}
