/*
 * Sorts printer maps so entries flagged isLikelyPrinter come first, then orders the rest
 * alphabetically by name.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;

/** Orders printer entries: likely printers first, then by name ignoring case. */
public final class PrinterSortComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        Map a = (Map) first;
        Map b = (Map) second;
        // Only Boolean.TRUE counts; a missing or non-Boolean flag sorts with the unlikely
        // printers.
        boolean likelyA = Boolean.TRUE.equals(a.get("isLikelyPrinter"));
        boolean likelyB = Boolean.TRUE.equals(b.get("isLikelyPrinter"));
        if (likelyA != likelyB) {
            return likelyA ? -1 : 1;
        }
        // A missing name becomes the text "null" through String.valueOf instead of throwing. Case
        // is ignored, so "alpha" sorts before "Beta".
        return String.valueOf(a.get("name")).compareToIgnoreCase(String.valueOf(b.get("name")));
    }
}
