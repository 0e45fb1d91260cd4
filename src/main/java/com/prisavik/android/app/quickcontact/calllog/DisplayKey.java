/*
 * Identifies one display setup, made of grouping flag, display mode and sort order, loaded from
 * settings and used as a CallCache key; equals compares all three fields.
 */
package com.prisavik.android.app.quickcontact.calllog;

import com.prisavik.android.app.quickcontact.setting.SettingsBase;

public final class DisplayKey {
  public int mode;
  public boolean enabled;
  public int order;
  
  public DisplayKey () {
    
  }
  
  public DisplayKey (boolean enabled, int mode, int order) {
    this.mode= mode;
    this.enabled= enabled;
    this.order= order;
  }
  
  public final void loadSettings (SettingsBase settings) {
    this.mode= settings.contactDisplayOption;
    this.order= settings.sortingField;
    this.enabled= settings.useGroup;
  }
  
  public final boolean equals (Object o) {
    if (!(o instanceof DisplayKey)) return false;
    DisplayKey key= (DisplayKey) o;
    return (key.mode== this.mode && key.enabled== this.enabled && key.order== this.order); 
  }
  
  /**
   * Example: mode 1, enabled, order 2 gives 1+7+22+13 = 43; the same key with grouping disabled
   * gives 50.
   */
  public final int hashCode () {
    int v= mode;
    v+= (enabled ? 1 : 2) * 7;
    v+= order * 11;
    v+= 13;
    return v;
  }

}
