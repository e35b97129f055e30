/*
 * Adds one element to a Guava immutable-collection builder. kind picks the type: 0 for
 * ImmutableSet.Builder, 1 for ImmutableRangeSet.Builder, anything else for ImmutableList.Builder.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableRangeSet;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Range;

import java.util.function.BiConsumer;

public final class BuilderAccumulator implements BiConsumer {
    /**
     * Must match the kind of the builder passed in, or the cast throws ClassCastException.
     */
    public final int kind;

    public BuilderAccumulator(int i) {
        this.kind = i;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                ((ImmutableSet.Builder) obj).g_2(obj2);
                return;
            case 1:
                ImmutableRangeSet.Builder builder = (ImmutableRangeSet.Builder) obj;
                Range range = (Range) obj2;
                // Called only for its effect: a null builder throws NullPointerException here.
                builder.getClass();
                Preconditions.g(!range.i(), "range must not be empty, but was %s", range);
                builder.a.add(range);
                return;
            default:
                ((ImmutableList.Builder) obj).g(obj2);
                return;
        }
    }
}
