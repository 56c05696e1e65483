/*
 * Holds one reply of the price-warning service as a bean: the setters fill success, msg and data,
 * and each DataBean in data carries one warning with its contract and limits. Every limit and flag
 * stays a string exactly as it arrives, so any comparison or arithmetic needs the caller to parse
 * it first; only the id is numeric.
 */
package com.wellebex.quote.model;

import java.util.List;

/**
 * A reply of the cloud price-warning service ({success:"true", msg, data:[...]}), read with fastjson;
 * each data item is one warning of the user on one contract.
 */
public class YuJingEntiryCopy {

    /**
     * Kept as text, so the outcome is checked by comparing strings rather than as a boolean.
     */
    private String success;
    private String msg;
    /**
     * Stays null when the reply has no data key; nothing here replaces it with an empty list.
     */
    private List<DataBean> data;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /** One warning: its id, owner, contract and the four limits with their use flags ("1" in use). */
    public static class DataBean {
        /**
         * A primitive long, so a warning read without an id holds 0 rather than null.
         */
        private long yjId;
        private String userId;
        private String contractCode;
        private String contractName;
        private String marketType;
        /**
         * Each limit is paired with the use flag declared after it: upPrice with useUpPrice,
         * downPrice with useDownPrice, upRange with useUpRange and downRange with useDownRange.
         * The pairs are independent, so any subset of the four can be in use at once.
         */
        private String upPrice;
        private String useUpPrice;
        private String downPrice;
        private String useDownPrice;
        private String upRange;
        private String useUpRange;
        private String downRange;
        private String useDownRange;

        /**
         * The property names given by these getter and setter pairs are what get matched against
         * the reply's keys, so renaming one stops that key from being read.
         */
        public long getYjId() {
            return yjId;
        }

        public void setYjId(long yjId) {
            this.yjId = yjId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getContractCode() {
            return contractCode;
        }

        public void setContractCode(String contractCode) {
            this.contractCode = contractCode;
        }

        public String getContractName() {
            return contractName;
        }

        public void setContractName(String contractName) {
            this.contractName = contractName;
        }

        public String getMarketType() {
            return marketType;
        }

        public void setMarketType(String marketType) {
            this.marketType = marketType;
        }

        public String getUpPrice() {
            return upPrice;
        }

        public void setUpPrice(String upPrice) {
            this.upPrice = upPrice;
        }

        public String getUseUpPrice() {
            return useUpPrice;
        }

        public void setUseUpPrice(String useUpPrice) {
            this.useUpPrice = useUpPrice;
        }

        public String getDownPrice() {
            return downPrice;
        }

        public void setDownPrice(String downPrice) {
            this.downPrice = downPrice;
        }

        public String getUseDownPrice() {
            return useDownPrice;
        }

        public void setUseDownPrice(String useDownPrice) {
            this.useDownPrice = useDownPrice;
        }

        public String getUpRange() {
            return upRange;
        }

        public void setUpRange(String upRange) {
            this.upRange = upRange;
        }

        public String getUseUpRange() {
            return useUpRange;
        }

        public void setUseUpRange(String useUpRange) {
            this.useUpRange = useUpRange;
        }

        public String getDownRange() {
            return downRange;
        }

        public void setDownRange(String downRange) {
            this.downRange = downRange;
        }

        public String getUseDownRange() {
            return useDownRange;
        }

        public void setUseDownRange(String useDownRange) {
            this.useDownRange = useDownRange;
        }
    }
}
