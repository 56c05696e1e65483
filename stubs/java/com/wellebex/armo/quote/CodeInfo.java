// Stand-in for the armo network SDK: a contract code with its numeric code type (market 0xF000, sub-market 0x0F00, kind 0x000F).
package com.wellebex.armo.quote;

import java.io.Serializable;

public class CodeInfo implements Serializable {
    private String code;
    private short codeType;

    public CodeInfo() {
    }

    public CodeInfo(String code, int codeType) {
        this.code = code;
        this.codeType = (short) codeType;
    }

    public String getCode() {
        return code;
    }

    public short getCodeType() {
        return codeType;
    }

    /** The market bits of the code type, e.g. 0x1000, 0x2000, 0x4000. */
    public int getMarket() {
        return codeType & 0xF000;
    }

    /** The kind (security class) bits of the code type. */
    public int getKind() {
        return codeType & 0x000F;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CodeInfo)) {
            return false;
        }
        CodeInfo other = (CodeInfo) o;
        return codeType == other.codeType && (code == null ? other.code == null : code.equals(other.code));
    }

    @Override
    public int hashCode() {
        return (code == null ? 0 : code.hashCode()) * 31 + codeType;
    }

    @Override
    public String toString() {
        return code + "/" + Integer.toHexString(codeType & 0xFFFF);
    }
}
