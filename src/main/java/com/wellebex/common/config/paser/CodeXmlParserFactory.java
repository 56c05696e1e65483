/*
 * Returns a new CodeXmlParser whatever version is passed.
 */
package com.wellebex.common.config.paser;

/**
 * 按码表文件版本选择解析器；v2 是当前唯一的格式。
 */
public class CodeXmlParserFactory {

    public static CodeXmlParser create(String version) {
        return new CodeXmlParser();
    }
}
