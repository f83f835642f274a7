/*
 * Checks the data-element base classes through small subclasses: IntDE through AgeDE, which adds a
 * 0–150 range rule; DateDE through BirthDE; DateYmdDE through DayDE; and BooleanDE through FlagDE.
 * The tests cover text conversion, null handling, range checks, ordering with comparator, equality
 * and formatting back to text.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** Conversions and ordering of the data elements that persistence and VO mapping rest on. */
class DataElementTest {

    /** A data element as 018's generator writes them: a range rule in checkValueRange. */
    static class AgeDE extends IntDE {
        private static final long serialVersionUID = 1L;
        AgeDE(String v) throws SwordBaseCheckedException { super(v); }
        AgeDE(Integer v) throws SwordBaseCheckedException { super(v); }
        @Override public BaseDataElement<Integer> newInstance(Integer v) throws SwordBaseCheckedException { return new AgeDE(v); }
        /**
         * clone returns the same instance; none of these tests depends on a real copy.
         */
        @Override public BaseDataElement<Integer> clone() { return this; }
        @Override protected void checkValueRange() throws SwordBaseCheckedException {
            // A null value passes, so empty or absent text is allowed, while 151 or -1 fails.
            if (value != null && (value < 0 || value > 150)) throw new SwordBaseCheckedException("age out of range: " + value);
        }
        @Override public String getDeName() { return "AGE"; }
        @Override public String getMemo() { return "age"; }
    }

    static class BirthDE extends DateDE {
        private static final long serialVersionUID = 1L;
        BirthDE(String v) throws SwordBaseCheckedException { super(v); }
        @Override public BaseDataElement<java.util.Date> newInstance(java.util.Date v) { return null; }
        @Override public BaseDataElement<java.util.Date> clone() { return this; }
        @Override protected void checkValueRange() { }
        @Override public String getDeName() { return "BIRTH"; }
        @Override public String getMemo() { return "birth"; }
    }

    static class DayDE extends DateYmdDE {
        private static final long serialVersionUID = 1L;
        DayDE(String v) throws SwordBaseCheckedException { super(v); }
        @Override public BaseDataElement<java.util.Date> newInstance(java.util.Date v) { return null; }
        @Override public BaseDataElement<java.util.Date> clone() { return this; }
        @Override protected void checkValueRange() { }
        @Override public String getDeName() { return "DAY"; }
        @Override public String getMemo() { return "day"; }
    }

    static class FlagDE extends BooleanDE {
        private static final long serialVersionUID = 1L;
        FlagDE(String v) throws SwordBaseCheckedException { super(v); }
        @Override public BaseDataElement<Boolean> newInstance(Boolean v) { return null; }
        @Override public BaseDataElement<Boolean> clone() { return this; }
        @Override protected void checkValueRange() { }
        @Override public String getDeName() { return "FLAG"; }
        @Override public String getMemo() { return "flag"; }
    }

    @Test
    void textIsConvertedAndRangeChecked() throws Exception {
        assertEquals(Integer.valueOf(42), new AgeDE("42").value);
        // Empty text and null both yield a null value, and a null value prints as an empty string.
        assertNull(new AgeDE("").value);
        assertNull(new AgeDE((String) null).value);
        // Malformed digits raise NumberFormatException directly, not the checked framework
        // exception, which comes only from the range rule.
        assertThrows(NumberFormatException.class, () -> new AgeDE("4x"));
        assertThrows(SwordBaseCheckedException.class, () -> new AgeDE("151"));
        assertEquals("", new AgeDE("").toString());
    }

    @Test
    void nullSortsFirstAndEqualityIsByValue() throws Exception {
        AgeDE none = new AgeDE(""), young = new AgeDE(7), old = new AgeDE(70);
        assertTrue(young.comparator(old) < 0);
        assertTrue(old.comparator(young) > 0);
        // A null value sorts before any number, and two nulls compare as equal.
        assertTrue(none.comparator(young) < 0);
        assertTrue(young.comparator(none) > 0);
        assertEquals(0, none.comparator(new AgeDE("")));
        assertEquals(young, new AgeDE("7"));
        // equals also accepts a raw Integer and compares by value.
        assertEquals(young, Integer.valueOf(7));
    }

    @Test
    void datesRoundTripThroughTheirFormats() throws Exception {
        BirthDE birth = new BirthDE("2024-02-29 13:45:07");
        Calendar c = Calendar.getInstance();
        c.setTime(birth.value);
        assertEquals(2024, c.get(Calendar.YEAR));
        // The leap day 2024-02-29 must keep its year, month and hour through parsing, and must
        // print back unchanged.
        assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
        assertEquals(13, c.get(Calendar.HOUR_OF_DAY));
        assertEquals("2024-02-29 13:45:07", birth.toString());
        // DateYmdDE formats the date part only.
        assertEquals("2024-02-29", new DayDE("2024-02-29").toString());
        assertNull(new DayDE("").value);
        // Date elements are ordered by time, so January comes before February.
        assertTrue(new DayDE("2024-01-01").comparator(new DayDE("2024-02-29")) < 0);
    }

    @Test
    void booleanTextRoundTrips() throws Exception {
        // FlagDE's own text output parses back to TRUE, and "N" is read as FALSE.
        assertEquals(Boolean.TRUE, new FlagDE(new FlagDE("true").toString()).value);
        assertEquals(Boolean.FALSE, new FlagDE("N").value);
    }
}
