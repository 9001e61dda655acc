/*
 * Handles the confirm button of the amount dialog. It accepts an amount of at most ten characters
 * and stores it as both the transaction and total amount on the host activity. It then shows or
 * hides the tip and fee rows and starts host.qr_payment_process. Longer input gets a field error
 * and the dialog stays open.
 */
package com.welberix.bnixfree.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

public final class QrPaiementActivity$16 implements View.OnClickListener
{
  public final QrPaiementActivity host;
  public final EditText mMontant;
  public final AlertDialog dialog;

  public QrPaiementActivity$16(QrPaiementActivity activity, EditText montant, AlertDialog amountDialog) {
    host = activity;
    mMontant = montant;
    dialog = amountDialog;
  }

  public void onClick(View view)
  {
    // Only the character count is checked: "1234567890" (10) passes and "12345678901" (11) is
    // refused.
    if (mMontant.getText().toString().length() <= 10)
    {
      dialog.hide();
      host.TRANSACTION_AMOUNT = mMontant.getText().toString();
      QrPaiementActivity activity = host;
      activity.TOTAL_AMOUNT = activity.TRANSACTION_AMOUNT;
      if (host.promptTip)
        host.ll_tip.setVisibility(View.VISIBLE);
      else {
        host.ll_tip.setVisibility(View.GONE);
      }
      // The fee row is shown when either the fee amount or the fee percentage is non-empty. In
      // both branches tv_frais is filled from CONVENIENCE_FEE_AMOUNT.
      if ((host.CONVENIENCE_FEE_AMOUNT == null) || (host.CONVENIENCE_FEE_AMOUNT.isEmpty()))
      {
        if ((host.CONVENIENCE_FEE_PERCENTAGE == null) || (host.CONVENIENCE_FEE_PERCENTAGE.isEmpty())) {
          host.ll_frais.setVisibility(View.GONE);
        } else {
          host.ll_frais.setVisibility(View.VISIBLE);
          activity = host;
          activity.tv_frais.setText(activity.CONVENIENCE_FEE_AMOUNT);
        }
      } else {
        host.ll_frais.setVisibility(View.VISIBLE);
        activity = host;
        activity.tv_frais.setText(activity.CONVENIENCE_FEE_AMOUNT);
      }
      // This runs only after the amounts and row visibility are set, so the payment step sees the
      // updated host fields.
      host.qr_payment_process();
    } else {
      mMontant.setError("Le montant saisi dépasse la limite autorisée");
    }
  }
}
