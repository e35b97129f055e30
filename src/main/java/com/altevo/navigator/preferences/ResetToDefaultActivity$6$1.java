package com.altevo.navigator.preferences;

/**
 * The listed Drive backups of ResetToDefaultActivity$6, as the dialogs that follow see them.
 */
class ResetToDefaultActivity$6$1 {

    public final ResetToDefaultActivity$6 parent;

    public ResetToDefaultActivity$6$1(ResetToDefaultActivity$6 parent) {
        this.parent = parent;
    }
}
