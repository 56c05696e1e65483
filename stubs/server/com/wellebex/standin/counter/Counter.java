// Stand-in trading counter: answers the futures trading functions from in-memory accounts.
package com.wellebex.standin.counter;

import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.armo.sdk.common.net.FrameCodec.Frame;
import com.wellebex.armo.sdk.common.net.FrameCodec.Table;
import com.wellebex.standin.quote.QuoteServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;

/**
 * Every limit order fills at once at its price (unless {@link #setOrdersRest} is on); a market
 * order (price 0) fills at the contract's last price. Opening needs margin plus fee within the
 * available funds; closing needs enough open lots. Every refusal comes back with return code -1
 * and an error number: business refusals also carry error_no/error_info in the reply row; session
 * problems give -20121012 (expired) or -207 (the account logged in elsewhere). The service
 * functions of subsystem 104 (parameters, files, site, time ...) and the user-centre queries of
 * subsystem 27 need no trade session. A price that is not a number is refused.
 */
public class Counter {
    public static final String ERROR_SESSION_EXPIRED = "-20121012";
    public static final String ERROR_KICKED = "-207";

    /** Receives frames pushed to one client connection. */
    public interface Pusher {
        void push(Frame frame);
    }

    /** What the counter knows about one client connection. */
    public static final class Link {
        final Pusher pusher;
        /** The address ("host:port") the client reached the counter at. */
        final String address;
        Session session;

        public Link(Pusher pusher, String address) {
            this.pusher = pusher;
            this.address = address;
        }
    }

    static final class Session {
        final String no;
        final Account account;
        long lastAccess;
        boolean kicked;

        Session(String no, Account account) {
            this.no = no;
            this.account = account;
            this.lastAccess = System.currentTimeMillis();
        }
    }

    private static final class Refusal extends RuntimeException {
        final boolean business;
        final String errorNo;

