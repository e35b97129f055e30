/*
 * Suspends until the tracker reports that a work spec's constraints are not met, then returns the
 * integer reason from that state.
 */
package androidx.work.impl.workers

import androidx.work.Logger
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

private val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

internal suspend fun WorkConstraintsTracker.awaitConstraintsNotMet(workSpec: WorkSpec): Int {
    // Every emitted state is logged, met states are skipped, and first() stops collecting at the
    // first ConstraintsNotMet.
    return track(workSpec).onEach { Logger.get().debug(TAG, "Constraints changed for $workSpec") }
        .filterIsInstance<ConstraintsState.ConstraintsNotMet>()
        .first().reason
}
