package com.prisavik.android.app.quickcontact.util;

import com.prisavik.android.app.quickcontact.lookup.MatchResult;

public final class FuzzyMatcher {

    private static final MatchResult sharedResult = new MatchResult();

    /**
     * Looks for the characters of query, in order, inside text. Two differing
     * digits restart the query. The returned result is shared between calls.
     */
    public static MatchResult fuzzyMatch(CharSequence text, CharSequence query) {
        // An empty query matches at once with start -1 and score 101. When nothing matches, only
        // matched is written and the other fields keep earlier values.
        int index = 0;
        int iter = 0;
        int first = -1;
        int last = -1;
        MatchResult result = FuzzyMatcher.sharedResult;
        int lenA = text.length();
        int lenB = query.length();
        do {
            if(iter >= lenA || index >= lenB) break;
            char textA = text.charAt(iter);
            char textB = query.charAt(index);
            if(textA != textB) {
                // Unequal characters are skipped when either one is not a digit. Two differing
                // digits reset the query. Example: "a1b2" with "12" gives start 1, end 3, score
                // 99.
                if(textB > 57 || textB < 48 || textA > 57 || textA < 48) {
                    ++iter;
                }
                else {
                    // The scan starts again one character after the partial match began, so
                    // "115" matches "15".
                    iter = first == -1 ? iter + 1 : first + 1;
                    index = 0;
                    first = -1;
                }
            }
            else {
                ++iter;
                ++index;
                if(first == -1) {
                    first = iter - 1;
                }
                last = iter - 1;
            }
        }
        while(true);
        result.matched = index >= lenB;
        if(result.matched) {
            result.start = first;
            result.end = last;
            result.score = 100 - first;
        }
        return result;
    }
}
