package com.rentalio.kitaboo.constants.utils;

import java.util.Comparator;

/**
 * Orders strings the way people read them: runs of digits compare by their number value, so
 * "Book 2" comes before "Book 10". Other text compares character by character. Objects are
 * compared by their toString(); subclasses usually override compare(Object, Object) to pick a
 * name and call super.compare with it.
 */
public class AlphanumComparator<T> implements Comparator<T> {

	@Override
	public int compare(T o1, T o2) {
		String s1 = String.valueOf(o1);
		String s2 = String.valueOf(o2);
		int i1 = 0;
		int i2 = 0;
		while (i1 < s1.length() && i2 < s2.length()) {
			String chunk1 = nextChunk(s1, i1);
			String chunk2 = nextChunk(s2, i2);
			i1 += chunk1.length();
			i2 += chunk2.length();
			int result;
			if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
				result = compareNumbers(chunk1, chunk2);
			} else {
				result = chunk1.compareTo(chunk2);
			}
			if (result != 0) {
				return result;
			}
		}
		return (s1.length() - i1) - (s2.length() - i2);
	}

	/**
	 * @return the run of digits, or of non-digits, that starts at index
	 */
	private static String nextChunk(String s, int index) {
		boolean digits = Character.isDigit(s.charAt(index));
		int end = index + 1;
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
			end++;
		}
		return s.substring(index, end);
	}

	/**
	 * Compares two digit runs by value, without overflow: leading zeros are dropped, then the longer
	 * number is the larger, then the digits decide.
	 */
	private static int compareNumbers(String n1, String n2) {
		String a = stripZeros(n1);
		String b = stripZeros(n2);
		if (a.length() != b.length()) {
			return a.length() - b.length();
		}
		return a.compareTo(b);
	}

	private static String stripZeros(String n) {
		int i = 0;
		while (i < n.length() - 1 && n.charAt(i) == '0') {
			i++;
		}
		return n.substring(i);
	}
}
