/*
 * Splits the microedition.platform system property into named properties held in a KeyValueStore.
 */
package unnamed;

public final class Settings {

	public final String platform;
	public KeyValueStore properties;

	public Settings() {
		properties = new KeyValueStore();
		platform = System.getProperty("microedition.platform");
		parsePlatform();
	}

	// platform string: deviceName/softwareVersion/key=value;key=value...
	private void parsePlatform() {
		// Example: Dev/1.0/a=b;c stores deviceName Dev, softwareVersion 1.0, a as b, and c as
		// itself; with no slash at all, deviceName is stored as an empty string.
		int i = 0;
		int end;
		String s = null;
		if (i < platform.length()) {
			s = "";
			if ((end = platform.indexOf("/")) != -1)
				s = platform.substring(i, end);
			else end = platform.length();

			i = end;
			properties.put("deviceName", s);
			i += 1;
		}
		if (i < platform.length()) {
			if ((end = platform.indexOf("/", i)) != -1)
				s = platform.substring(i, end);
			else {
				end = platform.length();
				s = platform.substring(i, end);
			}

			i = end;
			properties.put("softwareVersion", s);
			i += 1;
		}
		// Each ;-separated entry is split at its first =; an entry without one is stored under its
		// own text.
		if (i < platform.length()) for (; i < platform.length(); i = end, i += 1) {
			if ((end = platform.indexOf(";", i)) != -1)
				;
			else end = platform.length();

			s = platform.substring(i, end);
			int eq;
			if ((eq = s.indexOf("=")) != -1) {
				String key = s.substring(0, eq);
				s = s.substring(eq + 1, s.length());
				properties.put(key, s);
			} else properties.put(s, s);
		}
	}

	public final String getProperty(String key) {
		return properties.get(key);
	}
}
