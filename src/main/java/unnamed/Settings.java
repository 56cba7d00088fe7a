package unnamed;

public final class Settings {

	public final String platform;
	public KeyValueStore properties;

	/**
	 * Requires microedition.platform to be set, since parsing calls length on it.
	 */
	public Settings() {
		properties = new KeyValueStore();
		platform = System.getProperty("microedition.platform");
		parsePlatform();
	}

	// platform string: deviceName/softwareVersion/key=value;key=value...
	private void parsePlatform() {
		int i = 0;
		int ss;
		String s = null;
		if (i < platform.length()) {
			s = "";
			if ((ss = platform.indexOf("/")) != -1)
				s = platform.substring(i, ss);
			else ss = platform.length();

			i = ss;
			properties.put("deviceName", s);
			i += 1;
		}
		if (i < platform.length()) {
			if ((ss = platform.indexOf("/", i)) != -1)
				s = platform.substring(i, ss);
			else {
				ss = platform.length();
				s = platform.substring(i, ss);
			}

			i = ss;
			properties.put("softwareVersion", s);
			i += 1;
		}
		// The rest is split on ';'. An entry without '=' is stored with the key equal to the
		// value, so "a=1;b" gives a to 1 and b to b.
		if (i < platform.length()) for (; i < platform.length(); i = ss, i += 1) {
			if ((ss = platform.indexOf(";", i)) != -1)
				;
			else ss = platform.length();

			s = platform.substring(i, ss);
			int eq;
			if ((eq = s.indexOf("=")) != -1) {
				String s2 = s.substring(0, eq);
				s = s.substring(eq + 1, s.length());
				properties.put(s2, s);
			} else properties.put(s, s);
		}
	}

	public final String getProperty(String key) {
		return properties.get(key);
	}
}
