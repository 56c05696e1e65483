// Stand-in for the user agreement and the privacy policy behind user_agreement_url and
// individual_privacy_url (the paths of their default addresses, their host pointed here), the pages
// that the agreement dialog and the settings open.
package com.wellebex.standin.http;

import java.io.IOException;

public final class AgreementFamily implements HttpStandIn.Family {

    public static final String AGREEMENT = "/user/user-agreement.html";
    public static final String PRIVACY = "/user/privacy-policy.html";

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        String title;
        String text;
        if (call.path.equals(AGREEMENT)) {
            title = "用户协议";
            text = "<p>本协议是您与本公司就使用期货交易客户端所订立的协议。</p><p>您应妥善保管账户和密码，期货交易有风险，入市需谨慎。</p>";
        } else if (call.path.equals(PRIVACY)) {
            title = "隐私政策";
            text = "<p>我们收集的信息：手机号码、设备信息和交易账户信息，仅用于提供行情、交易和客户服务。</p>"
                    + "<p>未经您同意，我们不会向第三方提供您的个人信息。</p>";
        } else {
            return false;
        }
        call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + text + "</body></html>");
        return true;
    }
}
