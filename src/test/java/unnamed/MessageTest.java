/*
 * Checks that Message joins byte fields into one payload that typed readers consume in order, and
 * that an array of lines routes a message: getTarget gives the current line, and markDispatched
 * moves it on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageTest {

  @Test
  public void fieldsJoinAndReadBack() {
    // Five fields: a number and a text as plain bytes, two booleans through Message.encode, and an
    // empty last field.
    Message m = Message.of("match", new byte[][] {
        "12".getBytes(), "abc".getBytes(), Message.encode(true), Message.encode(false), "".getBytes()});
    assertEquals("match", m.msgCommand);
    assertEquals(12, m.readInt());
    assertEquals("abc", m.readString());
    assertTrue(m.readBoolean());
    assertFalse(m.readBoolean());
    // a trailing empty field is no field: the data ends there
    assertNull(m.readLine());
    // rewind sends the reader back to the first field, so the same data can be read again.
    m.rewind();
    assertEquals(12, m.readInt());
  }

  @Test
  public void linesRouteTheMessage() {
    // With only lines given, msgCommand is the empty string. After one markDispatched, getLine(1)
    // gives "" for the null third line, and getLine(5) gives null.
    Message m = new Message(1, null, null, new String[] {"cup", "league", null});
    assertEquals("", m.msgCommand);
    assertEquals("cup", m.getTarget());
    m.markDispatched();
    assertEquals("league", m.getTarget());
    assertEquals("", m.getLine(1));
    m.markDispatched();
    assertNull(m.getLine(5));
  }
}
