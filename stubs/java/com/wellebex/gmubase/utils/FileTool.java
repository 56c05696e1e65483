// Stand-in for the hybrid framework's FileTool (com.wellebex.gmubase, not available): file
// extensions and the MIME type of each.
package com.wellebex.gmubase.utils;

public final class FileTool {

    /** {extension, MIME type} pairs. */
    public static final String[][] MIME_MAPTABLE = {
            {"apk", "application/vnd.android.package-archive"},
            {"bmp", "image/bmp"}, {"gif", "image/gif"}, {"jpeg", "image/jpeg"}, {"jpg", "image/jpeg"},
            {"png", "image/png"}, {"webp", "image/webp"},
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"pdf", "application/pdf"}, {"txt", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"},
            {"xml", "text/xml"}, {"json", "application/json"}, {"csv", "text/csv"},
            {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"},
            {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"mp4", "video/mp4"}, {"3gp", "video/3gpp"},
    };

    private FileTool() {
    }

    /** Lower-case extension of a file name or path without the dot; "" when there is none. */
    public static String getExtensionName(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
