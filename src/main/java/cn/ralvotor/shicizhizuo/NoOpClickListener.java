/*
 * Dialog button handler whose click does nothing, for buttons that need no action of their own.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;

/** Does nothing on click. */
class NoOpClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
