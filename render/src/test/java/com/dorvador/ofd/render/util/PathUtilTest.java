package com.dorvador.ofd.render.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PathUtilTest {

	private static String roundTrip(String text) {
		return PathUtil.toString(PathUtil.toPath(text));
	}

	@Test
	public void linesCurvesAndClosesRoundTrip() {
		String text = "1M 0 0 L 10 0 Q 15 5 10 10 B 8 12 2 12 0 10 C M 20 20 L 30.5 20 C";
		assertEquals(text, roundTrip(text));
		// Z closes like C, S starts a subpath like M
		assertEquals("0M 0 0 L 1 0 C M 5 5 L 6 5", roundTrip("0M 0 0 L 1 0 Z S 5 5 L 6 5"));
	}

	private static double[] ends(String path) {
		// end points of the cubic segments, x0 y0 x1 y1 ...
		String[] segs = path.split("B ");
		double[] v = new double[2 * (segs.length - 1)];
		for (int i = 1; i < segs.length; i++) {
			String[] n = segs[i].trim().split(" ");
			v[2 * i - 2] = Double.parseDouble(n[4]);
			v[2 * i - 1] = Double.parseDouble(n[5]);
		}
		return v;
	}

	@Test
	public void arcIsDrawnAsCubics() {
		// half circle of radius 10 from (0,0) to (20,0): sweep 1 goes through (10,-10), sweep 0
		// through (10,10)
		String s = roundTrip("0M 0 0 A 10 10 0 0 1 20 0");
		assertTrue(s, s.startsWith("0M 0 0 "));
		assertArrayEquals(new double[] {10, -10, 20, 0}, ends(s), 0.05);
		assertArrayEquals(new double[] {10, 10, 20, 0}, ends(roundTrip("0M 0 0 A 10 10 0 0 0 20 0")), 0.05);
		// ellipse 20 by 10 turned by 90 degrees, centred at (0,20) for the small arc and at (10,0)
		// for the large one
		assertEquals("0M 0 0 B 5.522848 0 10 8.954305 10 20", roundTrip("0M 0 0 A 20 10 90 0 1 10 20"));
		assertArrayEquals(new double[] {10, -20, 20, 0, 10, 20}, ends(roundTrip("0M 0 0 A 20 10 90 1 1 10 20")), 0.05);
		// its string form reads back to the same path
		assertEquals(s, roundTrip(s));
	}

	@Test
	public void commandsWithTooFewNumbers() {
		// Q with two numbers is a line, B with four a quad; an arc without seven numbers and
		// an L without numbers are skipped
		assertEquals("0M 0 0 L 1 1 Q 2 2 3 3", roundTrip("0M 0 0 Q 1 1 B 2 2 3 3 A 1 1 0 0 1 L"));
	}
}
