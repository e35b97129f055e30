package com.altevo.navigator.preferences;

/**
 * The listed Drive backups of ResetToDefaultActivity$7, as the dialogs that follow see them.
 */
class ResetToDefaultActivity$7$1 {

    public final ResetToDefaultActivity$7 parent;

    public ResetToDefaultActivity$7$1(ResetToDefaultActivity$7 parent) {
        this.parent = parent;
    }
}
