/*
 * Shows a dialog for an exception that lets the user view a report or email it. show creates an
 * ErrorDialog whose constructor builds and shows the dialog at once. The view, ok and cancel
 * buttons all route to onClick. The report is built on demand from the app version and the printed
 * stack trace.
 */
package com.prisavik.android.app.quickcontact.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.movester.quickcontact.R;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

/**
 * The dialog used to show the full exception stack trace. The user can view
 * the report and send it out via email.
 */
public final class ErrorDialog implements android.view.View.OnClickListener
{

  private Dialog dialog = null;

  private Throwable error = null;

  private Context context;

  /**
   * Private, so show is the only entry point. context is stored after dialog.show() but is only
   * read by the later click handlers.
   */
  private ErrorDialog(Throwable exception, Context context)
  {
    this.error = exception;

    Dialog dialog = new Dialog(context);
    dialog.setTitle(R.string.error_dialog_title);

    dialog.setContentView(R.layout.exception_dialog);
    dialog.findViewById(R.id.view).setOnClickListener(this);
    dialog.findViewById(R.id.ok).setOnClickListener(this);
    dialog.findViewById(R.id.cancel).setOnClickListener(this);
    this.dialog = dialog;
    dialog.show();
    this.context = context;
  }

  private String buildErrorReport(Throwable exception)
  {
    // This fallback text stays if printing the stack trace throws.
    String reason = "No Information available!";
    try
    {
      CharArrayWriter ca = new CharArrayWriter(1024);
      PrintWriter pw = new PrintWriter(ca);
      exception.printStackTrace(pw);
      pw.flush();
      ca.flush();
      ca.close();

      reason = ca.toString();
    }
    catch (Exception e)
    {
    }

    // For example "Version:" plus the version name, ", " and the version code, then a newline and
    // the full trace.
    return "Version:" + AppUtils.getAppVersionName(context) + ", " + AppUtils.getAppVersionCode(context) + "\n"
        + reason;
  }

  public static final void show(Throwable exception, Context context)
  {
    new ErrorDialog(exception, context);
  }

  @Override
  public final void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.view:
      {
        // Fixes the holder at 200 pixels and lays it out again so the message area becomes
        // visible.
        dialog.findViewById(R.id.msg_holder).getLayoutParams().height = 200;
        dialog.findViewById(R.id.msg_holder).requestLayout();
        ((TextView) dialog.findViewById(R.id.msg)).setText(buildErrorReport(error));
        break;
      }
      case R.id.ok:
      {
        // There is no break, so after the email is handed off control falls into the cancel case
        // and the dialog is dismissed.
        AppUtils.sendFeedbackEmail(buildErrorReport(this.error), context.getString(R.string.msg_title),
            "developer@mail.example", context);
      }
      case R.id.cancel:
      {
        dialog.dismiss();
        break;
      }
    }
  }
}
