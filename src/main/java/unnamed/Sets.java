/*
 * Shares the JDK's immutable empty set, so trying to add to it throws.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class Sets {
    public static final Set EMPTY_SET = Collections.EMPTY_SET;
}
