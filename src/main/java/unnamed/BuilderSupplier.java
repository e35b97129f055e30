/*
 * Returns a new, empty Guava builder on each call, with kind picking the type as in
 * BuilderAccumulator: 0 set, 1 range set, anything else list.
 */
package unnamed;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableRangeSet;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.UnmodifiableListIterator;

import java.util.function.Supplier;

public final class BuilderSupplier implements Supplier {
    public final int kind;

    public BuilderSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object get() {
        // No builder is shared between callers, because each call creates a fresh one.
        switch (this.kind) {
            case 0:
                int i = ImmutableSet.s;
                return new ImmutableSet.Builder();
            case 1:
                ImmutableRangeSet rangeSet = ImmutableRangeSet.r;
                return new ImmutableRangeSet.Builder();
            default:
                UnmodifiableListIterator listIterator = ImmutableList.r;
                return new ImmutableList.Builder();
        }
    }
}
