/*
 * Checks how SQLParam records bound values. Typed nulls become NullParamType entries that carry a
 * java.sql.Types code, and an untyped null is refused. Blob and clob values are wrapped.
 * clearParams resets everything except the data source, and FenYePageParam applies its sort order
 * to the first query.
 */
package com.zaldavan.sword.kernel.base.persistence;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.persistence.paramtype.BlobParamType;
import com.zaldavan.sword.kernel.base.persistence.paramtype.ClobParamType;
import com.zaldavan.sword.kernel.base.persistence.paramtype.NullParamType;
import com.zaldavan.sword.kernel.base.persistence.paramtype.OrderByParam;
import com.zaldavan.sword.kernel.base.persistence.paramtype.PageParam;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The SQL parameter rules that every persistence call binds from. */
class SQLParamTest {

    /**
     * Casts entry i to NullParamType and returns its SQL type code.
     */
    private static int nullType(SQLParam p, int i) {
        return ((NullParamType) p.get(i)).getType();
    }

    @Test
    void typedNullsBecomeNullParamsOfTheirSqlType() throws Exception {
        SQLParam p = new SQLParam();
        // The static type of each null picks the overload and so the code: Boolean gives CHAR,
        // BigDecimal gives DECIMAL, java.util.Date gives TIMESTAMP and java.sql.Date gives DATE.
        p.addParam((Boolean) null);
        p.addParam((BigDecimal) null);
        p.addParam((java.util.Date) null);
        p.addParam((java.sql.Date) null);
        p.addBlobParam((byte[]) null);
        p.addClobParam((String) null);
        assertEquals(6, p.getCountParams());
        assertEquals(Types.CHAR, nullType(p, 0));
        assertEquals(Types.DECIMAL, nullType(p, 1));
        assertEquals(Types.TIMESTAMP, nullType(p, 2));
        assertEquals(Types.DATE, nullType(p, 3));
        assertEquals(Types.BLOB, nullType(p, 4));
        assertEquals(Types.CLOB, nullType(p, 5));
    }

    @Test
    void untypedNullIsRefusedAndValuesKeepTheirPlace() throws Exception {
        SQLParam p = new SQLParam(1);
        // An Object-typed null is refused and takes no slot, so the next value still lands at
        // index 0.
        assertThrows(IllegalArgumentException.class, () -> p.addParam((Object) null));
        p.addParam("a");
        p.addParam(Integer.valueOf(2));
        p.addBlobParam(new byte[] {1, 2});
        p.addClobParam("中文");
        assertEquals("a", p.get(0));
        assertEquals(2, p.get(1));
        assertInstanceOf(BlobParamType.class, p.get(2));
        // 6 is the UTF-8 byte count of the two characters, not their char count of 2.
        assertEquals(6, ((ClobParamType) p.get(3)).getLength());
        assertEquals("a", p.removeQueryParam(0));
        // Removing index 0 shifts the remaining values down by one.
        assertEquals(2, p.get(0));
    }

    @Test
    void clearKeepsTheDataSourceOnly() {
        SQLParam p = new SQLParam();
        p.setDataSource("ds1");
        p.addParam("x");
        p.addMacroParam("and 1=1");
        PageParam page = new PageParam();
        page.setPageIndex(2);
        page.setPageSize(20);
        p.setPageParam(page);
        // toString reports the page index and page size.
        assertTrue(p.toString().contains("页码2,页大小20"));
        p.clearParams();
        assertEquals(0, p.getCountParams());
        assertNull(p.getPageParam());
        assertNull(p.getMacroParam());
        assertEquals("ds1", p.getDataSource());
    }

    @Test
    void firstPageIsSortedLikeTheNextOnes() {
        FenYePageParam page = new FenYePageParam(Map.of("pageNum", 1, "rows", 10, "sortName", "NAME", "sortFlag", "asc"));
        // The sort column and sort flag from the request map become the first query's order-by
        // entry.
        List<OrderByParam> order = page.initFirstQuery(new SQLParam()).getOrerByParams();
        assertEquals("NAME", order.get(0).getColumnName());
        assertTrue(order.get(0).isAsc());
    }
}
