/*
 * Code 0 requests focus for the view and posts a code-1 instance to the view's queue. Code 1, or
 * any other non-zero code, asks InputMethodManager to show the soft keyboard.
 */
package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewFocusRunnable implements Runnable {
    public final int action;
    public final View view;

    public ViewFocusRunnable(View view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        View view = this.view;
        switch (action) {
            case 0:
                view.requestFocus();
                // Showing the keyboard is deferred by posting, so it runs after the focus request
                // has been handled.
                view.post(new ViewFocusRunnable(view, 1));
                return;
            default:
                // The flag value 1 equals InputMethodManager.SHOW_IMPLICIT.
                view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, 1);
                return;
        }
    }
}
