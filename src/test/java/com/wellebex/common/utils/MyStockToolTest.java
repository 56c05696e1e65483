/*
 * Drives MyStockTool's watch-list groups through a MyContentProvider that setUp registers for each
 * test. The tests expect to start with only the default group. Contracts are built by the stock
 * helper and compared by code through codes. The tests cover the default group, named custom
 * groups, the order of contracts within a group and the order of the groups themselves, renaming
 * and deleting. They also read contracts back from storage and check that they come back as new
 * objects.
 */
package com.wellebex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.provider.MyContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyStockToolTest {

    /**
     * The default group's name; getGroupNames lists it and renaming never removes it.
     */
    private static final String DEFAULT = "我的自选";

    @Before
    public void setUp() {
        // MyStockTool stores through this provider, so without it no group could be read or
        // written.
        Robolectric.setupContentProvider(MyContentProvider.class);
    }

    /**
     * Sets only the fields the tests read back from storage: code, code type as a short, exchange
     * type code and name.
     */
    private static StockInfoNew stock(String code, int codeType, String typeCode, String name) {
        StockInfoNew s = new StockInfoNew(code, (short) codeType);
        s.setStockTypeCode(typeCode);
        s.setStockName(name);
        return s;
    }

    private static ArrayList<String> codes(ArrayList<StockInfoNew> stocks) {
        ArrayList<String> codes = new ArrayList<>();
        for (StockInfoNew s : stocks) {
            codes.add(s.getCode());
        }
        return codes;
    }

    @Test
    public void contractsAreAddedRemovedAndReorderedInGroupsAndReadBackFromStorage() {
        StockInfoNew cu = stock("cu2501", 0x1201, "XSGE", "沪铜2501");
        StockInfoNew rb = stock("rb2505", 0x1201, "XSGE", "螺纹2505");
        StockInfoNew m = stock("m2505", 0x1301, "XDCE", "豆粕2505");

        // addMyStock adds to the default group, and a second add of the same contract returns
        // false without storing a duplicate.
        assertTrue(MyStockTool.addMyStock(cu));
        assertFalse(MyStockTool.addMyStock(cu));
        MyStockTool.addGroup("自选1");
        // addToGroup appends, so the group reads rb, m, cu in insertion order; a group name that
        // does not exist gives false.
        assertTrue(MyStockTool.addToGroup("自选1", rb));
        assertTrue(MyStockTool.addToGroup("自选1", m));
        assertTrue(MyStockTool.addToGroup("自选1", cu));
        assertFalse(MyStockTool.addToGroup("no such group", cu));

        assertTrue(MyStockTool.isMyStock(cu));
        // isMyStock looks only at the default group, and rb was added only to 自选1.
        assertFalse(MyStockTool.isMyStock(rb));
        assertTrue(MyStockTool.isInGroup("自选1", rb));
        assertEquals(Arrays.asList("rb2505", "m2505", "cu2501"), codes(MyStockTool.getMyStocks("自选1")));

        ArrayList<StockInfoNew> order = MyStockTool.getMyStocks("自选1");
        Collections.reverse(order);
        // saveMyStocks stores the group in the given order, here cu, m, rb; removing m then leaves
        // cu, rb, and removing it a second time returns false.
        MyStockTool.saveMyStocks("自选1", order);
        assertTrue(MyStockTool.removeFromGroup("自选1", m));
        assertFalse(MyStockTool.removeFromGroup("自选1", m));

        ArrayList<StockInfoNew> stored = MyStockTool.getMyStocks("自选1");
        assertEquals(Arrays.asList("cu2501", "rb2505"), codes(stored));
        StockInfoNew readBack = stored.get(1);
        // Contracts read back are new objects, with name, type code and code type restored from
        // storage.
        assertNotSame(rb, readBack);
        assertEquals("螺纹2505", readBack.getStockName());
        assertEquals("XSGE", readBack.getStockTypeCode());
        assertEquals((short) 0x1201, readBack.getCodeType());
        // The default group is untouched by the changes to the other group.
        assertEquals(Arrays.asList("cu2501"), codes(MyStockTool.getMyStocks()));
    }

    @Test
    public void defaultGroupAlwaysExistsAndKeepsItsName() {
        // With no custom group yet, the default group is the only name and the only map key, and
        // the custom list leaves it out.
        assertEquals(Arrays.asList(DEFAULT), MyStockTool.getGroupNames());
        assertTrue(MyStockTool.getMyStockGroups().containsKey(DEFAULT));
        assertTrue(MyStockTool.getCustomGroupNames().isEmpty());

        // Renaming the default group has no effect: the old name still exists and the new one does
        // not.
        MyStockTool.renameGroup(DEFAULT, "别名");
        assertTrue(MyStockTool.isGroupExist(DEFAULT));
        assertFalse(MyStockTool.isGroupExist("别名"));

        // Saving an order without it does not lose the group.
        MyStockTool.addGroup("自选1");
        MyStockTool.saveGroupNames(Arrays.asList("自选1"));
        assertEquals(Arrays.asList(DEFAULT, "自选1"), MyStockTool.getGroupNames());
    }

    @Test
    public void groupsAreRenamedReorderedAndDeletedWithTheirContracts() {
        StockInfoNew cu = stock("cu2501", 0x1201, "XSGE", "沪铜2501");
        MyStockTool.addGroup("自选1");
        MyStockTool.addGroup("自选2");
        // Adding a name that already exists makes no second group, so three names remain.
        MyStockTool.addGroup("自选1");
        MyStockTool.addToGroup("自选1", cu);
        assertEquals(Arrays.asList(DEFAULT, "自选1", "自选2"), MyStockTool.getGroupNames());

        // renameGroup returns the updated names with the new name in the old position; contracts
        // move with the group, and the old name now gives null.
        ArrayList<String> names = MyStockTool.renameGroup("自选1", "有色");
        assertEquals(Arrays.asList(DEFAULT, "有色", "自选2"), names);
        assertTrue(MyStockTool.isInGroup("有色", cu));
        assertNull(MyStockTool.getMyStocks("自选1"));
        // A name already taken is not given to a second group.
        assertEquals(names, MyStockTool.renameGroup("自选2", "有色"));

        // The default group may be placed anywhere in the saved order, and getCustomGroupNames
        // keeps that order without it.
        MyStockTool.saveGroupNames(Arrays.asList("自选2", DEFAULT, "有色"));
        assertEquals(Arrays.asList("自选2", DEFAULT, "有色"), MyStockTool.getGroupNames());
        assertEquals(Arrays.asList("自选2", "有色"), MyStockTool.getCustomGroupNames());

        // A custom group left out of the saved order is deleted with its contracts, so adding it
        // again gives an empty group.
        MyStockTool.saveGroupNames(Arrays.asList(DEFAULT, "自选2"));
        assertFalse(MyStockTool.isGroupExist("有色"));
        MyStockTool.addGroup("有色");
        assertTrue(MyStockTool.getMyStocks("有色").isEmpty());
    }

    @Test
    public void removingByCodeTakesTheContractOutOfTheDefaultGroupOnly() {
        StockInfoNew cu = stock("CU2501", 0x1201, "XSGE", "沪铜2501");
        MyStockTool.addMyStock(cu);
        MyStockTool.addGroup("自选1");
        MyStockTool.addToGroup("自选1", cu);

        // removeMyStock matches the code string; an unknown code gives false, and only the default
        // group loses the contract.
        assertFalse(MyStockTool.removeMyStock("RB2505"));
        assertTrue(MyStockTool.removeMyStock("CU2501"));
        assertFalse(MyStockTool.isMyStock(cu));
        assertTrue(MyStockTool.isInGroup("自选1", cu));
    }
}
