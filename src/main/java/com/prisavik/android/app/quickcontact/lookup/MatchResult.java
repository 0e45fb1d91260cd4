/*
 * Holds one match outcome: whether every key character matched, first and last matched text
 * positions, skipped non-letter count, and a score.
 */
package com.prisavik.android.app.quickcontact.lookup;

public final class MatchResult {
  public int start= -1;
  public int end= -1;
  public int skip= 0;
  public boolean matched= false;
  public int score = 0;
  
  public final String toString () {
    return "matched:"+ matched+ ", start:"+ start+ ", end:"+ end+ ", skip:"+skip;
  }
}
