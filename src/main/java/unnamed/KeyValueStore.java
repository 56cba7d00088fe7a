/*
 * String map whose Vector is scanned linearly under one lock; put only adds new keys, so a key
 * keeps the first value stored for it.
 */
package unnamed;

import java.util.Vector;

public final class KeyValueStore
{
  private Vector entries = new Vector();
  private Object lock = new Object();

  public final void put(String key, String value)
  {
    synchronized (lock) {
      boolean found = false;
      for (int i = 0; i < entries.size(); i++) {
        if (key.equals(((Entry)entries.elementAt(i)).key)) {
          found = true;
          break;
        }
      }
      if (!found)
        entries.addElement(new Entry(key, value));
    }
  }

  public final String get(String key)
  {
    String result = null;

    synchronized (lock) {
      for (int i = 0; i < entries.size(); i++) {
        Entry entry = (Entry)entries.elementAt(i);
        // Scanning continues after a match, but because put stores each key once, at most one
        // entry matches. A null key throws NullPointerException.
        if (key.equals(entry.key))
          result = entry.value;
      }
      return result;
    }
    
  }

  private static final class Entry
  {
    public String key = null;
    public String value = null;

    Entry(String key, String value)
    {
      this.key = key;
      this.value = value;
    }
  }
}
