/*
 * Turns Chinese text into toneless lower-case pinyin through pinyin4j, choosing one reading for a
 * character that has several. convert walks the string and asks readings for each character,
 * always with the one shared format. A character whose readings start with different letters goes
 * to common. common places it in GB2312 and, through initialNear and nextCode, bounds the choice
 * by the initials of its nearest single-initial neighbours.
 */
package com.ixmerex.carbutler.modle;

import java.nio.charset.Charset;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese characters to pinyin (汉字转拼音), used to sort and group the city and brand lists.
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private static final Charset GB2312 = Charset.forName("GB2312");
	/** GB2312's first-level characters, listed in the pinyin order of their common reading. */
	private static final int LEVEL1_FIRST = 0xB0A1;
	private static final int LEVEL1_LAST = 0xD7F9;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * The lower-case pinyin of each Chinese character in chs, without tones; a character with
	 * several readings gets its common one (see common). Other characters stay as they are, except
	 * that ASCII letters become lower case. For example "北京" gives "beijing", "长" gives "chang"
	 * and "MINI" gives "mini".
	 */
	public String convert(String chs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = readings(c);
			if (pinyins != null && pinyins.length > 0) {
				// When every reading starts with the same letter, the first one is taken without
				// the GB2312 search; readings such as {chang, zhang} differ at the first letter
				// and go to common.
				sb.append(sameInitial(pinyins) ? pinyins[0] : common(c, pinyins));
			} else if (c >= 'A' && c <= 'Z') {
				// 'A' is 65 and 'a' is 97, so adding 32 lowers exactly the 26 capitals and leaves
				// every other character alone.
				sb.append((char) (c + 32));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private String[] readings(char c) {
		try {
			return PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean sameInitial(String[] pinyins) {
		for (String p : pinyins) {
			if (p.charAt(0) != pinyins[0].charAt(0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Of readings with different initials, the first whose initial lies between those of the
	 * nearest GB2312 first-level characters before and after c that have one initial only: their
	 * order there follows the common reading. Characters outside that level get their first one.
	 */
	private String common(char c, String[] pinyins) {
		byte[] gb = String.valueOf(c).getBytes(GB2312);
		// A character that GB2312 cannot encode turns into a one-byte replacement, so it gets code
		// -1 and falls through to its first reading, as do one-byte characters.
		int code = gb.length == 2 ? (gb[0] & 0xff) << 8 | (gb[1] & 0xff) : -1;
		if (code >= LEVEL1_FIRST && code <= LEVEL1_LAST) {
			// Example: with bounds 'c' below and 'd' above, readings {zhang, chang} give chang
			// because 'z' lies outside them; if no reading fits, the first is returned.
			char low = initialNear(code, -1);
			char high = initialNear(code, 1);
			for (String p : pinyins) {
				if (p.charAt(0) >= low && p.charAt(0) <= high) {
					return p;
				}
			}
		}
		return pinyins[0];
	}

	/** The initial of the nearest first-level character with one initial, going by step (-1 or 1). */
	private char initialNear(int code, int step) {
		// Walks code by code away from c and stops at the edges of the level; neighbours with no
		// reading or with several initials are skipped.
		for (int k = nextCode(code, step); k >= LEVEL1_FIRST && k <= LEVEL1_LAST; k = nextCode(k, step)) {
			String[] p = readings(new String(new byte[] { (byte) (k >> 8), (byte) k }, GB2312).charAt(0));
			if (p != null && p.length > 0 && sameInitial(p)) {
				return p[0].charAt(0);
			}
		}
		// With no such neighbour on this side, the bound opens to the end of the alphabet, so
		// every initial passes it.
		return step < 0 ? 'a' : 'z';
	}

	/** The GB2312 code next to code: the second byte runs from 0xA1 to 0xFE in each row. */
	private static int nextCode(int code, int step) {
		// Example: 0xB0FE plus 1 passes 0xFE and wraps to 0xB1A1 in the next row; 0xB1A1 minus 1
		// drops below 0xA1 and wraps back to 0xB0FE.
		int cell = (code & 0xff) + step;
		if (cell > 0xFE) {
			return (code & 0xff00) + 0x100 + 0xA1;
		}
		if (cell < 0xA1) {
			return (code & 0xff00) - 0x100 + 0xFE;
		}
		return (code & 0xff00) + cell;
	}
}
