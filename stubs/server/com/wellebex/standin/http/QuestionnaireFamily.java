// Stand-in for the contact centre's third-party API behind yalc_contact_center_address
// (POST api.thirdparty.call.service with resCode, opCode, jsonParams, Timestamp, SignatureKey ...):
// getActPapers answers the questionnaires held here as {"dataSetResult":[{"data":[...]}]}.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QuestionnaireFamily implements HttpStandIn.Family {

    public static final String PATH = "/yalc_contact_center_address/api.thirdparty.call.service";

    private final List<JSONObject> papers = new CopyOnWriteArrayList<>();
    /** The form parameters of each call. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    public void addPaper(String name) {
        JSONObject paper = new JSONObject(true);
        paper.put("paper_id", String.valueOf(papers.size() + 1));
        paper.put("paper_name", name);
        papers.add(paper);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.equals(PATH)) {
            return false;
        }
        requests.add(Map.copyOf(call.params));
        JSONObject reply = new JSONObject(true);
        if (!"getActPapers".equals(call.param("opCode")) || call.param("SignatureKey") == null) {
            reply.put("error_no", "-1");
            reply.put("error_info", "unsupported call");
            call.json(reply.toJSONString());
            return true;
        }
        JSONObject set = new JSONObject(true);
        set.put("data", new JSONArray(List.copyOf(papers)));
        JSONArray result = new JSONArray();
        result.add(set);
        reply.put("error_no", "0");
        reply.put("dataSetResult", result);
        call.json(reply.toJSONString());
        return true;
    }
}
