/*
 * Firebase Provider whose result depends on mode: 0 yields the empty set, 1 whatever
 * ExecutorsRegistrar.a() returns, and any other value null.
 */
package unnamed;

import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.inject.Provider;

import java.util.Collections;

public final class ExecutorsProvider implements Provider {
    public final int mode;

    public ExecutorsProvider(int mode) {
        this.mode = mode;
    }

    @Override // com.google.firebase.inject.Provider
    public final Object get() {
        switch (this.mode) {
            case 0:
                return Collections.EMPTY_SET;
            case 1:
                return ExecutorsRegistrar.a();
            default:
                return null;
        }
    }
}
