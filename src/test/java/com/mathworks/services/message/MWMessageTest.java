/*
 * Checks that a message keeps its type, its handler and typed values stored by key, and returns
 * null for a key that was never added.
 */
package com.mathworks.services.message;

import static org.junit.Assert.*;

import org.junit.Test;

public class MWMessageTest {

    @Test
    @SuppressWarnings("deprecation")
    public void carriesTypedData() {
        MWMessage message = new MWMessage(7);
        message.addInteger("i", 3);
        message.addBoolean("b", true);
        message.addDouble("d", 2.5);
        message.addObject("o", "text");
        MWHandler handler = new MWHandler() {
            public void messageReceived(MWMessage m) { }
        };
        message.setHandler(handler);
        assertEquals(7, message.getType());
        // findData returns boxed values, so the added 3 must come back as an Integer and 2.5 as a
        // Double for these object comparisons to pass.
        assertEquals(3, message.findData("i"));
        assertEquals(true, message.findData("b"));
        assertEquals(2.5, message.findData("d"));
        assertEquals("text", message.findData("o"));
        assertNull(message.findData("none"));
        assertSame(handler, message.getHandler());
    }
}
