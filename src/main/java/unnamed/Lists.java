/*
 * Copies an array into a new ArrayList, which, unlike the Arrays.asList view, can grow and shrink.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Lists {
    public static <T> List<T> listOf(T[] elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }
}
