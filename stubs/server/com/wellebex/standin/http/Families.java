// Stand-in HTTP services: the URL families the HTTP stand-in answers (one line each).
package com.wellebex.standin.http;

import java.util.ArrayList;
import java.util.List;

public final class Families {

    private Families() {
    }

    /** Every family, fresh (each keeps its own state). */
    public static List<HttpStandIn.Family> all() {
        List<HttpStandIn.Family> all = new ArrayList<>();
        all.add(new CloudFamily());
        all.add(new QuoteTokenFamily());
        all.add(new QuoteSearchFamily(all));
        all.add(new ForeignQuoteFamily(all));
        all.add(new OptionInfoFamily());
        all.add(new OperationCenterFamily());
        all.add(new PdfFileFamily());
        all.add(new UserLogFamily());
        all.add(new UpdateFamily());
        all.add(new FileFamily());
        all.add(new PopupFamily());
        all.add(new RichTextFamily());
        all.add(new AppropriatenessFamily());
        all.add(new CustomerChannelFamily());
        all.add(new UserCenterFamily());
        all.add(new MessageCenterFamily());
        all.add(new CustomerServiceFamily());
        all.add(new CalendarFamily());
        all.add(new FuturesOpenFamily());
        all.add(new HomeIconFamily());
        all.add(new OfflinePackFamily());
        all.add(new ConditionOrderFamily());
        all.add(new StopLossFamily());
        all.add(new NewsFamily());
        all.add(new NewsLiveFamily());
        all.add(new HotProductFamily());
        all.add(new QuestionnaireFamily());
        all.add(new WarningFamily());
        all.add(new DrawLineFamily());
        all.add(new F10Family());
        all.add(new InfoPageFamily());
        all.add(new AgreementFamily());
        all.add(new BsPointFamily());
        return all;
    }
}
