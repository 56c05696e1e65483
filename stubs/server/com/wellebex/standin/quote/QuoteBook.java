package com.wellebex.standin.quote;

import com.wellebex.message.HsCommRecord;
import com.wellebex.message.fields.HsCommSequenceItem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

/**
 * The instrument table of the H5 quote stand-in (read from instruments.csv) and the market it
 * simulates: every tick() trades some instruments at a price a few steps from the last one,
 * within the daily limits. Prices are raw integers: yuan times the instrument's unit.
 */
final class QuoteBook {

    /** Field ids chosen for futures and option data (the code names none); H5DataCenter reads them. */
    static final int PREV_SETTLEMENT = 20120, SETTLEMENT = 20121, FUTURE_SETTLEMENT = 20122,
            PREV_OPEN_INTEREST = 20123, OPEN_INTEREST_CHANGE = 20124, TOTAL_OPEN_INTEREST = 20125,
            CALL_OR_PUT = 20126, EXERCISE_PRICE = 20127, UNDERLYING = 20128, CONTRACT_CODE = 20129,
            EXPIRE_DATE = 20130;

    static final class Instrument {
        final String code, name, type, expireDate, underlying, callOrPut;
        final int unit, precision, multiplier;
        final long prevClose, prevSettle, prevOpenInterest, strike, step, upLimit, downLimit;
        long last, open, high, low, volume, turnover, openInterest, inside, outside, lastVolume;
        /** {price, volume, HHmmss, direction 1 up / 2 down}, oldest first. */
        final ArrayDeque<long[]> ticks = new ArrayDeque<>();

        Instrument(String[] c) {
            code = c[0];
            name = c[1];
            type = c[2];
            unit = Integer.parseInt(c[3]);
            precision = Integer.parseInt(c[4]);
            multiplier = Integer.parseInt(c[5]);
            prevClose = raw(c[6]);
            prevSettle = raw(c[7]);
            prevOpenInterest = Long.parseLong(c[8]);
            expireDate = c[9];
            underlying = c[10];
            callOrPut = c[11];
            strike = c[12].isEmpty() ? 0 : raw(c[12]);
            step = Math.max(1, unit / (long) Math.pow(10, precision));
            upLimit = prevSettle * 108 / 100 / step * step;
            downLimit = (prevSettle * 92 / 100 + step - 1) / step * step;
        }

        private long raw(String yuan) {
            return Math.round(Double.parseDouble(yuan) * unit);
        }

        long clamp(long price) {
            return Math.max(Math.max(downLimit, step), Math.min(upLimit, price));
        }

        long average() {
            return volume == 0 ? last : turnover * unit / (volume * multiplier);
        }
    }

    private final LinkedHashMap<String, Instrument> instruments = new LinkedHashMap<>();
    private final Random random = new Random(20250801L);

