/*
 * Checks that SortedList sorts the list it wraps in place, keeps later additions in comparator
 * order and writes every change through to that list.
 */
package com.soltefen.hyattziva.beem.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class SortedListTest {

	private static final Comparator<String> BY_LENGTH = new Comparator<String>() {
		public int compare(String a, String b) {
			return a.length() - b.length();
		}
	};

	@Test
	public void sortsTheGivenListAndInsertsInOrderAfterEqualOnes() {
		List<String> backend = new ArrayList<String>(Arrays.asList("ccc", "a", "dddd"));
		SortedList<String> list = new SortedList<String>(backend, BY_LENGTH);
		assertEquals("[a, ccc, dddd]", list.toString());

		list.add("bb");
		list.add("eeeee");
		list.add("x");
		list.add("yyy");
		// On ties in length, each new item lands after the equal ones already present: "x" goes
		// after "a", and "yyy" goes after "ccc".
		assertEquals("[a, x, bb, ccc, yyy, dddd, eeeee]", list.toString());
		assertEquals(list, backend);

		list.remove("ccc");
		assertEquals("[a, x, bb, yyy, dddd, eeeee]", backend.toString());
	}
}
