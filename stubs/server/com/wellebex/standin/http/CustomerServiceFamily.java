// Stand-in for the customer-service question bot behind online_customer_service_url (keyword,
// request_num, channel): the questions held here whose title or keywords contain the keyword, as
// {"flag":"false","qa":[{title, qa_answer, qa_answer_type}]}, otherwise {"flag":"true","reminder":...}.
// The keywords asked are kept. Behind social_communication_url (GET ?jsonstring={mobileNo, custName,
// custNo, account}&sign=md5("jsonstring=" + jsonstring + "+" + key)) the chat page of that customer;
// behind question_url (?&tel=) the questions held, with the hotline asked for; behind
// online_mine_service_url the online service page.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CustomerServiceFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/online_customer_service_url";
    public static final String REMINDER = "没有找到相关问题，请换个问法，或拨打客服电话。";
    /** The path of social_communication_url, and the key the app signs the chat request with. */
    public static final String CHAT_PATH = "/im-client/sign";
    public static final String FAQ_PATH = "/question_url/";
    public static final String SERVICE_PATH = "/online_mine_service_url/";
    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private final List<JSONObject> questions = new CopyOnWriteArrayList<>();
    public final List<String> asked = new CopyOnWriteArrayList<>();

    public CustomerServiceFamily() {
        addQuestion("如何开户", "开户 开通 账户", "在首页点击“期货开户”，按提示完成身份验证和适当性评估即可。", "0");
        addQuestion("如何修改密码", "密码 修改", "在“我的-个人信息-修改密码”中输入原密码和新密码。", "0");
        addQuestion("交易时间", "交易时间 夜盘", "日盘 9:00-15:00，夜盘 21:00 起，以交易所公告为准。", "0");
    }

    public void addQuestion(String title, String keywords, String answer, String answerType) {
        JSONObject q = new JSONObject(true);
        q.put("title", title);
        q.put("keywords", keywords);
        q.put("qa_answer", answer);
        q.put("qa_answer_type", answerType);
        questions.add(q);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (call.path.equals(CHAT_PATH)) {
            String json = String.valueOf(call.param("jsonstring"));
            if (!md5("jsonstring=" + json + "+" + SIGN_KEY).equals(call.param("sign"))) {
                call.send(403, "text/plain; charset=utf-8", "bad sign".getBytes(StandardCharsets.UTF_8));
                return true;
            }
            JSONObject customer = JSONObject.parseObject(json);
            call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>在线客服</title></head><body><p>"
                    + customer.getString("custName") + "（客户号 " + customer.getString("custNo") + "），您好，请问有什么可以帮您？</p></body></html>");
            return true;
        }
        if (call.path.equals(FAQ_PATH)) {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>常见问题</title></head><body><h3>常见问题</h3>");
            for (JSONObject q : questions) {
                html.append("<h4>").append(q.getString("title")).append("</h4><p>").append(q.getString("qa_answer")).append("</p>");
            }
            call.text("text/html; charset=utf-8", html.append("<p>客服电话 ").append(call.param("tel")).append("</p></body></html>").toString());
            return true;
        }
        if (call.path.equals(SERVICE_PATH)) {
            call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>在线客服</title></head><body>"
                    + "<p>您好，在线客服为您服务，请问有什么可以帮您？</p></body></html>");
            return true;
        }
        if (!call.path.equals(PREFIX) && !call.path.equals(PREFIX + "/")) {
            return false;
        }
        String keyword = String.valueOf(call.param("keyword")).trim();
        asked.add(keyword);
        int limit = call.param("request_num") == null ? 10 : Integer.parseInt(call.param("request_num"));
        JSONArray qa = new JSONArray();
        for (JSONObject q : questions) {
            if (qa.size() < limit && !keyword.isEmpty()
                    && (q.getString("title").contains(keyword) || keyword.contains(q.getString("title"))
                    || q.getString("keywords").contains(keyword))) {
                JSONObject item = new JSONObject(true);
                item.put("title", q.getString("title"));
                item.put("qa_answer", q.getString("qa_answer"));
                item.put("qa_answer_type", q.getString("qa_answer_type"));
                qa.add(item);
            }
        }
        JSONObject reply = new JSONObject(true);
        if (qa.isEmpty()) {
            reply.put("flag", "true");
            reply.put("reminder", REMINDER);
        } else {
            reply.put("flag", "false");
            reply.put("qa", qa.toJSONString());
        }
        call.json(reply.toJSONString());
        return true;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
