package unnamed;

import java.util.HashMap;

public final class MapBuilder {
    /** A HashMap of the pairs in order, so a later pair with the same key wins. */
    public static HashMap build(Pair... pairs) {
        HashMap map = new HashMap(pairs.length * 2);
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
