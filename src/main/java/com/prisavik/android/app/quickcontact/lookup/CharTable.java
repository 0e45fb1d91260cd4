package com.prisavik.android.app.quickcontact.lookup;

/**
 * Folds the characters below '{' to what a phone keypad types for them: letters of both cases to
 * their digit (ABC=2 ... WXYZ=9), digits to themselves, anything else to a space.
 */
final class CharTable {
  static final char[] foldTable = new char['{'];

  static {
    final String keys = "22233344455566677778889999";
    for (char c = 0; c < foldTable.length; c++) {
      foldTable[c] = ' ';
    }
    for (char c = 'a'; c <= 'z'; c++) {
      foldTable[c] = keys.charAt(c - 'a');
      foldTable[c - 'a' + 'A'] = keys.charAt(c - 'a');
    }
    for (char c = '0'; c <= '9'; c++) {
      foldTable[c] = c;
    }
  }

  private CharTable() {
  }
}
