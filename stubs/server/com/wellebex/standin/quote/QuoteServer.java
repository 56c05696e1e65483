package com.wellebex.standin.quote;

import static com.wellebex.message.net.HsH5Session.FIELD_ACCOUNT;
import static com.wellebex.message.net.HsH5Session.FIELD_AUTH_ID;
import static com.wellebex.message.net.HsH5Session.FIELD_PARAMS;
import static com.wellebex.message.net.HsH5Session.FIELD_PARAM_KEY;
import static com.wellebex.message.net.HsH5Session.FIELD_PARAM_VALUE;
import static com.wellebex.message.net.HsH5Session.FIELD_PASSWORD;
import static com.wellebex.message.net.HsH5Session.FIELD_TOKEN;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.net.NetworkConnection;
import com.wellebex.standin.quote.QuoteBook.Instrument;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

/**
 * Stand-in for the H5 quote server, on loopback only. It speaks the frames of com.wellebex.message
 * (HsProtoHeader + HsCommMessage): template sync (signal 1002), guest or token login (1001, a
 * second login with the same token kicks the first connection off with a 1008 push), heartbeat
 * (1003), market list (2002), quotes (2008, 3001), search (3002), subscription (field 13 = 2
 * cancels) with a 4001 push per changed instrument, lists and rankings (5001, 8001), trend
 * (6001), k-line (6002) and ticks (6005). Every function but login needs the token in header
 * field 8.
 * Start in-process with {@link #start(int)} (port 0 picks a free port) or run main [port] [csv].
 */
public final class QuoteServer {

    private static final String FIELD_TYPES = "48s,167s,61i,13l,20030q,20057q,20069i,20071q,20022q,20062i,20068i,"
            + "50002i,20047i,102i,20100l,20044i,20061i,20046i,55084i,20041l,10014l,20066s,30065q,20018s,"
            + FIELD_ACCOUNT + "s," + FIELD_PASSWORD + "s,90003s,90004s,90005s,90006s,90007i," + FIELD_PARAMS + "q,"
            + FIELD_PARAM_KEY + "s," + FIELD_PARAM_VALUE + "s";
    private static final int[] FUNCTIONS = {1001, 1003, 1007, 2002, 2008, 3001, 3002, 4001, 5001, 6001, 6002, 6005, 8001};

