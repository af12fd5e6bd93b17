package com.lib;

/**
 * Represents a program version made of major, minor and patch parts, e.g. "1.3.7".
 */
public final class Version {
	public int patch;
	public int major;
	public int minor;

	public Version(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public boolean isAtLeast(int major) {
		return this.isAtLeast(new Version(major));
	}

	public Version() {

	}

	public Version(int major) {
		this.major = major;
		this.minor = 0;
		this.patch = 0;
	}

	public String format() {
		// The patch part is written only when it is non-zero, so Version(1, 3, 0) formats as "1.3"
		// and Version(1, 3, 7) as "1.3.7".
		String s = String.valueOf(major) + '.' + String.valueOf(minor);
		if (patch != 0) {
			s += '.' + String.valueOf(patch);
		}

		return s;
	}

	/**
	 * Returns true if this version greater or equals to targetVersion, false otherwise.
	 *
	 * @param targetVersion target version
	 * @return true if versions parts of this version are greater or equals to versions parts of
	 * targetVersion, false otherwise
	 */
	public boolean isAtLeast(Version targetVersion) {
		// Parts are compared in order, major then minor then patch; a higher earlier part decides
		// the result whatever the later parts are.
		if (this.major > targetVersion.major) {
			return true;
		} else if (this.major < targetVersion.major) {
			return false;
		}

		if (this.minor > targetVersion.minor) {
			return true;
		} else if (this.minor < targetVersion.minor) {
			return false;
		}

		// Equal versions count as at least, so 1.3.7 is at least 1.3.7.
		return this.patch >= targetVersion.patch;
	}

	/**
	 * Returns true if this version greater or equals to the given version, false otherwise.
	 *
	 * @param major      target major version
	 * @param minor      target minor version
	 * @param targetPath target patch version
	 * @return true if versions parts of this version are greater or equals to the given
	 * version parts, false otherwise
	 */
	public boolean isAtLeast(int major, int minor, int targetPath) {
		return this.isAtLeast(new Version(major, minor, targetPath));
	}

	@Override
	public String toString() {
		return format();
	}

	public static String xorDecode(Object x) {
		String encoded = (String) x;
		char[] decoded = new char[encoded.length()];
		// Walks from the last character backwards, XOR-ing alternately with 0x78 and 0x1b. The key
		// a character gets depends on its distance from the end, not from the start.
		for (int i = encoded.length() - 1; i >= 0; i--) {
			decoded[i] = (char) (encoded.charAt(i) ^ 0x78);
			i--;
			// With an odd length the first character takes the 0x78 key, and the loop stops here.
			if (i < 0) {
				break;
			}
			decoded[i] = (char) (encoded.charAt(i) ^ 0x1b);
		}
		return new String(decoded);
	}
}
