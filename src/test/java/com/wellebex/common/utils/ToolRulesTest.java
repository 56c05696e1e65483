/*
 * Plain JUnit tests, with no Android runtime, of Tool's static rules: decimal rounding and number
 * formatting, version comparison, market type codes and the numeric code types derived from them,
 * exchange and contract code mapping, continuous and arbitrage contract checks, and Black-76
 * option values. Each assertion pairs one input with its expected output, so the tests also serve
 * as worked examples of each rule.
 */
package com.wellebex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellebex.armo.quote.CodeInfo;

import org.junit.Test;

/** Formatting, version and market-type rules that quote and trade screens rest on. */
public class ToolRulesTest {

    @Test
    public void pricesAreRoundedHalfUpToThePrecisionAsked() {
        // Rounding is half-up: 3500.125 gives 3500.13 and 12.5 gives 13; the separator in 1,234.5
        // is dropped before rounding, giving 1234.50.
        assertEquals("3500.13", Tool.formatDecimal(2, "3500.125"));
        assertEquals("13", Tool.formatDecimal("12.5", 0));
        assertEquals("1234.50", Tool.formatDecimal(2, "1,234.5"));
        // 5000 / 20000 * 100 is 25.0, shown as 25.00; non-numeric "--" and NaN both give "--".
        assertEquals("25.00", Tool.formatDecimal(5000.0 / 20000 * 100, 2));
        assertEquals("--", Tool.formatDecimal(1, "--"));
        assertEquals("--", Tool.formatDecimal(Double.NaN, 2));
    }

    @Test
    public void priceStepDecidesTheDigitsShown() {
        // (double) 0.2f is about 0.20000000298, so formatNumber must trim that float noise to 0.2;
        // it also drops a bare .0 and writes 1.0E-4 out as 0.0001.
        assertEquals("0.2", Tool.formatNumber("" + (double) 0.2f));
        assertEquals("5", Tool.formatNumber("5.0"));
        assertEquals("0.0001", Tool.formatNumber("1.0E-4"));
        // Digits are counted after trailing zeros are removed, so 5.0 gives 0; an empty step gives
        // 2.
        assertEquals(1, Tool.getDecimalDigits("0.2"));
        assertEquals(0, Tool.getDecimalDigits("5.0"));
        assertEquals(2, Tool.getDecimalDigits(""));
    }

    @Test
    public void versionsCompareNumericallyForTheUpgradeCheck() {
        assertTrue(Tool.compareVersion("6.3.6.1", "0") > 0);
        assertEquals(0, Tool.compareVersion("6.3.6.1", "6.3.6.1"));
        assertTrue(Tool.compareVersion("6.3.6.1", "6.3.10") < 0);
        assertTrue(Tool.compareVersion("6.3.6.1", "6.3.6") > 0);
        assertTrue(Tool.compareVersion("6.4", "6.3.9.9") > 0);
    }

    @Test
    public void marketTypeCodesSortContractsIntoMarkets() {
        // Type codes ending in -O count as futures types as well, while XSHG does not.
        assertTrue(Tool.isFuturesType("XDCE-O"));
        assertTrue(Tool.isFuturesType("CCFX"));
        assertFalse(Tool.isFuturesType("XSHG"));
        assertTrue(Tool.isFuturesOptionType("XZCE-O"));
        // CCFX-O ends in -O but is not a commodity option.
        assertFalse(Tool.isCommodityOption("CCFX-O"));
        assertTrue(Tool.isStockOptionType("XSHO"));
        assertTrue(Tool.isForeignFuture("XCME"));
        assertTrue(Tool.isOtherForeignMarket("SGEX"));
        assertTrue(Tool.isPrevCloseCompareType("SGEX"));
        assertFalse(Tool.isPrevCloseCompareType("XSGE"));
        // The comma-separated list is true here because XINE-O is a futures type even though XSHG
        // is not.
        assertTrue(Tool.isFuturesMarket("XSHG,XINE-O"));

        // getCodeType maps a type code to its numeric code type and returns the second argument
        // when the code is unknown, as 7 for ZZZZ shows.
        assertEquals(0x4200, Tool.getCodeType("XSGE", 0));
        assertTrue(Tool.isOptionCodeType(Tool.getCodeType("XDCE-O", 0)));
        assertFalse(Tool.isOptionCodeType(0x4201));
        assertEquals(7, Tool.getCodeType("ZZZZ", 7));
        assertEquals("18176", Tool.getMarketTypeText("XGFE"));
    }

