// Stand-in for the hybrid framework's GmuLightResource (com.wellebex.gmubase, not available): a
// file that pages name as "LightResource://<name>" or "LightResource://mp_<isolation>/<name>".
package com.wellebex.gmubase.utils;

public class GmuLightResource {

    private final String fileName;
    private final String isolationPath;

    GmuLightResource(String fileName, String isolationPath) {
        this.fileName = fileName;
        this.isolationPath = isolationPath;
    }

    public String getFileName() {
        return fileName;
    }

    String getIsolationPath() {
        return isolationPath;
    }

    /** The address pages use for this file. */
    public String getSourcePath() {
        return LightResourcePathUtils.SCHEME + (isolationPath == null ? "" : LightResourcePathUtils.MINI_APP_PREFIX + isolationPath + "/") + fileName;
    }
}
