/*
 * Converts a `GeneralPath` to a compact text form and back. `toString` writes the winding rule as
 * a number, then one letter per segment followed by its coordinates. `toPath` takes the first
 * character as the rule and walks the rest; at each command letter, `find` collects the numbers up
 * to the next letter. The parser is lenient: it accepts more letters than `toString` writes,
 * downgrades short curves and ignores unusable commands.
 */
package com.dorvador.ofd.render.util;

import com.dorvador.ofd.render.awt.geom.GeneralPath;
import com.dorvador.ofd.render.awt.geom.PathIterator;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PathUtil {
	/**
	 * Writes up to six decimals with no trailing zeros and no grouping separators, so 2.50 becomes
	 * "2.5" and 12345.0 becomes "12345".
	 */
	private static DecimalFormat format = new DecimalFormat("0.######");
	static {
		format.setGroupingUsed(false);
	}
	private static String format(double number) {
		return format.format(number);
	}
	
	public static String toString(GeneralPath path) {
		double[] coords = new double[6];
		StringBuilder buffer = new StringBuilder();
		// The rule is written with no space before the first letter, and `toPath` reads back
		// exactly one character for it.
		buffer.append(path.getWindingRule());
		PathIterator it = path.getPathIterator(null);
		while(!it.isDone()){
			// Segment type decides how many entries of `coords` are valid: two for move and line,
			// four for quad, six for cubic, none for close.
			int type = it.currentSegment(coords);
			switch (type) {
			case PathIterator.SEG_MOVETO:
				buffer.append("M ");
				buffer.append(format(coords[0])).append(" ");
				buffer.append(format(coords[1])).append(" ");
				break;
			case PathIterator.SEG_LINETO:
				buffer.append("L ");
				buffer.append(format(coords[0])).append(" ");
				buffer.append(format(coords[1])).append(" ");
				break;
			case PathIterator.SEG_QUADTO:
				buffer.append("Q ");
				buffer.append(format(coords[0])).append(" ");
				buffer.append(format(coords[1])).append(" ");
				buffer.append(format(coords[2])).append(" ");
				buffer.append(format(coords[3])).append(" ");
				break;
			case PathIterator.SEG_CUBICTO:
				buffer.append("B ");
				buffer.append(format(coords[0])).append(" ");
				buffer.append(format(coords[1])).append(" ");
				buffer.append(format(coords[2])).append(" ");
				buffer.append(format(coords[3])).append(" ");
				buffer.append(format(coords[4])).append(" ");
				buffer.append(format(coords[5])).append(" ");
				break;
			case PathIterator.SEG_CLOSE:
				buffer.append("C ");
				break;
			default:
				break;
			}
			it.next();
		}
		// Trimming drops the space after the last segment; e.g. rule 1 with moveTo(0,0),
		// lineTo(10,2.5) and close gives "1M 0 0 L 10 2.5 C".
		return buffer.toString().trim();
	}
	
	public static GeneralPath toPath(String text) {
		//首字符为填充规则（数字）
		String rule = text.substring(0, 1);
		text = text.substring(1);
		ExtendedGeneralPath egp = new ExtendedGeneralPath(Integer.valueOf(rule));
		float[] v;
		// Every character is examined, but only command letters act; digits and spaces fall
		// through to `default`, because `find` has already read them.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case 'M':
				v = find(text, i);
				if (v != null && v.length >= 2) {
					egp.moveTo(v[0], v[1]);
				}
				break;
			case 'L':
				v = find(text, i);
				if (v != null && v.length >= 2) {
					egp.lineTo(v[0], v[1]);
				}
				break;
			case 'Q':
				v = find(text, i);
				// A quad with only two numbers degrades to a straight line to that point.
				if (v != null) {
					if (v.length >= 4) {
						egp.quadTo(v[0], v[1], v[2], v[3]);
					} else if (v.length >= 2) {
						egp.lineTo(v[0], v[1]);
					}
				}
				break;
			case 'B':
				v = find(text, i);
				// A cubic with four or five numbers becomes a quad from the first four, and two
				// numbers become a line; with one or three numbers nothing is added.
				if (v != null) {
					if (v.length >= 6) {
						egp.curveTo(v[0], v[1], v[2], v[3], v[4], v[5]);
					} else if (v.length >= 4) {
						egp.quadTo(v[0], v[1], v[2], v[3]);
					} else if (v.length == 2) {
						egp.lineTo(v[0], v[1]);
					}
				}
				break;
			case 'A':
				v = find(text, i);
				// Only an exact count of seven is accepted; the fourth and fifth values become
				// flags only when they equal 1.
				if (v != null && v.length == 7) {
					egp.arcTo(v[0], v[1], v[2], v[3] == 1, v[4] == 1, v[5], v[6]);
				}
				break;
			case 'C':
			case 'Z':
				egp.closePath();
				break;
			// `S` starts a new subpath the same way as `M`.
			case 'S':
				v = find(text, i);
				if (v != null && v.length >= 2) {
					egp.moveTo(v[0], v[1]);
				}
				break;
			default:
				break;
			}
		}
		return new GeneralPath(egp);
	}
	
	/**
	 * Returns the numbers between the letter at `start` and the next letter, or the end of text.
	 * Returns null when that character is not a letter or no token parses. E.g. "L 10 2.5 C" from
	 * `L` yields [10, 2.5].
	 */
	private static float[] find(String text, int start) {
		char letter = text.charAt(start);
		if (!Character.isLetter(letter)) {
			return null;
		}
		int end = start + 1;
		while (end < text.length()) {
			char c = text.charAt(end);
			if (Character.isLetter(c)) {
				break;
			} else {
				end++;
			}
		}
		String numbers = text.substring(start + 1, end);
		// Splitting the raw substring can leave a leading empty token, so blank tokens are skipped
		// below.
		String[] array = numbers.split("\\s+");
		ArrayList<Float> list = new ArrayList<Float>();
		int count = 0;
		for (String s : array) {
			if (s == null || s.trim().length() == 0) {
				continue;
			}
			try {
				list.add(Float.valueOf(s));
				// Unparsable tokens are dropped, so `count` always equals the list size.
				count++;
			} catch (Exception e) {
				//Ignore
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		float[] fs = new float[count];
		for (int i = 0; i < count; i++) {
			fs[i] = list.get(i).floatValue();
		}
		return fs;
	}
}
