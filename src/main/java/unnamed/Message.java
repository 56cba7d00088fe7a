/*
 * Carries a numeric type, a command name, a newline-separated byte payload read line by line
 * through a cursor, and a list of route strings. readLine and its typed wrappers consume the
 * payload in order until rewind resets the cursor. pack and of build payloads in the same format
 * that readLine splits.
 */
package unnamed;

public final class Message {

	public final int type;
	public final String msgCommand;
	private final byte[] data;
	private final String[] lines;
	private static char NEWLINE = '\n';
	private int position;

	public Message(int type, String name, byte[] data, String[] route) {
		this.type = type;
		this.msgCommand = name == null ? "" : name;
		// A null payload becomes empty, so the first readLine returns null.
		this.data = data == null ? new byte[0] : data;
		if (route == null) {
			this.lines = new String[1];
			this.lines[0] = "";
		} else {
			this.lines = new String[route.length];
			for (int i = 0; i < this.lines.length; i += 1) {
				if (route[i] != null)
					this.lines[i] = route[i];
				else this.lines[i] = "";
			}
		}
	}

	public static final Message of(String name, byte[][] parts) {
		return new Message(2, name, pack(parts), null);
	}

	/**
	 * Example: payload "ab\ncd" yields "ab", then "cd", then null; a trailing newline yields no
	 * empty final line.
	 */
	public final byte[] readLine() {
		if (position == data.length)
			return null;
		for (int end = position; end < data.length; end++) {
			if (data[end] == NEWLINE) {
				byte[] dest = new byte[end - position];
				System.arraycopy(data, position, dest, 0, end - position);
				// The extra 1 steps over the newline so the next call starts on the following
				// line.
				position += dest.length + 1;
				return dest;
			}
		}
		byte[] dest = new byte[data.length - position];
		System.arraycopy(data, position, dest, 0, data.length - position);
		position = data.length;
		return dest;
	}

	public final String readString() {
		try {
			return new String(this.readLine(), "UTF-8");
		} catch (Exception exception) {
			return new String(this.readLine());
		}
	}

	public final int readInt() {
		return Integer.parseInt(new String(this.readLine()));
	}

	public final boolean readBoolean() {
		// Only the text 1 reads as true; any other integer reads as false.
		return this.readInt() == 1 ? true : false;
	}

	public final String getTarget() {
		return getLine(0);
	}

	public final String getLine(int i) {
		// An out-of-range index falls back to the last route entry.
		return i < 0 || i >= lines.length ? lines[lines.length - 1] : lines[i];
	}

	/**
	 * Shifts the route left by one and nulls the last slot, so {a, b, c} becomes {b, c, null}.
	 */
	public final void markDispatched() {
		int i = -1;

		while (true) {
			if (++i >= this.lines.length - 1) {
				lines[lines.length - 1] = null;
				return;
			}

			this.lines[i] = this.lines[i + 1];
		}
	}

	public final void rewind() {
		position = 0;
	}

	public final static byte[] encode(boolean b) {
		return b ? Integer.toString(1).getBytes() : Integer.toString(0)
				.getBytes();
	}

	public static final byte[] pack(byte[][] byteAr) {
		if (byteAr == null)
			return null;
		int newLength = 0;
		int i = 0;
		byte[] ret = null;
		// Each part but the last adds one separator byte: {"ab", "c"} gives 2+1+1 = 4 bytes,
		// "ab\nc".
		for (i = 0; i < byteAr.length - 1; i++)
			newLength += (1 + byteAr[i].length);

		newLength += byteAr[byteAr.length - 1].length;

		ret = new byte[newLength];
		int ptr = 0;
		for (i = 0; i < byteAr.length - 1; i++) {
			System.arraycopy(byteAr[i], 0, ret, ptr, byteAr[i].length);
			ptr += byteAr[i].length;
			ret[ptr] = (byte) NEWLINE;
			ptr++;
		}
		System.arraycopy(byteAr[byteAr.length - 1], 0, ret, ptr,
				byteAr[byteAr.length - 1].length);

		return ret;
	}
}
