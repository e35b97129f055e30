package com.altevo.navigator.routeinfo;

import android.content.DialogInterface;

/**
 * The item menu closed: the list may update again.
 */
class ItemMenuDismissListener
  implements DialogInterface.OnDismissListener
{
  public final ItineraryFragment fragment;

  public ItemMenuDismissListener(ItineraryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    this.fragment.setBusy(false);
  }
}