    QuoteBook(Path csv) throws IOException {
        for (String line : Files.readAllLines(csv, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            Instrument in = new Instrument(line.split(",", -1));
            in.last = in.clamp(in.prevClose + (random.nextInt(11) - 5) * in.step);
            in.open = in.clamp(in.prevClose + (random.nextInt(7) - 3) * in.step);
            in.high = Math.max(in.open, in.last) + random.nextInt(4) * in.step;
            in.low = Math.min(in.open, in.last) - random.nextInt(4) * in.step;
            in.volume = 1000 + random.nextInt(20000);
            in.turnover = in.volume * in.multiplier * ((in.open + in.last) / 2) / in.unit;
            in.inside = in.volume / 2;
            in.outside = in.volume - in.inside;
            in.openInterest = in.prevOpenInterest;
            instruments.put(in.code + "." + in.type, in);
        }
    }

    /** By code and type; an empty type matches any type. */
    synchronized Instrument find(String code, String type) {
        if (type != null && !type.isEmpty()) {
            return instruments.get(code + "." + type);
        }
        for (Instrument in : instruments.values()) {
            if (in.code.equals(code)) {
                return in;
            }
        }
        return null;
    }

    synchronized List<Instrument> all() {
        return new ArrayList<>(instruments.values());
    }

    /** Trades about half of the instruments once; returns those whose quote changed. */
    synchronized List<Instrument> tick() {
        List<Instrument> changed = new ArrayList<>();
        for (Instrument in : instruments.values()) {
            if (!random.nextBoolean()) {
                trade(in);
                changed.add(in);
            }
        }
        return changed;
    }

    /** One trade of the instrument a few steps from its last price. */
    synchronized void trade(Instrument in) {
        int now = Integer.parseInt(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        long price = in.clamp(in.last + (random.nextInt(5) - 2) * in.step);
        long volume = 1 + random.nextInt(20);
        int direction = price > in.last ? 1 : price < in.last ? 2 : 1 + random.nextInt(2);
        in.last = price;
        in.high = Math.max(in.high, price);
        in.low = Math.min(in.low, price);
        in.volume += volume;
        in.lastVolume = volume;
        in.turnover += volume * in.multiplier * price / in.unit;
        in.openInterest = Math.max(0, in.openInterest + random.nextInt(2 * (int) volume + 1) - volume);
        if (direction == 1) {
            in.outside += volume;
        } else {
            in.inside += volume;
        }
        in.ticks.addLast(new long[]{price, volume, now, direction});
        if (in.ticks.size() > 500) {
            in.ticks.removeFirst();
        }
    }

    static int today() {
        return Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** The full quote record of an instrument (fields of 3001/4001/5001/8001). */
    synchronized void fill(HsCommRecord r, Instrument in) {
        LocalDateTime now = LocalDateTime.now();
        long reference = in.prevSettle;
        long change = in.last - reference;
        fillName(r, in);
        r.setBytes(20031, in.type.replace("-O", "").getBytes(StandardCharsets.UTF_8));
        r.setBytes(20032, in.code.toUpperCase().getBytes(StandardCharsets.UTF_8));
        r.setInt(10178, 0);
        r.setInt(20059, today());
        r.setBytes(10135, "TRADE".getBytes(StandardCharsets.UTF_8));
        r.setLong(140, in.prevClose);
        r.setLong(10018, in.open);
        r.setLong(31, in.last);
        r.setLong(332, in.high);
        r.setLong(333, in.low);
        r.setLong(49, in.average());
        r.setLong(10204, in.average());
        r.setLong(50, in.last + in.step);
        r.setLong(20028, in.upLimit);
        r.setLong(20029, in.downLimit);
        r.setLong(20039, reference);
        r.setInt(20037, (int) change);
        r.setInt(20038, (int) (change * 10000 / reference));
        r.setLong(387, in.volume);
        r.setLong(8504, in.turnover);
        r.setInt(30, (int) in.lastVolume);
        r.setLong(20033, in.inside);
        r.setLong(20034, in.outside);
        // the client divides both open-interest fields by the price unit
        r.setLong(28, in.openInterest * in.unit);
        r.setLong(27, in.openInterest * in.unit);
        r.setInt(95, 0);
        r.setBytes(20101, now.format(DateTimeFormatter.ofPattern("HH:mm:ss")).getBytes(StandardCharsets.UTF_8));
        r.setInt(20102, today());
        r.setLong(20110, System.currentTimeMillis());
        HsCommSequenceItem bids = r.addSequence(10068);
        HsCommSequenceItem asks = r.addSequence(10069);
        for (int level = 1; level <= 5; level++) {
            HsCommRecord bid = bids.addRecord();
            bid.setLong(20067, in.clamp(in.last - level * in.step));
            bid.setInt(39, 1 + Math.floorMod((in.code + level + in.last).hashCode(), 300));
            HsCommRecord ask = asks.addRecord();
            ask.setLong(20067, in.clamp(in.last + level * in.step));
            ask.setInt(39, 1 + Math.floorMod((in.last + level + in.code).hashCode(), 300));
        }
        r.setLong(PREV_SETTLEMENT, in.prevSettle);
        r.setLong(SETTLEMENT, in.average());
        r.setLong(FUTURE_SETTLEMENT, in.average());
        r.setLong(PREV_OPEN_INTEREST, in.prevOpenInterest);
        r.setLong(OPEN_INTEREST_CHANGE, in.openInterest - in.prevOpenInterest);
        r.setLong(TOTAL_OPEN_INTEREST, in.openInterest);
        r.setBytes(CONTRACT_CODE, in.code.getBytes(StandardCharsets.UTF_8));
        r.setBytes(EXPIRE_DATE, in.expireDate.getBytes(StandardCharsets.UTF_8));
        if (!in.callOrPut.isEmpty()) {
            r.setBytes(CALL_OR_PUT, in.callOrPut.getBytes(StandardCharsets.UTF_8));
            r.setLong(EXERCISE_PRICE, in.strike);
            r.setBytes(UNDERLYING, in.underlying.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void fillName(HsCommRecord r, Instrument in) {
        r.setBytes(48, in.code.getBytes(StandardCharsets.UTF_8));
        r.setBytes(55, in.name.getBytes(StandardCharsets.UTF_8));
        r.setBytes(167, in.type.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Bars of a k-line period (codes of StockKlineView: 1, 11, 2, 12, 3, 4, 5, 13, 14 minutes;
     * 6 day, 7 week, 8 month, 15 quarter, 9 year), oldest first, each {date, time HHmm, open,
     * high, low, close, volume, money, open interest}. Without a start (date 0) the newest bar
     * closes at the live price; otherwise bars end before date/time. Past bars are a function of
     * instrument, period and bar time, so pages stay the same across requests.
     */
    synchronized List<long[]> kline(Instrument in, int period, int count, long date, long time) {
        int minutes = minutesOf(period);
        boolean live = date == 0;
        LocalDateTime at = live ? LocalDateTime.now() : LocalDateTime.of(
                LocalDate.parse(String.valueOf(date), DateTimeFormatter.BASIC_ISO_DATE),
                LocalTime.of((int) (time / 100) % 24, (int) (time % 100)));
        if (minutes > 0) {
            at = at.withSecond(0).withNano(0).minusMinutes(at.getMinute() % minutes);
        } else {
            at = at.toLocalDate().atStartOfDay();
        }
        if (!live) {
            at = previous(at, period, minutes);
        }
        ArrayList<long[]> bars = new ArrayList<>();
        for (int i = 0; i < Math.max(1, Math.min(count, 2000)); i++) {
            long close = (live && i == 0) ? in.last : barClose(in, period, at);
            long open = barClose(in, period, previous(at, period, minutes));
            Random noise = new Random(seed(in, period, at) ^ 0x5DEECE66DL);
            long high = Math.max(open, close) + noise.nextInt(4) * in.step;
            long low = Math.max(in.step, Math.min(open, close) - noise.nextInt(4) * in.step);
            long volume = (live && i == 0) ? Math.max(1, in.volume % 5000) : 50 + noise.nextInt(3000);
            int day = Integer.parseInt(at.toLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            bars.add(0, new long[]{day, minutes > 0 ? at.getHour() * 100 + at.getMinute() : 0, open, high, low,
                    close, volume, volume * in.multiplier * close / in.unit, in.prevOpenInterest + noise.nextInt(2000)});
            at = previous(at, period, minutes);
        }
        return bars;
    }

    private static int minutesOf(int period) {
        switch (period) {
            case 1: return 1;
            case 11: return 3;
            case 2: return 5;
            case 12: return 10;
            case 3: return 15;
            case 4: return 30;
            case 5: return 60;
            case 13: return 120;
            case 14: return 240;
            default: return 0;
        }
    }

    private static LocalDateTime previous(LocalDateTime at, int period, int minutes) {
        if (minutes > 0) {
            return at.minusMinutes(minutes);
        }
        switch (period) {
            case 7: return at.minusWeeks(1);
            case 8: return at.minusMonths(1);
            case 15: return at.minusMonths(3);
            case 9: return at.minusYears(1);
            default:
                LocalDateTime day = at.minusDays(1);
                while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                    day = day.minusDays(1);
                }
                return day;
        }
    }

    private static long seed(Instrument in, int period, LocalDateTime at) {
        return in.code.hashCode() * 1_000_003L + period * 7919L + at.toLocalDate().toEpochDay() * 1440 + at.getHour() * 60 + at.getMinute();
    }

    /**
     * The previous close plus a slow wave that is zero at the start of today (1% for minute
     * bars, 3% for longer ones) and a little noise, on the price grid.
     */
    private static long barClose(Instrument in, int period, LocalDateTime at) {
        double scale = minutesOf(period) > 0 ? minutesOf(period) * 37.0 : 1440 * 97.0;
        double t = at.toLocalDate().toEpochDay() * 1440.0 + at.getHour() * 60 + at.getMinute();
        double t0 = LocalDate.now().toEpochDay() * 1440.0;
        double wave = (minutesOf(period) > 0 ? 0.01 : 0.03) * (Math.sin(t / scale) - Math.sin(t0 / scale))
                + 0.003 * (new Random(seed(in, period, at)).nextDouble() - 0.5);
        return in.clamp(Math.round(in.prevClose * (1 + wave) / in.step) * in.step);
    }
}
