/*
 * Stands in for a page whose content is an activity. It shows an indeterminate spinner until
 * PageScrollView scrolls to it and calls createActivityView. That call starts the activity from
 * the stored intent inside the host's LocalActivityManager and returns the activity's window view,
 * which replaces this placeholder. The ProfileBridge callbacks do almost nothing here.
 */
package com.prisavik.android.app.quickcontact.view;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.EntryPointActivity;
import com.prisavik.android.app.quickcontact.bridge.ProfileBridge;

public final class ActivityPage extends FrameLayout implements ProfileBridge {
  private Intent intent;
  private EntryPointActivity activity;
  private ProgressBar progressBar;

  public ActivityPage(Intent intent, EntryPointActivity activity) {
    super(activity);
    this.activity = activity;
    this.intent = intent;
    setupSpinner();
  }

  private void setupSpinner() {
    ViewInflater.inflate(R.layout.progress_spin, this, getContext());
    // Takes child 0 as the progress bar, so the inflate call has to leave the spinner as the first
    // child of this page.
    progressBar = (ProgressBar) getChildAt(0);
    progressBar.setIndeterminate(true);
  }

  @Override
  public final void onSettingChanged(int id, Object value) {
  }

  @Override
  public final void setFlag(boolean flag) {
    // Ignores the flag and inflates the spinner layout again; progressBar stays bound to child 0.
    setupSpinner();
  }

  @Override
  public final int[] getValues() {
    return null;
  }

  public final View createActivityView() {
    try {
      LocalActivityManager localActivityManager = activity.getLocalActivityManager();
      // The component's class name doubles as the activity id, so getActivity below finds the same
      // instance.
      String componentName = intent.getComponent().getClassName();
      View decorView = localActivityManager.startActivity(componentName, intent).getDecorView();
      decorView.setFocusableInTouchMode(true);
      decorView.setVisibility(View.VISIBLE);
      activity.onPageActivityStarted(ActivityPage.this, localActivityManager.getActivity(componentName));
      // Once both references are dropped, a later call fails on the null field, lands in the catch
      // and returns null, so the activity is started here only once.
      activity = null;
      intent = null;
      return decorView;
    } catch (Exception exception) {
      // Any failure, including an intent without a component, yields null, and PageScrollView then
      // keeps this placeholder in place.
      return null;
    }
  }

  @Override
  public final boolean handleMessage(Message message) {
    return false;
  }
}
