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
        all.add(new OperationCenterFamily());
        all.add(new PdfFileFamily());
        all.add(new UserLogFamily());
        all.add(new UpdateFamily());
        all.add(new FileFamily());
        all.add(new PopupFamily());
        all.add(new RichTextFamily());
        return all;
    }
}
