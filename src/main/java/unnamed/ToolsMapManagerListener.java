/*
 * Each click flips the tools dialog's open flag, then shows or hides every button in the list with
 * the dialog's open or close animation.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import com.altevo.navigator.map.ToolsDlg;

import java.util.ArrayList;

/**
 * The map manager button of the tools dialog opens or closes its download and delete buttons.
 */
public final class ToolsMapManagerListener implements View.OnClickListener {
    public final ToolsDlg dialog;
    public final ArrayList<Button> buttons;
    public final int orientation;

    public ToolsMapManagerListener(ToolsDlg dialog, ArrayList<Button> buttons, int orientation) {
        this.dialog = dialog;
        this.buttons = buttons;
        this.orientation = orientation;
    }

    @Override
    public final void onClick(View v) {
        // The flag lives on the dialog, so every listener built with that dialog reads and flips
        // the same state.
        boolean open = !dialog.enabledFlag;
        dialog.enabledFlag = open;
        for (Button button : buttons) {
            if (open) {
                button.setVisibility(View.VISIBLE);
                button.startAnimation(dialog.openAnimation);
            } else {
                // Closing starts the animation before the button goes GONE, while opening makes it
                // VISIBLE first so the animation has something to show.
                button.startAnimation(dialog.closeAnimation);
                button.setVisibility(View.GONE);
            }
        }
    }
}
