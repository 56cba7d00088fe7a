package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * The named entries of a pack file in the jar. The file is an int count, then for each entry its
 * name (writeUTF), an int length and that many bytes. A missing or short pack keeps the entries
 * read so far.
 */
public final class ResourcePack {

    private Hashtable entries = new Hashtable();

    public ResourcePack(String path) {
        try {
            // A missing resource gives a null stream; the first read then throws and is swallowed
            // below, leaving the table empty.
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String name = in.readUTF();
                // The length comes from the file. A negative or oversized one throws and ends
                // loading with the entries read so far.
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                // A repeated name replaces the earlier bytes.
                entries.put(name, data);
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * A new copy on every call, since callers edit what they get; null when there is no entry.
     */
    public final byte[] get(String name) {
        byte[] data = (byte[]) entries.get(name);
        if (data == null) {
            return null;
        }
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }
}
