package com.prisavik.android.app.quickcontact.lookup;

import java.util.HashMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Matches keypad digits against a name that may hold Chinese characters. A Chinese character is
 * typed by the digits of its pinyin syllable (CharLookup) or any start of them, so 张三 (ZHANG SAN)
 * matches "94264726", "97" or "9426 7"; a letter or digit is typed by its own key. The digits must
 * run over consecutive characters of the name; spaces and other signs between them are passed
 * over.
 */
public final class PinyinMatcher extends SearchMatcher {
  private static final String[] NONE = new String[0];

  /**
   * This object is reused for every call, so read its fields before the next match.
   */
  private final MatchResult result = new MatchResult();
  private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
  /** Syllables of each Chinese character met so far. */
  private final HashMap syllables = new HashMap();
  private final CharKey probe = new CharKey();
  private int lastMatched;

  public PinyinMatcher() {
    format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    format.setVCharType(HanyuPinyinVCharType.WITH_V);
  }

  /** The distinct upper-case syllables of a character, none for a character that is not Chinese. */
  private String[] syllablesOf(char c) {
    probe.value = c;
    String[] found = (String[]) syllables.get(probe);
    if (found == null) {
      String[] readings = null;
      try {
        readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
      } catch (BadHanyuPinyinOutputFormatCombination e) {
        e.printStackTrace();
      }
      found = readings == null ? NONE : readings;
      syllables.put(new CharKey(c), found);
    }
    return found;
  }

  /** The keypad codes a character is typed with; null for a character typed by nothing. */
  private String[] codesOf(char c) {
    String[] readings = syllablesOf(c);
    if (readings.length == 0) {
      char digit = c < '{' ? CharTable.foldTable[c] : ' ';
      return digit == ' ' ? null : new String[] { String.valueOf(digit) };
    }
    String[] codes = new String[readings.length];
    for (int i = 0; i < readings.length; i++) {
      codes[i] = CharLookup.codeOf(readings[i]);
    }
    return codes;
  }

  /**
   * True when key from keyPos on can be typed by the characters from textPos on; lastMatched is
   * then the last character used.
   */
  private boolean matchFrom(CharSequence text, int textPos, CharSequence key, int keyPos) {
    if (keyPos == key.length()) {
      return true;
    }
    if (textPos == text.length()) {
      return false;
    }
    String[] codes = codesOf(text.charAt(textPos));
    if (codes == null) {
      return matchFrom(text, textPos + 1, key, keyPos);
    }
    for (String code : codes) {
      int n = 0;
      while (code != null && n < code.length() && keyPos + n < key.length()
          && code.charAt(n) == key.charAt(keyPos + n)) {
        n++;
        if (keyPos + n == key.length()) {
          lastMatched = textPos;
          return true;
        }
        // Each longer start of the syllable is tried, so "9426 7" and "97" both type 张三.
        if (matchFrom(text, textPos + 1, key, keyPos + n)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public final MatchResult match(CharSequence text, CharSequence key) {
    MatchResult result = this.result;
    result.matched = false;
    for (int start = 0; start < text.length(); start++) {
      if (codesOf(text.charAt(start)) != null && matchFrom(text, start, key, 0)) {
        result.matched = true;
        result.start = start;
        result.end = lastMatched;
        result.skip = 0;
        result.score = ((1024 * 1024 - start) << 16) + (1024 - text.length()) << 9;
        break;
      }
    }
    return result;
  }

  /**
   * The sort key of a name: each Chinese character as its first pinyin syllable, the rest in
   * upper case; written into out, which is returned.
   */
  @Override
  public final CharSequence convert(CharSequence text, StringBuilder out) {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      String[] readings = syllablesOf(c);
      if (readings.length == 0) {
        out.append(Character.toUpperCase(c));
      } else {
        out.append(readings[0]);
      }
    }
    return out;
  }
}
