package de.syrebex.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PayShortcutsTest {
    @Test
    void expandsShortAmountsAndLeavesTheRest() {
        assertEquals("1500", AmountShortcuts.expand("1,5k"));
        assertEquals("2000000", AmountShortcuts.expand("2m"));
        assertEquals("abc", AmountShortcuts.expand("abc"));
        assertEquals("3b", AmountShortcuts.expand("3b"));
    }
}
