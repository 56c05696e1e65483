// Stand-in for the hybrid framework's LightResourcePathUtils (com.wellebex.gmubase, not
// available): maps "LightResource://" addresses to files under AppConfig's GMU folder:
// commonFile/<name>, <custom dir>/<name> (e.g. commonTempFile for "tmp_" files) and
// LightMiniappFile/<isolation>/<name> for "mp_<isolation>/<name>".
package com.wellebex.gmubase.utils;

import com.wellebex.gmubase.manager.AppConfig;

import java.io.File;
import java.util.UUID;

public final class LightResourcePathUtils {

    static final String SCHEME = "LightResource://";
    static final String MINI_APP_PREFIX = "mp_";
    private static final String COMMON_DIR = "commonFile";
    private static final String MINI_APP_DIR = "LightMiniappFile";

    private LightResourcePathUtils() {
    }

    public static boolean isLightResourcePath(String path) {
        return path != null && path.startsWith(SCHEME) && path.length() > SCHEME.length();
    }

    /** A LightResource address whose name starts with prefix (e.g. "tmp_"). */
    public static boolean isLightResourcePath(String path, String prefix) {
        return isLightResourcePath(path) && path.startsWith(SCHEME + prefix);
    }

    /** Lower-case extension of a file name or URL (query and fragment ignored); "" when none. */
    public static String getFileExtension(String nameOrUrl) {
        if (nameOrUrl == null) {
            return "";
        }
        String s = nameOrUrl;
        int cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        return FileTool.getExtensionName(s);
    }

    /** A new resource with a unique name: prefix + random id + "." + extension (else fileName's). */
    public static GmuLightResource generateGmuLightResource(String prefix, String fileName, String extension) {
        String id = UUID.randomUUID().toString().replace("-", "");
        String type = extension == null || extension.isEmpty() ? getFileExtension(fileName) : extension;
        String ext = type.isEmpty() ? "" : "." + type;
        return new GmuLightResource((prefix == null ? "" : prefix) + id + ext, null);
    }

    /** Parses an address whose name starts with prefix; null for anything else. */
    public static GmuLightResource getGmuLightResource(String path, String prefix) {
        if (!isLightResourcePath(path, prefix == null ? "" : prefix)) {
            return null;
        }
        return parse(path);
    }

    public static String getGmuCommonFilePath() {
        return AppConfig.QII__LOCAL_FILEPATH_TRANSFER + COMMON_DIR;
    }

    public static String getGmuMiniAppFilePath(String isolationPath) {
        return AppConfig.QII__LOCAL_FILEPATH_TRANSFER + MINI_APP_DIR + File.separator + isolationPath;
    }

    public static String generateGmuCustomFilePath(String dirName) {
        return AppConfig.QII__LOCAL_FILEPATH_TRANSFER + dirName;
    }

    public static String lightResourceToGmuCommonPath(GmuLightResource resource) {
        if (resource.getIsolationPath() != null) {
            return getGmuMiniAppFilePath(resource.getIsolationPath()) + File.separator + resource.getFileName();
        }
        return getGmuCommonFilePath() + File.separator + resource.getFileName();
    }

    /** The file behind an address; null when it is no LightResource address. */
    public static String lightResourceToGmuCommonPath(String path) {
        GmuLightResource resource = parse(path);
        return resource == null ? null : lightResourceToGmuCommonPath(resource);
    }

    public static String lightResourceToGmuMiniAppFilePath(String path, String isolationPath) {
        GmuLightResource resource = parse(path);
        return resource == null ? null : getGmuMiniAppFilePath(isolationPath) + File.separator + resource.getFileName();
    }

    public static String lightResourceToGmuCustomPath(GmuLightResource resource, String dirName) {
        return generateGmuCustomFilePath(dirName) + File.separator + resource.getFileName();
    }

    public static String lightResourceToGmuCustomPath(String path, String dirName) {
        GmuLightResource resource = parse(path);
        return resource == null ? null : lightResourceToGmuCustomPath(resource, dirName);
    }

    private static GmuLightResource parse(String path) {
        if (!isLightResourcePath(path)) {
            return null;
        }
        String rest = path.substring(SCHEME.length());
        if (rest.startsWith(MINI_APP_PREFIX) && rest.indexOf('/') > MINI_APP_PREFIX.length()) {
            int slash = rest.indexOf('/');
            return new GmuLightResource(rest.substring(slash + 1), rest.substring(MINI_APP_PREFIX.length(), slash));
        }
        return new GmuLightResource(rest, null);
    }
}
