/*
 * Sorts removal results so entries that did not succeed (failed or not started) come before
 * successful ones. Within each of these two groups, entries are ordered by caption with the
 * collator.
 */
package com.altevo.navigator.mapmanager;

import com.altevo.navigator.mapmanager.region.RegionAction;

import java.text.Collator;
import java.util.Comparator;

class RemoveResultComparator implements Comparator<RegionAction> {
    public final Collator collator;

    public RemoveResultComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public int compare(RegionAction a, RegionAction b) {

        // statuses first
        if (a.removeResult != RegionAction.RemoveResult.REMOVE_SUCCESS && b.removeResult == RegionAction.RemoveResult.REMOVE_SUCCESS) {
            // For example, a failed entry compared with a successful one returns -1, which puts
            // the failure first.
            return -1;
        }
        if (a.removeResult == RegionAction.RemoveResult.REMOVE_SUCCESS && b.removeResult != RegionAction.RemoveResult.REMOVE_SUCCESS) {
            return 1;
        }

        // by captions then
        return this.collator.compare(a.caption, b.caption);
    }
}
