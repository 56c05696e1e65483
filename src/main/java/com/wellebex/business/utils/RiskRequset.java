/*
 * Holds the endpoint URLs of the risk questionnaire service as constants. Each URL is a fixed path
 * appended to one base URL taken from the parameter config.
 */
package com.wellebex.business.utils;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;

/**
 * 风险问卷请求
 */
public class RiskRequset {
    /**
     * Read once when the class is initialized, so every URL below keeps the base that was in
     * effect at that moment, and later config changes do not reach them. The appended paths have
     * no leading slash, so the configured base has to end with one.
     */
    public static final String baseUrl = HsConfiguration.getInstance().getParamConfig().getConfig(ParamConfig.stockUserRiskUrl);

    /**
     * 根据账号、业务类型获取问卷信息
     */
    public static final String queryClientUrl = baseUrl + "yafco/queryForClient.json";

    /**
     * 根据账号、业务类型获取客户问卷信息
     */
    public static final String searchCustomerUrl = baseUrl + "citicsf/searchCustomer.json";
    /**
     * 获取指定试卷（getOnePaperAll）
     */
    public static final String getPaperUrl = baseUrl + "citicsf/getOnePaperAll.json";

    /**
     * 投资者提交测评答案,计算风险测评分数（countQuestionAnswer）
     */
    public static final String countAnswerUrl = baseUrl + "citicsf/countQuestionAnswer.json";

    /**
     * 确认投资者的题目答案和对应的分数（comfireQuestionAnswer）
     */
    public static final String confirmAnswerUrl = baseUrl + "citicsf/comfireQuestionAnswer.json";

    /**
     * 创建投资者的风险测评试卷（addTaskForDocument）
     */
    public static final String addTaskUrl = baseUrl + "yafco/addTaskForDocument.json";

    /**
     * 查询投资者的风险测评记录（queryForTaskDoc）
     */
    public static final String queryTaskUrl = baseUrl + "yafco/queryForTaskDoc.json";

    /**
     * 风险测评业务数据提交接口（submitTaskForDocument）
     */
    public static final String submitTaskUrl = baseUrl + "yafco/submitTaskForDocument.json";

    /**
     * 根据map“风险类型”获取对应取值（queryProperDict）
     */
    public static final String queryDictUrl = baseUrl + "yafco/queryProperDict.json";
}
