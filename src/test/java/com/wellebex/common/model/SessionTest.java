/*
 * Fills TradeQuery result sets row by row and hands them to Session. It then checks how Session
 * picks a futures account by exchange and hedge type, lists seats per exchange, and files query
 * results under the fund account joined with the account type. It also checks that Session groups
 * holdings by contract and filters bank entries by account type. BankBody is checked for the
 * transfer and account types it reads from its show-password flag.
 */
package com.wellebex.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionTest {

    /**
     * Each call moves the index to getRowCount before setting fields, so it fills the next row;
     * nameValues must alternate field name and value.
     */
    private static void addRow(TradeQuery query, String... nameValues) {
        query.setIndex(query.getRowCount());
        for (int i = 0; i < nameValues.length; i += 2) {
            query.setInfoByParam(nameValues[i], nameValues[i + 1]);
        }
    }

    /**
     * Login info gives the session fund account 80001234 and account type 1, so the dataset key
     * built from them is 800012341.
     */
    private static Session loggedIn() {
        Map<String, String> info = new HashMap<>();
        info.put("fund_account", "80001234");
        info.put("input_content", "1");
        info.put("password", "111111");
        Session session = new Session();
        session.setLoginInfo(info);
        return session;
    }

    @Test
    public void futuresAccountIsChosenByExchangeAndHedgeType() {
        // The two F2 rows differ only in hedge type and share seat S9; the F3 row has only a hedge
        // account and an empty seat number.
        TradeQuery accounts = new TradeQuery(111, 0);
        addRow(accounts, "futu_exch_type", "F2", "hedge_type", "1", "futures_account", "H0001", "seat_no", "S9");
        addRow(accounts, "futu_exch_type", "F2", "hedge_type", "0", "futures_account", "S0001", "seat_no", "S9");
        addRow(accounts, "futu_exch_type", "F3", "hedge_type", "1", "futures_account", "H0002", "seat_no", "");
        Session session = loggedIn();
        session.setFuturesAccounts(accounts);

        assertEquals("H0001", session.getFuturesAccount("F2", "1"));
        assertEquals("S0001", session.getFuturesAccount("F2", "0"));
        // no hedge type: speculation first, else any account of the exchange
        assertEquals("S0001", session.getFuturesAccount("F2", null));
        // An empty hedge type behaves like null: F3 has no speculation row, so its only account is
        // returned, and an exchange with no rows gives null.
        assertEquals("H0002", session.getFuturesAccount("F3", ""));
        assertNull(session.getFuturesAccount("F5", "0"));

        List<Session.SeatModel> seats = session.getSeatList("F2");
        // F2's two rows name the same seat and yield one entry, so duplicate seat numbers are
        // merged; F3's empty seat number yields none.
        assertEquals(1, seats.size());
        assertEquals("S9", seats.get(0).getSeatNo());
        assertEquals(0, session.getSeatList("F3").size());
        assertEquals("1", session.getSeatSupportFlag());
    }

    @Test
    public void datasetsAreKeptUnderFundAccountAndAccountType() {
        Session session = loggedIn();
        TradeQuery hold = new TradeQuery(111, 1503);
        addRow(hold, "contract_code", "cu2405", "entrust_bs", "买入");
        // The rows differ only in the case of the contract code, yet both directions end up under
        // the upper-case key CU2405.
        addRow(hold, "contract_code", "CU2405", "entrust_bs", "卖出");
        session.setHoldQuery(hold);

        String key = session.getFundAccount() + session.getAccountType();
        assertEquals("800012341", key);
        // setHoldQuery files the set under the current key, so another key, or the entrust store
        // under the same key, gives null.
        assertSame(hold, session.getHoldQuery(key));
        assertNull(session.getHoldQuery("99999991"));
        assertNull(session.getEntrustQuery(key));
        assertEquals(2, session.getHoldDirections().get("CU2405").size());

        // A new account type makes a new key, and the holdings stored under the old one are not
        // found under it.
        session.setAccountType("2");
        assertNull(session.getHoldQuery(session.getFundAccount() + session.getAccountType()));
    }

    @Test
    public void bankListIsFilteredByAccountTypeAndNullUntilLoaded() {
        Session session = loggedIn();
        // Before setBankInfos there is no list at all, so the result is null rather than an empty
        // array.
        assertNull(session.getBankInfos(1));

        BankBody transfer = new BankBody();
        transfer.setShowPassword("121");
        BankBody other = new BankBody();
        other.setShowPassword("332");
        session.setBankInfos(new BankBody[]{transfer, other});

        // Only the entry with flag 121 reports account type 1, so the one with 332 is filtered
        // out.
        BankBody[] banks = session.getBankInfos(1);
        assertEquals(1, banks.length);
        assertSame(transfer, banks[0]);
    }

    @Test
    public void showPasswordFlagTellsThePasswordsOfEachTransfer() {
        BankBody bank = new BankBody();
        bank.setShowPassword("21");
        // For flag 21 the transfer-in type is 2 and the transfer-out type is 1, matching its first
        // and second digits.
        assertEquals(2, bank.getTransferInType());
        assertEquals(1, bank.getTransferOutType());
        assertEquals(1, bank.getAccountType());

        bank.setShowPassword(null);
        // A null flag gives 3 for both transfer types instead of throwing.
        assertEquals(3, bank.getTransferInType());
        assertEquals(3, bank.getTransferOutType());
    }
}
