package com.wellebex.common.model;

import com.wellebex.common.config.HsConfiguration;

import java.util.ArrayList;

/**
 * A kind of trade account the app can log in with (futures, stock options ...), as the trade
 * configuration lists it: type value, id, name, trade type code sent at login, the session type
 * it opens and its login inputs.
 */
public class TradeType {

    private int type;
    private int typeId;
    private String name;
    private String typeCode;
    private String sessionType;
    private ArrayList<LoginInput> loginInputs = new ArrayList<>();

    /**
     * The name of the configured trade type with this type value, "未知类型" when none is.
     */
    public static String getTypeName(int type) {
        for (TradeType tradeType : HsConfiguration.getInstance().getTradeInfoConfig().getTradeTypes()) {
            if (tradeType.getType() == type) {
                return tradeType.getName();
            }
        }
        return "未知类型";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public ArrayList<LoginInput> getLoginInputs() {
        return loginInputs;
    }

    /** A copy that a session may keep; its login input list is its own. */
    public TradeType copy() {
        TradeType copy = new TradeType();
        copy.type = type;
        copy.typeId = typeId;
        copy.name = name;
        copy.typeCode = typeCode;
        copy.sessionType = sessionType;
        copy.loginInputs = new ArrayList<>(loginInputs);
        return copy;
    }

    /**
     * One way to log in: its label, the login input type sent as input_content (资金账号,
     * 客户号 ...) and the content type of the value typed.
     */
    public static class LoginInput {

        public final String name;
        public final String inputContent;
        public final String contentType;

        public LoginInput(String name, String inputContent, String contentType) {
            this.name = name;
            this.inputContent = inputContent;
            this.contentType = contentType;
        }
    }
}
