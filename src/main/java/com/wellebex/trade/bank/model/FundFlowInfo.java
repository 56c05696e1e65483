package com.wellebex.trade.bank.model;

import com.wellebex.common.utils.Tool;

import java.io.Serializable;
import java.util.Date;

/**
 * 资金流水信息
 */
public class FundFlowInfo implements Serializable, Comparable<FundFlowInfo>{

    public String branchNo;

    public String fundAccount;

    public String bankNo;

    public String bankName;

    public String entrustNo;

    public String futuSourceFlag;

    public String moneyType;

    public String moneyName;

    public String occurBalance;

    public String entrustTime;

    public String bankEntrustStatus;

    public String bankEntrustStatusName;

    public String bankErrorNo;

    public String cancelInfo;

    public String positionStr;

    public String initDate;

    public String currDate;

    public String extTransType;

    public String bktransStatus;



    /**
     * Sorts the latest entrust time first, comparing only the time of day (HH:mm:ss), not the
     * date. A time that fails to parse is placed after one that parses; two such times are equal.
     */
    @Override
    public int compareTo(FundFlowInfo other) {
        Date thisDate = Tool.parseDate(this.entrustTime,"HH:mm:ss");
        Date otherDate = Tool.parseDate(other.entrustTime,"HH:mm:ss");
        if(thisDate!=null && otherDate!=null){
            return  otherDate.compareTo(thisDate);
        }else if(thisDate==null && otherDate==null){
            return 0;
        }else {
            return thisDate==null ? 1 : -1;
        }
    }
}
