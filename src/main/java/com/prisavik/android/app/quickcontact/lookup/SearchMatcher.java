/*
 * forLanguage picks PinyinMatcher when lang is "zh", or when lang is "default" and the default
 * locale is zh_CN or plain zh (zh_TW matches neither), and LatinMatcher otherwise. One static
 * instance is kept and replaced only when the needed kind changes.
 */
package com.prisavik.android.app.quickcontact.lookup;

public abstract class SearchMatcher {
  private static SearchMatcher instance= null;
  
  public static final SearchMatcher forLanguage (String lang) {    
    if (java.util.Locale.CHINA.getLanguage().equals(lang) ||
        ("default".equals(lang) && 
        (java.util.Locale.CHINA.equals(java.util.Locale.getDefault()) || 
         java.util.Locale.CHINESE.equals(java.util.Locale.getDefault())))) {
      if (instance== null || !(instance instanceof PinyinMatcher)) 
        instance= new PinyinMatcher();
    }
    else {
      if (instance== null || !(instance instanceof LatinMatcher)) 
        instance= new LatinMatcher();
    }
    return instance;
  }
  
  public abstract MatchResult match (CharSequence text, CharSequence key);
  public abstract CharSequence convert (CharSequence key, StringBuilder out);
}
