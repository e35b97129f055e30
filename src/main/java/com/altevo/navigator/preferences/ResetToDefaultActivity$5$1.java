package com.altevo.navigator.preferences;

/**
 * The report of one file of a Drive backup (ResetToDefaultActivity$5).
 */
class ResetToDefaultActivity$5$1 {

    public final ResetToDefaultActivity$5 parent;
    public final String fileName;

    public ResetToDefaultActivity$5$1(ResetToDefaultActivity$5 parent, String fileName) {
        this.parent = parent;
        this.fileName = fileName;
    }
}
