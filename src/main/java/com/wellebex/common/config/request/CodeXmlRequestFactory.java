/*
 * Builds a CodeXmlRequest whose only override is the file name derived from the version; the
 * callback and context go to its constructor.
 */
package com.wellebex.common.config.request;

import android.content.Context;

/**
 * 按码表文件版本建立下载请求，文件名为 futures_code_版本.xml（同名文件可预置在 assets）。
 */
public class CodeXmlRequestFactory {

    public static CodeXmlRequest create(final String version, CodeXmlRequest.CodeXmlRequestCallBack callBack, Context context) {
        return new CodeXmlRequest(callBack, context) {
            @Override
            public String getFileName() {
                // Version "v2" gives futures_code_v2.xml.
                return "futures_code_" + version + ".xml";
            }
        };
    }
}
