// Stand-in for the armo network SDK: file download reply (303); file_content carries the file Base64 encoded.
package com.wellebex.armo.sdk.common.busi.macs;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class MacsFileDownPacket extends TablePacket {
    public MacsFileDownPacket(byte[] body) {
        super(body);
    }

    public String getFileName() {
        return getInfoByParam("file_name");
    }

    public String getFilePath() {
        return getInfoByParam("file_path");
    }

    public byte[] getFileData() {
        String content = getInfoByParam("file_content");
        return content == null ? null : Base64.getDecoder().decode(content);
    }

    /** The file as UTF-8 text. */
    public String getFileContent() {
        byte[] data = getFileData();
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