    private final ServerSocket serverSocket;
    private final QuoteBook book;
    private final byte[] template;
    private final long templateCrc;
    private final Set<Client> clients = ConcurrentHashMap.newKeySet();
    private final Set<Integer> unanswered = ConcurrentHashMap.newKeySet();
    private final Map<String, String> authIds = new ConcurrentHashMap<>();
    private final AtomicInteger logins = new AtomicInteger();
    private volatile boolean ticking = true;
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "quote-standin-ticker");
        thread.setDaemon(true);
        return thread;
    });

    private QuoteServer(int port, Path instruments) throws IOException {
        book = new QuoteBook(instruments);
        StringBuilder text = new StringBuilder("# H5 quote stand-in field template\n0:0:0=8s\n");
        for (int function : FUNCTIONS) {
            text.append("3:").append(function).append(":0=").append(FIELD_TYPES).append('\n');
        }
        template = text.toString().getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(template);
        templateCrc = crc.getValue();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static QuoteServer start(int port) throws IOException {
        return start(port, defaultInstruments());
    }

    public static QuoteServer start(int port, Path instruments) throws IOException {
        QuoteServer server = new QuoteServer(port, instruments);
        Thread acceptor = new Thread(server::acceptLoop, "quote-standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        server.ticker.scheduleAtFixedRate(server::tick, 1, 1, TimeUnit.SECONDS);
        return server;
    }

    public static void main(String[] args) throws Exception {
        QuoteServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9999,
                args.length > 1 ? Paths.get(args[1]) : defaultInstruments());
        System.out.println("H5 quote stand-in listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    /** System property standin.quote.instruments, else stubs/server/.../instruments.csv above the working or class directory. */
    public static Path defaultInstruments() {
        String configured = System.getProperty("standin.quote.instruments");
        if (configured != null) {
            return Paths.get(configured);
        }
        Path relative = Paths.get("stubs", "server", "com", "wellebex", "standin", "quote", "instruments.csv");
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(QuoteServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory is searched alone
        }
        for (Path start : starts) {
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                if (Files.isRegularFile(dir.resolve(relative))) {
                    return dir.resolve(relative);
                }
            }
        }
        return relative;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        ticker.shutdownNow();
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Client client : clients) {
            client.close();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Client client = new Client(serverSocket.accept());
                clients.add(client);
                Thread reader = new Thread(client, "quote-standin-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * The quote of an instrument now in yuan, under the field names of the HTTP quote services
     * (an empty type matches any type); null when the server holds no such instrument.
     */
    public Map<String, Object> snapshot(String code, String type) {
        Instrument in = book.find(code, type);
        if (in == null) {
            return null;
        }
        synchronized (book) {
            double unit = in.unit;
            Map<String, Object> values = new java.util.LinkedHashMap<>();
            values.put("last_px", in.last / unit);
            values.put("close_px", in.last / unit);
            values.put("high_px", in.high / unit);
            values.put("low_px", in.low / unit);
            values.put("open_px", in.open / unit);
            values.put("day_add_amount", in.openInterest - in.prevOpenInterest);
            values.put("business_amount", in.volume);
            values.put("preclose_px", in.prevClose / unit);
            values.put("avg_px", in.average() / unit);
            values.put("prev_settlement", in.prevSettle / unit);
            values.put("settlement", in.average() / unit);
            values.put("down_px", in.downLimit / unit);
            values.put("up_px", in.upLimit / unit);
            values.put("bid_price_i", in.clamp(in.last - in.step) / unit);
            values.put("bid_amnt_i", 1 + Math.floorMod((in.code + 1 + in.last).hashCode(), 300));
            values.put("bid_price_o", in.clamp(in.last + in.step) / unit);
            values.put("bid_amnt_o", 1 + Math.floorMod((in.last + 1 + in.code).hashCode(), 300));
            values.put("expire_date", in.expireDate);
            values.put("name", in.name);
            values.put("type", in.type);
            return values;
        }
    }

    /** Functions the server reads but does not answer (their requests time out on the client). */
    public void leaveUnanswered(Integer... functionIds) {
        unanswered.addAll(Arrays.asList(functionIds));
    }

    /** One trade of the instrument now, pushed to its subscribers (besides the ticker's trades). */
    public void trade(String code, String type) {
        Instrument instrument = book.find(code, type);
        book.trade(instrument);
        push(Collections.singleton(instrument));
    }

    /** Whether the market moves by itself each second (on by default); trade() still trades. */
    public void setTicking(boolean ticking) {
        this.ticking = ticking;
    }

    private void tick() {
        if (ticking) {
            push(new HashSet<>(book.tick()));
        }
    }

    private void push(Set<Instrument> changed) {
        for (Client client : clients) {
            for (Instrument in : client.subscriptions) {
                if (changed.contains(in)) {
                    HsCommMessage push = new HsCommMessage(null);
                    push.setType(4);
                    push.setBizCode(3);
                    push.setModuleCode(4001);
                    book.fill(push.getRecord().addSequence(20030).addRecord(), in);
                    client.send(HsSdkMessage.TYPE_MESSAGE, 4001, push.toByteArray());
                }
            }
        }
    }

    private void handle(Client client, HsSdkMessage message) {
        if (message.isSignal()) {
            if (message.getHeader().getFunctionId() == 1002) {
                long cached = ByteBuffer.wrap(message.getBody()).getLong();
                ByteBuffer reply = ByteBuffer.allocate(8 + (cached == templateCrc ? 0 : template.length)).putLong(templateCrc);
                client.send(HsSdkMessage.TYPE_SIGNAL, 1002, (cached == templateCrc ? reply : reply.put(template)).array());
            }
            return;
        }
        HsCommMessage request = message.getCommMessage();
        HsCommRecord in = request.getRecord();
        int function = request.getFunctionId();
        if (unanswered.contains(function)) {
            return;
        }
        HsCommMessage reply = new HsCommMessage(null);
        reply.setType(1);
        reply.setBizCode(request.getBizCode());
        reply.setModuleCode(function);
        reply.getMessageHead().setKey(request.getMessageHead().getKey());
        HsCommRecord out = reply.getRecord();
        if (function != 1001 && (client.token == null || !client.token.equals(request.getHeader().getString(FIELD_TOKEN)))) {
            error(reply, -2, "未登录");
        } else {
            switch (function) {
                case 1001: login(client, in, reply); break;
                case 1003: break;
                case 2002: marketList(in, out); break;
                case 2008:
                case 3001: quotes(in, out.addSequence(20030)); break;
                case 3002: search(in, out); break;
                case 4001: subscribe(client, in); break;
                case 5001: list(in, out); break;
                case 6001: trend(in, out); break;
                case 6002: kline(in, out); break;
                case 6005: ticks(in, out); break;
                case 8001: changeRank(in, out); break;
                default: error(reply, -1, "不支持的功能号 " + function);
            }
        }
        client.send(HsSdkMessage.TYPE_MESSAGE, function, reply.toByteArray());
    }

    private static void error(HsCommMessage reply, int errorNo, String errorInfo) {
        reply.setErrorNo(errorNo);
        reply.setErrorInfo(errorInfo);
    }

    private static byte[] text(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    private static HsCommSequenceItem sequence(HsCommRecord record, int fieldId) {
        HsFieldItem item = record.getField(fieldId);
        return item instanceof HsCommSequenceItem ? (HsCommSequenceItem) item : new HsCommSequenceItem(null);
    }

    /** Guest/guest gets a new token; params "token" logs in again with an issued one. */
    private void login(Client client, HsCommRecord in, HsCommMessage reply) {
        Map<String, String> params = new HashMap<>();
        HsCommSequenceItem list = sequence(in, FIELD_PARAMS);
        for (int i = 0; i < list.getCount(); i++) {
            params.put(list.getRecord(i).getString(FIELD_PARAM_KEY), list.getRecord(i).getString(FIELD_PARAM_VALUE));
        }
        String token = params.get("token");
        if (token != null) {
            if (!authIds.containsKey(token)) {
                error(reply, -3, "令牌无效");
                return;
            }
            for (Client other : clients) {
                if (other != client && token.equals(other.token)) {
                    HsCommMessage kick = new HsCommMessage(null);
                    kick.setType(4);
                    kick.setModuleCode(1008);
                    kick.setErrorInfo("账号已在别处登录");
                    other.send(HsSdkMessage.TYPE_MESSAGE, 1008, kick.toByteArray());
                    other.close();
                }
            }
        } else if ("guest".equals(in.getString(FIELD_ACCOUNT)) && "guest".equals(in.getString(FIELD_PASSWORD))) {
            token = UUID.randomUUID().toString();
            authIds.put(token, "guest" + logins.incrementAndGet());
        } else {
            error(reply, -3, "账号或密码错误");
            return;
        }
        client.token = token;
        reply.getRecord().setBytes(FIELD_TOKEN, text(token));
        reply.getRecord().setBytes(FIELD_AUTH_ID, text(authIds.get(token)));
    }

    private static String marketName(String type) {
        String[][] names = {{"XDCE", "大连商品交易所"}, {"XSGE", "上海期货交易所"}, {"XZCE", "郑州商品交易所"},
                {"CCFX", "中国金融期货交易所"}, {"XINE", "上海国际能源交易中心"}, {"XGFE", "广州期货交易所"}, {"XBHS", "指数"}};
        for (String[] name : names) {
            if (type.startsWith(name[0])) {
                return type.endsWith("-O") ? name[1] + "期权" : name[1];
            }
        }
        return type;
    }

    /** One market per requested type that has instruments, with its unit and trading hours. */
    private void marketList(HsCommRecord in, HsCommRecord out) {
        HsCommSequenceItem markets = out.addSequence(30065);
        HsCommSequenceItem wanted = sequence(in, 30065);
        for (int i = 0; i < wanted.getCount(); i++) {
            String type = wanted.getRecord(i).getString(20018);
            List<Instrument> members = new ArrayList<>();
            for (Instrument instrument : book.all()) {
                if (instrument.type.equals(type)) {
                    members.add(instrument);
                }
            }
            if (members.isEmpty()) {
                continue;
            }
            int precision = members.stream().mapToInt(m -> m.precision).max().getAsInt();
            HsCommRecord market = markets.addRecord();
            market.setBytes(20018, text(type));
            market.setBytes(20019, text(marketName(type)));
            market.setInt(71, precision);
            market.setInt(75, QuoteBook.today());
            market.setInt(230, QuoteBook.today());
            market.setInt(20020, 8);
            market.setInt(20021, 0);
            market.setBytes(128, text("Asia/Shanghai"));
            HsCommRecord kind = market.addSequence(20022).addRecord();
            kind.setBytes(167, text(type));
            kind.setBytes(20023, text(marketName(type)));
            kind.setInt(20024, members.get(0).unit);
            kind.setInt(71, precision);
            kind.setInt(75, QuoteBook.today());
            HsCommSequenceItem times = kind.addSequence(20025);
            int[][] spans = type.startsWith("CCFX") ? new int[][]{{930, 1130}, {1300, 1500}}
                    : new int[][]{{900, 1015}, {1030, 1130}, {1330, 1500}, {2100, 2300}};
            for (int[] span : spans) {
                HsCommRecord time = times.addRecord();
                time.setInt(20026, span[0]);
                time.setInt(20027, span[1]);
            }
        }
    }

    /** The known instruments among the {48, 167} records of seq 20030. */
    private List<Instrument> instruments(HsCommRecord in) {
        List<Instrument> found = new ArrayList<>();
        HsCommSequenceItem codes = sequence(in, 20030);
        for (int i = 0; i < codes.getCount(); i++) {
            String code = codes.getRecord(i).getString(48);
            Instrument instrument = code == null ? null : book.find(code, codes.getRecord(i).getString(167));
            if (instrument != null) {
                found.add(instrument);
            }
        }
        return found;
    }

    /** 4001: field 13 = 2 cancels the listed instruments, otherwise they replace the subscription. */
    private void subscribe(Client client, HsCommRecord in) {
        List<Instrument> listed = instruments(in);
        if (in.getLong(13) == 2) {
            List<Instrument> kept = new ArrayList<>(client.subscriptions);
            kept.removeAll(listed);
            listed = kept;
        }
        client.subscriptions = listed;
    }

    private void quotes(HsCommRecord in, HsCommSequenceItem out) {
        for (Instrument instrument : instruments(in)) {
            book.fill(out.addRecord(), instrument);
        }
    }

    private Set<String> types(HsCommRecord in, int fieldId) {
        Set<String> types = new HashSet<>();
        HsCommSequenceItem list = sequence(in, fieldId);
        for (int i = 0; i < list.getCount(); i++) {
            types.add(list.getRecord(i).getString(167));
        }
        return types;
    }

    /** Code or name containing the keyword (48), in the types of seq 20022 (all when empty), at most 20062. */
    private void search(HsCommRecord in, HsCommRecord out) {
        String keyword = String.valueOf(in.getString(48)).toLowerCase(Locale.ROOT);
        int limit = in.getInt(20062) > 0 ? in.getInt(20062) : 100;
        Set<String> types = types(in, 20022);
        HsCommSequenceItem found = out.addSequence(20030);
        for (Instrument instrument : book.all()) {
            if (found.getCount() < limit && (types.isEmpty() || types.contains(instrument.type))
                    && (instrument.code.toLowerCase(Locale.ROOT).contains(keyword) || instrument.name.contains(keyword))) {
                QuoteBook.fillName(found.addRecord(), instrument);
            }
        }
    }

    /** Instruments of the given types (all when empty) by field sortField: texts ascending, numbers descending. */
    private List<Instrument> sorted(Set<String> types, int sortField) {
        Map<Instrument, HsCommRecord> rows = new HashMap<>();
        for (Instrument instrument : book.all()) {
            if (types.isEmpty() || types.contains(instrument.type)) {
                HsCommRecord row = new HsCommRecord(null);
                book.fill(row, instrument);
                rows.put(instrument, row);
            }
        }
        List<Instrument> result = new ArrayList<>(rows.keySet());
        if (sortField == 48 || sortField == 55 || sortField == 0) {
            int field = sortField == 0 ? 48 : sortField;
            result.sort(Comparator.comparing((Instrument in) -> rows.get(in).getString(field)));
        } else {
            result.sort(Comparator.comparingLong((Instrument in) -> rows.get(in).getLong(sortField)).reversed());
        }
        return result;
    }

    /** 5001: types in seq 20071, sort field 20068, reversed when 102 is 1, offset 50002, count 20047 (0 = all). */
    private void list(HsCommRecord in, HsCommRecord out) {
        List<Instrument> rows = sorted(types(in, 20071), in.getInt(20068));
        if (in.getInt(102) == 1) {
            Collections.reverse(rows);
        }
        int from = Math.min(rows.size(), Math.max(0, in.getInt(50002)));
        int to = in.getInt(20047) > 0 ? Math.min(rows.size(), from + in.getInt(20047)) : rows.size();
        HsCommSequenceItem result = out.addSequence(20070);
        for (Instrument instrument : rows.subList(from, to)) {
            book.fill(result.addRecord(), instrument);
        }
    }

    /** 8001 px_change_rate: the named instrument, else its type ranked by change rate (20047 = 1 falling first). */
    private void changeRank(HsCommRecord in, HsCommRecord out) {
        HsCommSequenceItem result = out.addSequence(20070);
        Instrument named = named(in);
        if (named != null) {
            book.fill(result.addRecord(), named);
            return;
        }
        Set<String> types = new HashSet<>();
        if (in.getString(167) != null) {
            types.add(in.getString(167));
        }
        List<Instrument> rows = sorted(types, 20038);
        if (in.getInt(20047) == 1) {
            Collections.reverse(rows);
        }
        for (Instrument instrument : rows.subList(0, Math.min(rows.size(), Math.max(1, in.getInt(102))))) {
            book.fill(result.addRecord(), instrument);
        }
    }

    private Instrument named(HsCommRecord in) {
        return in.getString(48) == null ? null : book.find(in.getString(48), in.getString(167));
    }

    /** 6001: today's minute points from 09:00 with cumulative volume. */
    private void trend(HsCommRecord in, HsCommRecord out) {
        Instrument instrument = named(in);
        if (instrument == null) {
            return;
        }
        LocalTime now = LocalTime.now();
        int minutes = Math.max(1, Math.min(600, now.toSecondOfDay() / 60 - (now.getHour() >= 9 ? 540 : 0)));
        out.setLong(140, instrument.prevClose);
        out.setInt(20041, QuoteBook.today());
        HsCommSequenceItem points = out.addSequence(20043);
        long volume = 0;
        long money = 0;
        for (long[] bar : book.kline(instrument, 1, minutes, 0, 0)) {
            volume += bar[6];
            money += bar[7];
            HsCommRecord point = points.addRecord();
            point.setLong(44, bar[5]);
            point.setLong(50, volume == 0 ? bar[5] : money * instrument.unit / (volume * instrument.multiplier));
            point.setLong(387, volume);
            point.setLong(8504, money);
            point.setLong(10014, bar[1]);
            point.setInt(95, 0);
        }
    }

    /** 6002: period 20044, count 20047, optional start 20041/10014. */
    private void kline(HsCommRecord in, HsCommRecord out) {
        Instrument instrument = named(in);
        if (instrument == null) {
            return;
        }
        HsCommSequenceItem bars = out.addSequence(20050);
        for (long[] bar : book.kline(instrument, in.getInt(20044), in.getInt(20047), in.getLong(20041), in.getLong(10014))) {
            HsCommRecord row = bars.addRecord();
            row.setInt(20041, (int) bar[0]);
            row.setInt(10014, (int) bar[1]);
            row.setLong(10018, bar[2]);
            row.setLong(332, bar[3]);
            row.setLong(333, bar[4]);
            row.setLong(10204, bar[5]);
            row.setLong(387, bar[6]);
            row.setLong(8504, bar[7]);
            row.setInt(27, (int) (bar[8] * instrument.unit));
            row.setInt(95, 0);
        }
    }

    /** 6005: the last 20047 trades of this run, oldest first. */
    private void ticks(HsCommRecord in, HsCommRecord out) {
        Instrument instrument = named(in);
        if (instrument == null) {
            return;
        }
        List<long[]> trades;
        synchronized (book) {
            trades = new ArrayList<>(instrument.ticks);
        }
        int count = in.getInt(20047) > 0 ? in.getInt(20047) : trades.size();
        HsCommSequenceItem rows = out.addSequence(106);
        for (long[] trade : trades.subList(Math.max(0, trades.size() - count), trades.size())) {
            HsCommRecord row = rows.addRecord();
            row.setLong(44, trade[0]);
            row.setLong(387, trade[1]);
            row.setInt(20014, (int) trade[2]);
            row.setInt(109, (int) trade[3]);
            row.setInt(95, 0);
        }
    }

    private final class Client implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        volatile String token;
        volatile List<Instrument> subscriptions = new ArrayList<>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            socket.setTcpNoDelay(true);
            out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    handle(this, NetworkConnection.readMessage(in, null));
                }
            } catch (IOException | RuntimeException e) {
                close();
            }
        }

        synchronized void send(byte type, int functionId, byte[] body) {
            HsProtoHeader header = new HsProtoHeader();
            header.setRegionId(type);
            header.setVersion((short) 1);
            header.setFunctionId(functionId);
            header.setBodyLength(body.length);
            try {
                out.write(header.toByteArray());
                out.write(body);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
