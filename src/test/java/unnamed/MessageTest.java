package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageTest {

  @Test
  public void fieldsJoinAndReadBack() {
    Message m = Message.createWithParts("match", new byte[][] {
        "12".getBytes(), "abc".getBytes(), Message.booleanToBytes(true), Message.booleanToBytes(false), "".getBytes()});
    assertEquals("match", m.name);
    assertEquals(12, m.readInt());
    assertEquals("abc", m.readString());
    assertTrue(m.readBoolean());
    assertFalse(m.readBoolean());
    // a trailing empty field is no field: the data ends there
    assertNull(m.readLine());
    m.rewind();
    assertEquals(12, m.readInt());
  }

  @Test
  public void linesRouteTheMessage() {
    Message m = new Message(1, null, null, new String[] {"cup", "league", null});
    assertEquals("", m.name);
    assertEquals("cup", m.getFirst());
    m.removeFirst();
    assertEquals("league", m.getFirst());
    assertEquals("", m.getLine(1));
    m.removeFirst();
    assertNull(m.getLine(5));
  }
}
