/*
 * A dialog button listener; pressing it dismisses the dialog and nothing more.
 */
package com.welberix.bnixfree.activities;

import android.content.DialogInterface;

public final class QrPaiementActivity$5$1 implements DialogInterface.OnClickListener
{
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