    @Test
    public void exchangesAndHeldContractsMapToCounterFlagsAndQuoteTypes() {
        // Exchange names and quote type codes both map to flags such as F3 and F1, and a flag
        // passes through unchanged.
        assertEquals("F3", Tool.normalizeExchangeType("SHFE"));
        assertEquals("F1", Tool.normalizeExchangeType("XZCE"));
        assertEquals("F5", Tool.normalizeExchangeType("F5"));
        // The flag and the code's option form pick the quote type; an unknown flag gives "".
        assertEquals("XDCE-O", Tool.getStockType("m2501-C-3000", "F2", "2"));
        assertEquals("XSGE", Tool.getStockType("cu2501", "SHFE", "1"));
        assertEquals("", Tool.getStockType("cu2501", "??", "1"));

        // Surrounding spaces and the exchange suffix after the dot are removed.
        assertEquals("cu2501", Tool.normalizeContractCode(" cu2501.XSGE "));
        assertEquals("m2501-C-3000", Tool.getFutureCode("m2501-C-3000"));
        // A spread code, with a space and '&', is not a single future, so getFutureCode gives ""
        // while getComboCode keeps it.
        assertEquals("", Tool.getFutureCode("SP m2501&m2505"));
        assertEquals("SP m2501&m2505", Tool.getComboCode("SP m2501&m2505"));
    }

    @Test
    public void continuousContractsAreNotTradable() {
        // Codes such as IF0001 and rbL8 count as continuous and are restricted for trade, while a
        // month contract such as cu2501 is not.
        assertTrue(Tool.isContinuousContract(new CodeInfo("IF0001", 0x4501)));
        assertTrue(Tool.isRestrictedForTrade(new CodeInfo("rbL8", 0x4200)));
        assertFalse(Tool.isContinuousContract(new CodeInfo("cu2501", 0x4200)));
        assertTrue(Tool.isArbitrageContract(new CodeInfo("SP m2501&m2505", 0x4100)));
    }

    @Test
    public void greeksOfAnAtTheMoneyFuturesOption() {
        // Black-76 (yield rate = risk rate): S = K = 100, r = 5%, one year, 20% volatility.
        double call = 7.5771;
        // With S = K, d1 = (0 + 0.02) / 0.2 = 0.1, and the call price is e^-0.05 · 100 · (N(0.1) −
        // N(−0.1)) ≈ 0.9512 · 7.97 ≈ 7.58, so solving back gives σ ≈ 0.2.
        double sigma = Tool.calcImpliedVolatility(100, 100, 0.05, 0.05, call, 1, "C");
        assertEquals(0.2, sigma, 1e-3);
        // Call delta is e^-0.05 · N(0.1) ≈ 0.9512 · 0.5398 ≈ 0.5135, and put delta is that value
        // minus e^-0.05.
        assertEquals(0.5135, Tool.calcDelta(100, 100, 0.05, 0.05, 0.2, 1, "C"), 1e-3);
        assertEquals(0.5135 - Math.exp(-0.05), Tool.calcDelta(100, 100, 0.05, 0.05, 0.2, 1, "P"), 1e-3);
        // A price of 0.001 yields exactly 0 rather than a volatility.
        assertEquals(0, Tool.calcImpliedVolatility(100, 100, 0.05, 0.05, 0.001, 1, "C"), 0);
    }
}
