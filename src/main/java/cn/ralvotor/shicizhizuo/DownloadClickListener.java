/*
 * Dialog button handler that passes the stored URL to whichever app answers ACTION_VIEW.
 */
package cn.ralvotor.shicizhizuo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Opens the download page of a missing database. */
class DownloadClickListener implements DialogInterface.OnClickListener {
  final Activity activity;
  private final String url;

  DownloadClickListener(Activity activity, String url) {
    this.activity = activity;
    this.url = url;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Uri.parse does no checking. If no app can handle the intent, startActivity throws
    // ActivityNotFoundException.
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
}
