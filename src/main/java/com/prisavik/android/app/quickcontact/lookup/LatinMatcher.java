/*
 * Matches a search key against text word by word, so key characters must line up with word starts
 * or continue a run of matches. Each text character below '{' is folded through
 * CharTable.foldTable, any other compares as a space, and the result is compared with the next key
 * character. After a run of matches the rest of that letter word is skipped. An unmatched letter
 * word is skipped whole, and an unmatched non-letter is counted in skip. The match succeeds only
 * if every key character is used.
 */
package com.prisavik.android.app.quickcontact.lookup;

public final class LatinMatcher extends SearchMatcher {
  /**
   * The same MatchResult is returned by every call, so a caller must read its fields before
   * matching again; on a failed match only matched is reset and the position fields keep earlier
   * values.
   */
  private MatchResult result= new MatchResult();
  
  public LatinMatcher () {
    
  }
  
  public final MatchResult match (CharSequence text, CharSequence arg) {
    char ch;
    MatchResult result = this.result;
    int text_len = text.length();
    int key_len = arg.length();
    int last= -1, start= -1;
    int key_pos= 0, text_pos= 0, skip=0; 
    boolean flag= false;
    
    // Example, with key characters equal to the folded 'J' and 'S': in "John Smith", 'J' matches
    // at 0, "ohn" is skipped, the space adds 1 to skip, 'S' matches at 5, giving start 0, end 5,
    // skip 1.
    while (text_pos < text_len && key_pos < key_len) {      
      flag= false;
      while (true) {
        char base= text.charAt(text_pos);
        if ((base<'{' ? CharTable.foldTable[base] : ' ') == arg.charAt(key_pos)) {
          if (start==-1) {
            start= text_pos;
          }
          flag= true;
          last = text_pos;
          text_pos++;
          key_pos++;
          // keep matching the following characters
          if (key_pos < key_len && text_pos < text_len) {
            continue;
          }
        }
        if (flag) {
          // skip the rest of the matched word
          if (text_pos < text_len) {
            for (ch= text.charAt(text_pos); ((ch >= 'a') && (ch <= 'z')) || ((ch>= 'A') && (ch<= 'Z'));
                ch= text.charAt(text_pos)) {
              text_pos++;
              if (text_pos >= text_len)
                break;
            }
          }
        } else {
          ch= text.charAt(text_pos);
          if (((ch >= 'a') && (ch <= 'z')) || ((ch>= 'A') && (ch<= 'Z'))) {
            // skip the whole unmatched word
            for (; ((ch >= 'a') && (ch <= 'z')) || ((ch>= 'A') && (ch<= 'Z')); ch= text.charAt(text_pos)) {
              text_pos++;
              if (text_pos >= text_len)
                break;
            }
            break;
          }
          // Only unmatched non-letters are counted; a skipped unmatched word adds nothing.
          skip++;
          text_pos++;
        }
        break;
      }
   }
   boolean p= key_pos == key_len;
   result.matched= p;
   if (p) {
     result.end= last;
     result.start= start;
     result.skip= skip;
     result.score= ((1024*1024 - result.start) << 16) + (1024 - text.length()) << 9;
   } 
   return result;
  }
  
  /**
   * out is not used; the result is an upper-case copy of text.
   */
  public final CharSequence convert (CharSequence text, StringBuilder out) {
    return text.toString().toUpperCase();
  }

}