        Refusal(boolean business, String errorNo, String info) {
            super(info);
            this.business = business;
            this.errorNo = errorNo;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Contract> contracts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Set<Link>> reportLinks = new HashMap<>();
    private int sequence = 1000;
    private long sessionTimeoutMillis = 30 * 60 * 1000L;
    private boolean ordersRest;
    private String reportSource = "CTP";
    /** Parameter rows {item_type, item_name, item_value, version set at}; the version counts changes. */
    private final List<String[]> params = new ArrayList<>();
    private int paramVersion;
    private final Map<String, String> files = new HashMap<>();
    private final List<String[]> notices = new ArrayList<>();
    private String backupSite = "";
    private String operatorNo = "7777";
    private String operatorPassword = "12340";
    private BiConsumer<String, String> smsCodeListener = (mobile, code) -> { };

    /** The contracts of the quote stand-in's instrument file (QuoteServer.defaultInstruments()). */
    public Counter() {
        List<String> exchanges = Arrays.asList("XZCE", "XDCE", "XSGE", "CCFX", "XINE", "XGFE");
        try {
            for (String line : Files.readAllLines(QuoteServer.defaultInstruments(), StandardCharsets.UTF_8)) {
                String[] c = line.split(",", -1);
                // code,name,type,unit,precision,multiplier,prevClose,...,expireDate(9),...,marginRatio(13),feePerLot(14)
                int exchange = line.startsWith("#") || c.length < 15 ? -1 : exchanges.indexOf(c[2].replace("-O", ""));
                if (exchange >= 0 && !c[13].isEmpty()) {
                    addContract(new Contract(c[0], c[1], "F" + (exchange + 1), c[2].endsWith("-O") ? "2" : "1",
                            Integer.parseInt(c[5]), Double.parseDouble(c[13]), Double.parseDouble(c[14]),
                            Integer.parseInt(c[4]), c[9], Double.parseDouble(c[6])));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // the table a site starts with: the widgets of the home page
        params.add(new String[]{"1", "home_model", "3,23,15,13,8,14,17,21,28,7,18,19", "0"});
    }

    /** The account a counter holds unless told otherwise: 10001/111111 with a bank account. */
    public void addDefaultAccount() {
        addAccount("10001", "111111", 1000000);
        addBank("10001", "1", "工商银行", "622200000000010001", "111111", 100000);
    }

    synchronized void addContract(Contract c) {
        contracts.put(c.code.toUpperCase(Locale.ROOT), c);
    }

    /** A tradable contract (product type 1 future, 2 option), replacing one of the same code. */
    public void addContract(String code, String name, String exchType, String productType, int perHand,
                            double marginRatio, double feePerLot, int decimals, String expireDate, double lastPrice) {
        addContract(new Contract(code, name, exchType, productType, perHand, marginRatio, feePerLot, decimals, expireDate, lastPrice));
    }

    public synchronized void addAccount(String fundAccount, String password, double funds) {
        accounts.put(fundAccount, new Account(fundAccount, password, funds));
    }

    public synchronized void addBank(String fundAccount, String bankNo, String bankName, String bankAccount,
                                     String bankPassword, double balance) {
        Account.Bank b = new Account.Bank();
        b.bankNo = bankNo;
        b.bankName = bankName;
        b.bankAccount = bankAccount;
        b.bankPassword = bankPassword;
        b.balance = balance;
        account(fundAccount).banks.add(b);
    }

    /** A transfer of an earlier day (date yyyyMMdd, time HH:mm:ss), kept in the records (1012/418) only. */
    public synchronized void addTransferRecord(String fundAccount, String bankNo, String date, String time,
                                               boolean toFutures, double amount) {
        Account a = account(fundAccount);
        Account.Bank b = bank(a, bankNo);
        Account.Transfer t = new Account.Transfer();
        t.entrustNo = String.valueOf(++sequence);
        t.bankNo = b.bankNo;
        t.bankName = b.bankName;
        t.direction = toFutures ? "1" : "2";
        t.amount = amount;
        t.date = date;
        t.time = time;
        a.transfers.add(t);
    }

    /** Marks the last record of the account as refused by the bank with that error number and reason. */
    public synchronized void refuseLastTransferRecord(String fundAccount, String bankErrorNo, String reason) {
        List<Account.Transfer> transfers = account(fundAccount).transfers;
        Account.Transfer t = transfers.get(transfers.size() - 1);
        t.bankErrorNo = bankErrorNo;
        t.cancelInfo = reason;
    }

    /** Whether the previous day's settlement bill waits for confirmation at the next login. */
    public synchronized void setBillPending(String fundAccount, boolean pending) {
        account(fundAccount).billPending = pending;
    }

    /** Whether the next login must change the initial password. */
    public synchronized void setInitPasswordFlag(String fundAccount, boolean mustChange) {
        account(fundAccount).initPasswdFlag = mustChange ? "1" : "0";
    }

    /** The last day (yyyyMMdd) the account's risk assessment is in force. */
    public synchronized void setRiskEndDate(String fundAccount, String endDate) {
        account(fundAccount).riskEndDate = endDate;
    }

    public synchronized void setSessionTimeout(long millis) {
        sessionTimeoutMillis = millis;
    }

    /** When on, orders are accepted but not filled, so they can be cancelled. */
    public synchronized void setOrdersRest(boolean rest) {
        ordersRest = rest;
    }

    /**
     * Sets a parameter the update (104/300) hands out: type 1 a plain value, 2 a site value. Each
     * change raises the parameter version; a client gets the rows set after the version it sends
     * (all of them when it sends 0).
     */
    public synchronized void setParameter(int itemType, String name, String value) {
        params.removeIf(p -> p[1].equals(name));
        params.add(new String[]{String.valueOf(itemType), name, value, String.valueOf(++paramVersion)});
    }

    /** A file the download (104/303) serves under its name. */
    public synchronized void putFile(String name, String content) {
        files.put(name, content);
    }

    /** An announcement (20526) of a type. */
    public synchronized void addNotice(String infoType, String title) {
        notices.add(new String[]{String.valueOf(++sequence), title, today(), infoType});
    }

    /** The backup site the site query (232, type 2) names. */
    public synchronized void setBackupSite(String site) {
        backupSite = site;
    }

    /** The operator that the user-centre queries (840000/840011) must name. */
    public synchronized void setOperator(String no, String password) {
        operatorNo = no;
        operatorPassword = password;
    }

    /** Hears each SMS code that 710001 issues (mobile number, code): the service that checks it. */
    public synchronized void setSmsCodeListener(BiConsumer<String, String> listener) {
        smsCodeListener = listener;
    }

    /** The counter kind named in trade reports: UFX, CTP or JSD. */
    public synchronized void setReportSource(String source) {
        reportSource = source;
    }

    private Account account(String fundAccount) {
        Account a = accounts.get(fundAccount);
        if (a == null) {
            throw new IllegalArgumentException("no account " + fundAccount);
        }
        return a;
    }

    /** The reply to one request received on link. */
    public synchronized Frame handle(Frame req, Link link) {
        Table in = req.body == null ? new Table(req.systemNo, req.functionId) : Table.decode(req.body);
        Table out = new Table(req.systemNo, req.functionId);
        Frame reply = new Frame();
        reply.type = FrameCodec.REPLY;
        reply.eventId = req.eventId;
        reply.functionId = req.functionId;
        reply.systemNo = req.systemNo;
        Session session = null;
        try {
            if (req.functionId == 28017) {
                session = login(in, link, out);
            } else if (req.systemNo == 104 && req.functionId == 233) {
                session = session(req, link);
            } else if (req.systemNo == 104 || req.systemNo == 27 || req.functionId == 20526) {
                service(req.functionId, in, out, link);
            } else if (req.functionId == 65095) {
                session = keepOnline(req, link, in, out);
            } else if (req.functionId == 60000) {
                registerReports(in, link);
            } else {
                session = session(req, link);
                answer(req.functionId, session.account, in, out);
            }
        } catch (Refusal r) {
            reply.returnCode = -1;
            reply.errorNo = r.errorNo;
            reply.errorInfo = r.getMessage();
            out = new Table(req.systemNo, req.functionId);
            if (r.business) {
                row(out, "error_no", r.errorNo, "error_info", r.getMessage());
            }
        }
        out.errorNo = reply.errorNo;
        out.errorInfo = reply.errorInfo;
        if (session != null) {
            reply.header.put("session_no", session.no);
        }
        reply.body = out.encode();
        return reply;
    }

    /** Forgets a closed connection. */
    public synchronized void disconnected(Link link) {
        for (Set<Link> links : reportLinks.values()) {
            links.remove(link);
        }
    }

    private Session session(Frame req, Link link) {
        return session(req.header.get("session_no"), link);
    }

    private Session session(String no, Link link) {
        Session s = no != null && !no.isEmpty() ? sessions.get(no) : link.session;
        if (s == null) {
            throw new Refusal(false, ERROR_SESSION_EXPIRED, "会话已失效，请重新登录");
        }
        if (s.kicked) {
            throw new Refusal(false, ERROR_KICKED, "您的账号已在其他地方登录");
        }
        long now = System.currentTimeMillis();
        if (now - s.lastAccess > sessionTimeoutMillis) {
            sessions.remove(s.no);
            throw new Refusal(false, ERROR_SESSION_EXPIRED, "会话已超时，请重新登录");
        }
        s.lastAccess = now;
        return s;
    }

    private Session login(Table in, Link link, Table out) {
        String id = value(in, "account_content");
        Account a = accounts.get(id);
        if (a == null || !a.password.equals(value(in, "password"))) {
            throw new Refusal(true, "-51", "账号或密码错误");
        }
        for (Session old : sessions.values()) {
            if (old.account == a) {
                old.kicked = true;
            }
        }
        Session s = new Session(String.valueOf(++sequence), a);
        sessions.put(s.no, s);
        link.session = s;
        row(out, "fund_account", a.fundAccount, "branch_no", "1001", "client_id", a.clientId, "init_date", today(),
                "client_name", a.clientName, "client_rights", "1", "SessionNo", s.no, "UserCode", a.fundAccount,
                "UserParam1", "", "UserParam2", "", "UserParam3", "", "account_content", id,
                "initpasswd_flag", a.initPasswdFlag, "bill_confirm_flag", a.billPending ? "1" : "0",
                "user_token", Integer.toHexString((a.fundAccount + s.no).hashCode()), "alert_info", "");
        // the risk assessment's end date while it is in force; none once it has lapsed
        out.set(0, "corp_end_date", a.riskEndDate.compareTo(today()) < 0 ? "" : a.riskEndDate);
        // one row per exchange (F1 first): the account's trading code (futures account) and seat there
        Set<String> exchanges = new TreeSet<>();
        for (Contract c : contracts.values()) {
            exchanges.add(c.exchType);
        }
        int r = 0;
        for (String exch : exchanges) {
            if (r == out.rows.size()) {
                out.addRow();
            }
            out.set(r, "futu_exch_type", exch);
            out.set(r, "hedge_type", "0");
            out.set(r, "futures_account", a.futuresAccount(exch));
            out.set(r, "seat_no", Account.seatNo(exch));
            out.set(r++, "register_seat_no", Account.seatNo(exch));
        }
        return s;
    }

    /** Keeps the session named in the request body (else the request's own) from timing out. */
    private Session keepOnline(Frame req, Link link, Table in, Table out) {
        Session s = session(first(value(in, "session_no"), req.header.get("session_no")), link);
        row(out, "session_no", s.no, "fund_account", s.account.fundAccount);
        return null;
    }

    /** The functions that need no trade session. */
    private void service(int function, Table in, Table out, Link link) {
        switch (function) {
            case 203:
                row(out, "sys_time", String.valueOf(System.currentTimeMillis()));
                break;
            case 204:
                row(out, "version", String.valueOf(paramVersion));
                break;
            case 300: {
                int known = (int) parse(value(in, "version"), 0);
                for (String[] p : params) {
                    if (known == 0 || Integer.parseInt(p[3]) > known) {
                        row(out, "item_type", p[0], "item_name", p[1], "item_value", p[2]);
                    }
                }
                if (paramVersion > known) {
                    row(out, "item_type", "1", "item_name", "version", "item_value", String.valueOf(paramVersion));
                }
                break;
            }
            case 303: {
                String name = value(in, "file_name");
                String content = files.get(name);
                row(out, "file_name", name, "file_path", name, "file_content",
                        content == null ? "" : Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
                break;
            }
            case 232:
                row(out, "site_info", "2".equals(value(in, "site_type")) ? backupSite : link.address);
                break;
            case 654:
                row(out, "layer_name", "counter", "online_count", String.valueOf(sessions.size()),
                        "sys_time", String.valueOf(System.currentTimeMillis()));
                break;
            case 20526: {
                String type = value(in, "info_type");
                for (String[] n : notices) {
                    if (type == null || type.isEmpty() || type.equals(n[3])) {
                        row(out, "serial_no", n[0], "title", n[1], "date", n[2], "info_type", n[3]);
                    }
                }
                break;
            }
            case 840000:
            case 840011:
                client(function, in, out);
                break;
            case 710001: {
                String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
                smsCodeListener.accept(value(in, "mobile_tel"), code);
                row(out, "mobile_tel", value(in, "mobile_tel"));
                break;
            }
            default:
                throw new Refusal(false, "-1", "功能号 " + function + " 不支持");
        }
    }

    /** User-centre data of the client with client_id, for the operator the request names. */
    private void client(int function, Table in, Table out) {
        if (!operatorNo.equals(value(in, "operator_no")) || !operatorPassword.equals(value(in, "op_password"))) {
            throw new Refusal(true, "-1", "操作员或密码错误");
        }
        for (Account a : accounts.values()) {
            if (a.clientId.equals(value(in, "client_id"))) {
                if (function == 840000) {
                    row(out, "client_id", a.clientId, "fund_account", a.fundAccount, "client_name", a.clientName,
                            "prof_flag", a.profFlag, "corp_risk_level", a.riskLevel);
                } else {
                    row(out, "client_id", a.clientId, "full_name", a.clientName, "client_gender", a.gender, "id_no", a.idNo,
                            "id_enddate", "20991231", "client_card", a.mobile, "branch_no", "1001",
                            "id_address", a.address, "company_type", "");
                }
                return;
            }
        }
        throw new Refusal(true, "-1", "客户不存在");
    }

    private void registerReports(Table in, Link link) {
        Account a = accounts.get(value(in, "fund_account"));
        if (a == null || !a.password.equals(value(in, "password"))) {
            throw new Refusal(true, "-51", "成交回报注册失败：账号或密码错误");
        }
        reportLinks.computeIfAbsent(a.fundAccount, k -> new LinkedHashSet<>()).add(link);
    }

    private void answer(int function, Account a, Table in, Table out) {
        switch (function) {
            case 28060:
                break;
            case 1532:
                row(out, "company_id", "0001", "beldavia_key_no", "1", "beldavia_key", Integer.toHexString(a.fundAccount.hashCode()));
                break;
            case 1008:
                a.billPending = false;
                break;
            case 1521:
                bill(a, in, out);
                break;
            case 1508:
                funds(a, out);
                break;
            case 1503:
                holds(a, out);
                break;
            case 1539:
                for (Account.Lot l : a.lots) {
                    row(out, "contract_code", l.contract.code, "entrust_bs", bsText(l.bs), "hedge_type", l.hedge,
                            "open_date", l.openDate, "current_amount", String.valueOf(l.amount), "drop_amount", String.valueOf(l.dropAmount),
                            "futu_open_price", l.contract.price(l.price), "futu_product_type", l.contract.productType);
                }
                break;
            case 1504:
                orders(a, out);
                break;
            case 1506:
                deals(a, out);
                break;
            case 1004:
                entrust(a, in, out);
                break;
            case 1005:
                cancel(a, in, out);
                break;
            case 1003:
                maxAmount(a, in, out);
                break;
            case 1510:
                for (Contract c : contracts.values()) {
                    String code = value(in, "contract_code");
                    if (code == null || code.isEmpty() || c.code.equalsIgnoreCase(code)) {
                        row(out, "contract_code", c.code, "contract_name", c.name, "futu_exch_type", c.exchType,
                                "margin_ratio", num(c.marginRatio, 4), "amount_per_hand", String.valueOf(c.perHand),
                                "expire_date", c.expireDate, "futu_product_type", c.productType);
                    }
                }
                break;
            case 1544: {
                Contract c = contract(value(in, "contract_code"));
                row(out, "contract_code", c.code, "fixed_deposit", num(c.fixedDeposit, 2), "deposit_ratio", num(c.marginRatio, 4),
                        "amount_per_hand", String.valueOf(c.perHand));
                break;
            }
            case 452:
                for (Account.Bank b : a.banks) {
                    row(out, "bank_no", b.bankNo, "bank_name", b.bankName, "money_type", b.moneyType, "bank_account", b.bankAccount,
                            "fund_account", a.fundAccount, "showpassword", b.showPassword);
                }
                break;
            case 1011:
                transfer(a, in, out);
                break;
            case 1013:
                bankBalance(a, in, out);
                break;
            case 1012:
                transfers(a, today(), today(), out);
                break;
            case 418: {
                // the history: days before today (today's transfers are 1012's)
                String end = value(in, "end_date");
                transfers(a, first(value(in, "begin_date"), value(in, "start_date")),
                        end == null || end.isEmpty() || end.compareTo(yesterday()) > 0 ? yesterday() : end, out);
                break;
            }
            case 28978:
                optionTransfer(a, in, out);
                break;
            case 28979:
                row(out, "fetch_balance", num(a.optionBalance, 2));
                break;
            case 28018:
            case 201:
                changePassword(a, in, out, function == 201);
                break;
            case 28030:
                exercise(a, in, out);
                break;
            case 1602:
                for (Account.Exercise e : a.exercises) {
                    row(out, "exercise_no", e.exerciseNo, "contract_code", e.code, "apply_amount", String.valueOf(e.amount),
                            "rights_type", e.rightsType, "entrust_status", e.status, "futu_exch_type", e.exchType);
                }
                break;
            case 28031:
                cancelExercise(a, in, out);
                break;
            default:
                throw new Refusal(false, "-1", "功能号 " + function + " 不支持");
        }
    }

    // ---- funds, positions, lists

    private double holdProfit(Account a) {
        double p = 0;
        for (Account.Lot l : a.lots) {
            p += (l.contract.lastPrice - l.price) * l.remaining() * l.contract.perHand * ("1".equals(l.bs) ? 1 : -1);
        }
        return p;
    }

    private double bail(Account a) {
        double m = 0;
        for (Account.Lot l : a.lots) {
            m += l.contract.margin(l.price, l.remaining());
        }
        return m;
    }

    private double frozen(Account a) {
        double f = 0;
        for (Account.Order o : a.orders) {
            if ("已报".equals(o.status)) {
                f += o.frozenMargin + o.frozenFare;
            }
        }
        return f;
    }

    private double rights(Account a) {
        return a.preRights + a.inOut + a.realDrop - a.fare + holdProfit(a);
    }

    private double enable(Account a) {
        return rights(a) - bail(a) - frozen(a);
    }

    private double fetch(Account a) {
        return Math.max(0, enable(a) - Math.max(0, holdProfit(a)));
    }

    private void funds(Account a, Table out) {
        double rights = rights(a), bail = bail(a), hold = holdProfit(a);
        double entrustMargin = 0, entrustFare = 0, buyOp = 0, saleOp = 0;
        for (Account.Order o : a.orders) {
            if ("已报".equals(o.status)) {
                entrustMargin += o.frozenMargin;
                entrustFare += o.frozenFare;
            }
        }
        for (Account.Deal d : a.deals) {
            if (d.option && today().equals(d.date)) {
                double premium = d.price * d.amount * contract(d.code).perHand;
                if ("1".equals(d.bs)) {
                    buyOp += premium;
                } else {
                    saleOp += premium;
                }
            }
        }
        double transferredIn = 0, transferredOut = 0;
        for (Account.Transfer t : a.transfers) {
            if (today().equals(t.date)) {
                if ("1".equals(t.direction)) {
                    transferredIn += t.amount;
                } else {
                    transferredOut += t.amount;
                }
            }
        }
        double pre = a.preRights;
        row(out, "money_type", "人民币", "pre_rights_balance", num(pre, 2), "rights_balance", num(rights, 2),
                "market_balance", num(rights, 2), "enable_balance", num(enable(a), 2), "fetch_balance", num(fetch(a), 2),
                "bail_balance", num(bail, 2), "hold_margin", num(bail, 2), "entrust_margin", num(entrustMargin, 2),
                "entrust_balance", num(entrustMargin, 2), "entrust_fare", num(entrustFare, 2), "hold_profit", num(hold, 2),
                "hold_income", num(hold, 2), "hold_income_ratio", num(pre == 0 ? 0 : hold * 100 / pre, 2),
                "real_drop", num(a.realDrop, 2), "real_drop_ratio", num(pre == 0 ? 0 : a.realDrop * 100 / pre, 2),
                "business_fare", num(a.fare, 2), "in_balance", num(transferredIn, 2), "out_balance", num(transferredOut, 2),
                "client_risk_rate", num(rights <= 0 ? 0 : bail * 100 / rights, 2),
                "buy_op_balance", num(buyOp, 2), "sale_op_balance", num(saleOp, 2),
                "in_impawn_balance", "0.00", "futu_impawn_balance", "0.00");
    }

    private void holds(Account a, Table out) {
        out.addColumn("contract_code", "合约代码", true);
        out.addColumn("entrust_bs", "买卖", true);
        out.addColumn("av_position_price", "持仓均价", false);
        out.addColumn("real_amount", "持仓", false);
        out.addColumn("enable_amount", "可用", true);
        out.addColumn("hold_profit", "浮动盈亏", false);
        Map<String, List<Account.Lot>> positions = new LinkedHashMap<>();
        for (Account.Lot l : a.lots) {
            positions.computeIfAbsent(l.contract.code + "|" + l.bs + "|" + l.hedge, k -> new ArrayList<>()).add(l);
        }
        for (List<Account.Lot> lots : positions.values()) {
            Account.Lot first = lots.get(0);
            Contract c = first.contract;
            int real = 0, today = 0;
            double cost = 0;
            for (Account.Lot l : lots) {
                real += l.remaining();
                cost += l.price * l.remaining();
                if (today().equals(l.openDate)) {
                    today += l.remaining();
                }
            }
            int enable = real - frozenClose(a, c, closingBs(first.bs), first.hedge, null);
            double avg = real == 0 ? 0 : cost / real;
            double profit = (c.lastPrice - avg) * real * c.perHand * ("1".equals(first.bs) ? 1 : -1);
            row(out, "contract_code", c.code, "entrust_bs", bsText(first.bs), "av_position_price", c.price(avg),
                    "real_amount", String.valueOf(real), "enable_amount", String.valueOf(enable), "hold_profit", num(profit, 2),
                    "contract_name", c.name, "hedge_type", first.hedge, "today_open_amount", String.valueOf(today),
                    "today_current_amount", String.valueOf(today), "tas_current_amount", String.valueOf(real - today),
                    "begin_amount", String.valueOf(real - today), "futu_average_price", c.price(avg),
                    "amount_per_hand", String.valueOf(c.perHand), "futu_product_type", c.productType, "seat_no", Account.seatNo(c.exchType),
                    "futu_exch_type", c.exchType, "futu_last_price", c.price(c.lastPrice),
                    "futures_account", a.futuresAccount(c.exchType));
        }
    }

    private void orders(Account a, Table out) {
        out.addColumn("contract_code", "合约", true);
        out.addColumn("entrust_status", "状态", false);
        out.addColumn("entrust_bs", "买卖", true);
        out.addColumn("futures_direction", "开平", false);
        out.addColumn("futu_entrust_price", "委托价", false);
        out.addColumn("entrust_amount", "委托量", false);
        for (Account.Order o : a.orders) {
            Contract c = contract(o.code);
            row(out, "contract_code", o.code, "entrust_status", o.status, "entrust_bs", bsText(o.bs),
                    "futures_direction", directionText(o.direction), "futu_entrust_price", c.price(o.price),
                    "entrust_amount", String.valueOf(o.amount), "entrust_no", o.entrustNo,
                    "business_amount", String.valueOf(o.businessAmount), "cancel_amount", String.valueOf(o.cancelAmount),
                    "entrust_time", o.time, "hedge_type", o.hedge, "futu_exch_type", o.exchType, "seat_no", o.seatNo,
                    "entrust_seat_no", o.seatNo, "time_condition", o.timeCondition, "entrust_prop", o.entrustProp);
        }
    }

    private void deals(Account a, Table out) {
        out.addColumn("contract_code", "合约", true);
        out.addColumn("entrust_bs", "买卖", true);
        out.addColumn("futures_direction", "开平", false);
        out.addColumn("futu_business_price", "成交价", false);
        out.addColumn("business_amount", "成交量", false);
        out.addColumn("business_time", "成交时间", false);
        for (Account.Deal d : a.deals) {
            row(out, "contract_code", d.code, "entrust_bs", bsText(d.bs), "futures_direction", directionText(d.direction),
                    "futu_business_price", contract(d.code).price(d.price), "business_amount", String.valueOf(d.amount),
                    "business_time", d.time, "hedge_type", d.hedge, "entrust_no", d.entrustNo);
        }
    }

    // ---- orders

    private void entrust(Account a, Table in, Table out) {
        Contract c = contract(value(in, "contract_code"));
        String bs = value(in, "entrust_bs");
        String direction = value(in, "futures_direction");
        String hedge = first(value(in, "hedge_type"), "0");
        int amount = (int) parse(value(in, "entrust_amount"), 0);
        if (!"1".equals(bs) && !"2".equals(bs)) {
            throw new Refusal(true, "-1", "买卖方向错误");
        }
        if (!"1".equals(direction) && !"2".equals(direction) && !"4".equals(direction)) {
            throw new Refusal(true, "-1", "开平方向错误");
        }
        if (amount <= 0) {
            throw new Refusal(true, "-1", "委托数量错误");
        }
        // the order names the account's trading code, or only the exchange seat it is registered at
        String futuresAccount = value(in, "futures_account");
        if (!a.futuresAccount(c.exchType).equals(futuresAccount) && !((futuresAccount == null || futuresAccount.isEmpty())
                && Account.seatNo(c.exchType).equals(value(in, "register_seat_no")))) {
            throw new Refusal(true, "-1", "交易编码不存在");
        }
        double price = parse(first(value(in, "futu_entrust_price"), "0"), Double.NaN);
        if (Double.isNaN(price)) {
            throw new Refusal(true, "-1", "委托价格错误");
        }
        if (price <= 0) {
            price = c.lastPrice;
        }
        if (price > c.upLimit + 1e-9 || price < c.downLimit - 1e-9) {
            throw new Refusal(true, "-1", "委托价格超出涨跌停板");
        }
        Account.Order o = new Account.Order();
        if ("1".equals(direction)) {
            double fee = c.feePerLot * amount;
            if (c.margin(price, amount) + fee > enable(a) + 1e-9) {
                throw new Refusal(true, "-1", "可用资金不足");
            }
            o.frozenMargin = c.margin(price, amount);
            o.frozenFare = fee;
        } else {
            String held = closingHeld(bs);
            if (closable(a, c, held, hedge, direction) - frozenClose(a, c, bs, hedge, direction) < amount) {
                throw new Refusal(true, "-1", "可平仓数量不足");
            }
        }
        o.entrustNo = String.valueOf(++sequence);
        o.code = c.code;
        o.bs = bs;
        o.direction = direction;
        o.hedge = hedge;
        o.price = price;
        o.amount = amount;
        o.exchType = c.exchType;
        o.seatNo = first(value(in, "seat_no"), "");
        o.timeCondition = first(value(in, "time_condition"), "");
        o.entrustProp = first(value(in, "entrust_prop"), "");
        o.date = today();
        o.time = now();
        o.status = "已报";
        a.orders.add(o);
        if (!ordersRest) {
            fill(a, o);
        }
        row(out, "entrust_no", o.entrustNo, "entrust_amount", String.valueOf(amount), "error_no", "0", "error_info", "");
    }

    private void fill(Account a, Account.Order o) {
        Contract c = contract(o.code);
        if ("1".equals(o.direction)) {
            a.lots.add(new Account.Lot(c, o.bs, o.hedge, today(), o.price, o.amount));
        } else {
            int left = o.amount;
            String held = closingHeld(o.bs);
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (Account.Lot l : a.lots) {
                    if (left == 0 || l.contract != c || !l.bs.equals(held) || !l.hedge.equals(o.hedge)) {
                        continue;
                    }
                    boolean todayLot = today().equals(l.openDate);
                    boolean wanted = "4".equals(o.direction) ? todayLot
                            : c.splitsToday() ? !todayLot : (pass == 0) != todayLot;
                    if (!wanted || l.remaining() == 0) {
                        continue;
                    }
                    int take = Math.min(left, l.remaining());
                    l.dropAmount += take;
                    left -= take;
                    a.realDrop += (o.price - l.price) * take * c.perHand * ("1".equals(l.bs) ? 1 : -1);
                }
            }
        }
        double fee = c.feePerLot * o.amount;
        a.fare += fee;
        c.lastPrice = o.price;
        o.businessAmount = o.amount;
        o.status = "已成";
        o.frozenMargin = 0;
        o.frozenFare = 0;
        Account.Deal d = new Account.Deal();
        d.entrustNo = o.entrustNo;
        d.code = o.code;
        d.bs = o.bs;
        d.direction = o.direction;
        d.hedge = o.hedge;
        d.price = o.price;
        d.amount = o.amount;
        d.fee = fee;
        d.date = today();
        d.time = now();
        d.option = "2".equals(c.productType);
        a.deals.add(d);
        report(a, d, c);
    }

    /** Pushes a trade report (function 111) to the connections registered for the account. */
    private void report(Account a, Account.Deal d, Contract c) {
        Set<Link> links = reportLinks.get(a.fundAccount);
        if (links == null) {
            return;
        }
        Table t = new Table(111, 111);
        row(t, "futures_account", a.futuresAccount(c.exchType), "business_amount", String.valueOf(d.amount),
                "futu_business_price", c.price(d.price), "contract_code", d.code, "business_time", d.time,
                "futures_direction", d.direction, "entrust_no", d.entrustNo, "entrust_bs", d.bs, "source_type", reportSource);
        Frame f = new Frame();
        f.type = FrameCodec.PUSH;
        f.functionId = 111;
        f.systemNo = 111;
        f.body = t.encode();
        for (Link l : links) {
            l.pusher.push(f);
        }
    }

    private void cancel(Account a, Table in, Table out) {
        String no = value(in, "entrust_no");
        for (Account.Order o : a.orders) {
            if (o.entrustNo.equals(no)) {
                if (!"已报".equals(o.status)) {
                    throw new Refusal(true, "-1", "委托已" + o.status.substring(1) + "，不能撤单");
                }
                o.status = "已撤";
                o.cancelAmount = o.amount - o.businessAmount;
                o.frozenMargin = 0;
                o.frozenFare = 0;
                row(out, "entrust_no", no, "error_no", "0", "error_info", "");
                return;
            }
        }
        throw new Refusal(true, "-1", "委托不存在");
    }

    private void maxAmount(Account a, Table in, Table out) {
        Contract c = contract(value(in, "contract_code"));
        String direction = first(value(in, "futures_direction"), "1");
        String bs = value(in, "entrust_bs");
        String hedge = first(value(in, "hedge_type"), "0");
        int max;
        if ("1".equals(direction)) {
            double price = parse(value(in, "futu_entrust_price"), 0);
            double perLot = c.margin(price > 0 ? price : c.lastPrice, 1) + c.feePerLot;
            max = (int) Math.max(0, Math.floor(enable(a) / perLot));
        } else {
            max = Math.max(0, closable(a, c, closingHeld(bs), hedge, direction) - frozenClose(a, c, bs, hedge, direction));
        }
        row(out, "contract_code", c.code, "enable_amount", String.valueOf(max), "price_precision", String.valueOf(c.decimals));
    }

    private static String closingHeld(String orderBs) {
        return "1".equals(orderBs) ? "2" : "1";
    }

    private static String closingBs(String heldBs) {
        return closingHeld(heldBs);
    }

    /** Lots of the held side that a close in direction may take (null: any direction). */
    private int closable(Account a, Contract c, String heldBs, String hedge, String direction) {
        int n = 0;
        for (Account.Lot l : a.lots) {
            if (l.contract == c && l.bs.equals(heldBs) && l.hedge.equals(hedge)) {
                boolean todayLot = today().equals(l.openDate);
                if (direction == null || ("4".equals(direction) ? todayLot : !c.splitsToday() || !todayLot)) {
                    n += l.remaining();
                }
            }
        }
        for (Account.Exercise e : a.exercises) {
            if ("2".equals(e.status) && e.code.equals(c.code) && "1".equals(heldBs)) {
                n -= e.amount;
            }
        }
        return n;
    }

    /** Lots held by close orders that wait unfilled (closing side bs; null direction: any). */
    private int frozenClose(Account a, Contract c, String closeBs, String hedge, String direction) {
        int n = 0;
        for (Account.Order o : a.orders) {
            if ("已报".equals(o.status) && !"1".equals(o.direction) && o.code.equals(c.code) && o.bs.equals(closeBs)
                    && o.hedge.equals(hedge) && (direction == null || direction.equals(o.direction))) {
                n += o.amount;
            }
        }
        return n;
    }

    // ---- bills, banks, passwords, options

    private void bill(Account a, Table in, Table out) {
        String begin = value(in, "begin_date"), end = value(in, "end_date");
        if (begin == null || begin.isEmpty()) {
            begin = end = yesterday();
        }
        if (end == null || end.isEmpty()) {
            end = begin;
        }
        if (end.compareTo(today()) >= 0) {
            throw new Refusal(true, "-1", "结算单未发布.");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("交易结算单 ").append(begin).append(" - ").append(end).append('\n')
                .append("客户号 ").append(a.fundAccount).append("  客户名称 ").append(a.clientName).append('\n')
                .append("期初结存 ").append(num(a.preRights, 2)).append('\n');
        for (Account.Deal d : a.deals) {
            if (d.date.compareTo(begin) >= 0 && d.date.compareTo(end) <= 0) {
                sb.append(d.date).append(' ').append(d.code).append(' ').append(bsText(d.bs)).append(directionText(d.direction))
                        .append(' ').append(d.amount).append('@').append(contract(d.code).price(d.price)).append('\n');
            }
        }
        row(out, "bill_content", sb.toString());
    }

    private Account.Bank bank(Account a, String bankNo) {
        for (Account.Bank b : a.banks) {
            if (b.bankNo.equals(bankNo)) {
                return b;
            }
        }
        throw new Refusal(true, "-1", "银行账户不存在");
    }

    private void checkPasswords(Account a, Account.Bank b, Table in) {
        String bankPwd = value(in, "bank_password"), fundPwd = value(in, "fund_password");
        if ((bankPwd == null || bankPwd.isEmpty()) && (fundPwd == null || fundPwd.isEmpty())) {
            throw new Refusal(true, "-1", "请输入密码");
        }
        if (bankPwd != null && !bankPwd.isEmpty() && !bankPwd.equals(b.bankPassword)) {
            throw new Refusal(true, "-1", "银行密码错误");
        }
        if (fundPwd != null && !fundPwd.isEmpty() && !fundPwd.equals(a.fundPassword)) {
            throw new Refusal(true, "-1", "资金密码错误");
        }
    }

    private void transfer(Account a, Table in, Table out) {
        Account.Bank b = bank(a, value(in, "bank_no"));
        checkPasswords(a, b, in);
        double amount = parse(value(in, "occur_balance"), 0);
        String direction = value(in, "transfer_direction");
        if (amount <= 0) {
            throw new Refusal(true, "-1", "转账金额错误");
        }
        if ("1".equals(direction)) {
            if (amount > b.balance) {
                throw new Refusal(true, "-1", "银行余额不足");
            }
            b.balance -= amount;
            a.inOut += amount;
        } else {
            if (amount > fetch(a)) {
                throw new Refusal(true, "-1", "可取资金不足");
            }
            b.balance += amount;
            a.inOut -= amount;
        }
        Account.Transfer t = new Account.Transfer();
        t.entrustNo = String.valueOf(++sequence);
        t.bankNo = b.bankNo;
        t.bankName = b.bankName;
        t.direction = "1".equals(direction) ? "1" : "2";
        t.amount = amount;
        t.date = today();
        t.time = now();
        a.transfers.add(t);
        row(out, "entrust_no", t.entrustNo, "error_no", "0", "error_info", "");
    }

    private void bankBalance(Account a, Table in, Table out) {
        String no = value(in, "entrust_no");
        if (no != null && !no.isEmpty()) {
            for (Account.Transfer t : a.transfers) {
                if (t.entrustNo.equals(no)) {
                    row(out, "entrust_no", no, "occur_balance", num(t.amount, 2), "fetch_balance", num(fetch(a), 2));
                    return;
                }
            }
            throw new Refusal(true, "-1", "转账流水不存在");
        }
        Account.Bank b = bank(a, value(in, "bank_no"));
        checkPasswords(a, b, in);
        row(out, "entrust_no", String.valueOf(++sequence), "occur_balance", num(b.balance, 2), "fetch_balance", num(b.balance, 2));
    }

    private void transfers(Account a, String begin, String end, Table out) {
        out.addColumn("ext_trans_type", "业务", false);
        out.addColumn("occur_balance", "金额", false);
        out.addColumn("bank_name", "银行", false);
        out.addColumn("entrust_time", "时间", false);
        out.addColumn("bank_entrust_status_name", "状态", false);
        out.addColumn("money_name", "币种", false);
        for (Account.Transfer t : a.transfers) {
            if ((begin == null || begin.isEmpty() || t.date.compareTo(begin) >= 0) && (end == null || end.isEmpty() || t.date.compareTo(end) <= 0)) {
                boolean done = t.cancelInfo == null;
                row(out, "ext_trans_type", "1".equals(t.direction) ? "银行转期货" : "期货转银行", "occur_balance", num(t.amount, 2),
                        "bank_name", t.bankName, "entrust_time", t.time, "bank_entrust_status_name", done ? "成功" : "失败",
                        "money_name", "人民币", "bank_no", t.bankNo, "entrust_no", t.entrustNo, "money_type", "0",
                        "bank_entrust_status", done ? "2" : "3", "bktrans_status", done ? "2" : "3",
                        "bank_error_no", done ? "0" : t.bankErrorNo, "init_date", t.date, "curr_date", t.date,
                        "branch_no", "1001", "fund_account", a.fundAccount, "futu_source_flag", "0", "cancel_info", done ? "" : t.cancelInfo,
                        "position_str", t.date + t.entrustNo);
            }
        }
    }

    private void optionTransfer(Account a, Table in, Table out) {
        double amount = parse(value(in, "occur_balance"), 0);
        if (amount <= 0) {
            throw new Refusal(true, "-1", "转账金额错误");
        }
        if ("1".equals(value(in, "drawer_direction"))) {
            if (amount > fetch(a)) {
                throw new Refusal(true, "-1", "期货可取资金不足");
            }
            a.inOut -= amount;
            a.optionBalance += amount;
        } else {
            if (amount > a.optionBalance) {
                throw new Refusal(true, "-1", "期权可转资金不足");
            }
            a.optionBalance -= amount;
            a.inOut += amount;
        }
        row(out, "serial_no", String.valueOf(++sequence));
    }

    private void changePassword(Account a, Table in, Table out, boolean option) {
        String type = first(value(in, "password_type"), "2");
        String old = "1".equals(type) ? a.fundPassword : "3".equals(type) ? a.commPassword : a.password;
        String next = value(in, "new_password");
        if (!old.equals(value(in, "password"))) {
            throw new Refusal(true, "-1", "原密码错误");
        }
        if (next == null || next.isEmpty()) {
            throw new Refusal(true, "-1", "新密码不能为空");
        }
        if ("1".equals(type)) {
            a.fundPassword = next;
        } else if ("2".equals(type)) {
            a.password = next;
            a.initPasswdFlag = "0";
        } else if ("3".equals(type)) {
            a.commPassword = next;
        }
        row(out, option ? "ret_code" : "error_no", "0", "error_info", "");
    }

    private void exercise(Account a, Table in, Table out) {
        Contract c = contract(value(in, "contract_code"));
        if (!"2".equals(c.productType)) {
            throw new Refusal(true, "-1", "非期权合约不能行权");
        }
        int amount = (int) parse(value(in, "apply_amount"), 0);
        String hedge = first(value(in, "hedge_type"), "0");
        if (amount < 0 || closable(a, c, "1", hedge, null) < amount) {
            throw new Refusal(true, "-1", "可行权数量不足");
        }
        if (amount == 0) {
            // an application for no lots: nothing to record
            row(out, "exercise_no", String.valueOf(++sequence), "error_no", "0", "error_info", "");
            return;
        }
        Account.Exercise e = new Account.Exercise();
        e.exerciseNo = String.valueOf(++sequence);
        e.code = c.code;
        e.exchType = c.exchType;
        e.rightsType = first(value(in, "rights_type"), "1");
        e.hedge = hedge;
        e.amount = amount;
        e.status = "2";
        a.exercises.add(e);
        row(out, "exercise_no", e.exerciseNo, "error_no", "0", "error_info", "");
    }

    private void cancelExercise(Account a, Table in, Table out) {
        String no = value(in, "exercise_no");
        for (Account.Exercise e : a.exercises) {
            if (e.exerciseNo.equals(no)) {
                if (!"2".equals(e.status)) {
                    throw new Refusal(true, "-1", "该申请不能撤销");
                }
                e.status = "6";
                row(out, "exercise_no", no, "serial_no", String.valueOf(++sequence), "error_no", "0", "error_info", "");
                return;
            }
        }
        throw new Refusal(true, "-1", "行权申请不存在");
    }

    // ---- helpers

    private Contract contract(String code) {
        Contract c = code == null ? null : contracts.get(code.trim().toUpperCase(Locale.ROOT));
        if (c == null) {
            throw new Refusal(true, "-1", "合约代码不存在");
        }
        return c;
    }

    private static String value(Table in, String name) {
        return in.get(0, name);
    }

    private static void row(Table t, String... kv) {
        int r = t.addRow();
        for (int i = 0; i < kv.length; i += 2) {
            t.set(r, kv[i], kv[i + 1]);
        }
    }

    private static String first(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }

    private static double parse(String s, double fallback) {
        try {
            return s == null || s.trim().isEmpty() ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String num(double v, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", v);
    }

    private static String bsText(String bs) {
        return "1".equals(bs) ? "买入" : "卖出";
    }

    private static String directionText(String direction) {
        return "1".equals(direction) ? "开仓" : "4".equals(direction) ? "平今仓" : "平仓";
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
    }

    private static String yesterday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(System.currentTimeMillis() - 86400000L));
    }

    private static String now() {
        return new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
