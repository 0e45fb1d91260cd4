/*
 * Wraps one char as a hash key: two keys are equal when their chars are, and the hash is the char
 * code, e.g. 'A' hashes to 65.
 */
package com.prisavik.android.app.quickcontact.lookup;

public final class CharKey {
  public char value;
  
  public CharKey () {}
  public CharKey (char value) {
    this.value= value;
  }
  
  public final boolean equals (Object o) {
    if (!(o instanceof CharKey)) return false;
    return value == ((CharKey)o).value;
  }
  
  public final int hashCode () {
    return value;
  }

}
