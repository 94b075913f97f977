/*
 * Splits the trimmed text at dots once; compareTo then walks both part lists up to the longer
 * length.
 */
package de.galvevel.ixvinix.deployment;

import java.math.BigInteger;

/**
 * A dotted version such as "3.1.1". Parts are compared from the left, numeric parts as numbers
 * ("1.10" is newer than "1.9"), other parts as text; missing parts count as 0, so "1" equals
 * "1.0". A null version counts as "0".
 */
public class Version implements Comparable<Version> {
	private final String[] parts;

	public Version(String version) {
		this.parts = (version == null) ? new String[0] : version.trim().split("\\.");
	}

	@Override
	public int compareTo(Version other) {
		int count = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < count; i++) {
			String mine = (i < parts.length) ? parts[i] : "0";
			String theirs = (i < other.parts.length) ? other.parts[i] : "0";
			// Example: 2.0.1 against 2 ties on 2 and 0 and is newer at 1 against 0. A part with
			// anything but digits compares as text, character by character, and 01 equals 1 as
			// numbers.
			int result = (isNumber(mine) && isNumber(theirs))
					? new BigInteger(mine).compareTo(new BigInteger(theirs))
					: mine.compareTo(theirs);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	private static boolean isNumber(String part) {
		return part.matches("\\d+");
	}
}
