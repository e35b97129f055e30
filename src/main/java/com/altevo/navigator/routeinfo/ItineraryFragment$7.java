package com.altevo.navigator.routeinfo;

import android.content.DialogInterface;

/**
 * The item menu closed: the list may update again.
 */
class ItineraryFragment$7
  implements DialogInterface.OnDismissListener
{
  public final ItineraryFragment fragment;

  public ItineraryFragment$7(ItineraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    this.fragment.setBusy(false);
  }
}
