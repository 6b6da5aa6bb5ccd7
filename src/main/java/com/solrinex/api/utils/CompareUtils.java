package com.solrinex.api.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Static utility methods to compare objects.
 */
public abstract class CompareUtils {
    
    /**
     * Private empty constructor for static utility class.
     */
    private CompareUtils() {
        
        super();
    }
    
    /**
     * <p>
     * 
     * Compare two objects using equals.
     * <p>
     * <code>obj1.equals(obj2)</code> or only <code>obj1 == obj2</code> if <code>obj1</code> is <code>null</code>.
     * 
     * @return Return true if the two objects are equals.
     * 
     * @param obj1
     *            Object 1 to compare (can be null)
     * @param obj2
     *            Object 2 to compare (can be null)
     */
    public static boolean areEquals(Object obj1, Object obj2) {
        
        if (obj1 != null) {
            return obj1.equals(obj2);
        } else {
            // Here obj1 is null, so the result is true only when obj2 is also null.
            return obj1 == obj2;
        }
    }
    
    /**
     * Compares two maps content: be aware that map values should be Comparable.
     * 
     * @return Return true only if the two maps contain same keys and same values (values are compared
     *         sorted, regardless of the key they belong to).
     * @param map1
     *            Map 1 to compare (can be null)
     * @param map2
     *            Map 2 to compare (can be null)
     */
    @SuppressWarnings("unchecked")
    public static boolean areMapsContentEquals(Map map1, Map map2) {
        
        if (map1 != null && map2 != null) {
            //Compare sizes.
            
            if (map1.size() == map2.size()) {
                if (areEquals(map1.keySet(), map2.keySet())) {
                    // Values are copied into new lists so that sorting never reorders anything
                    // inside the caller's maps.
                    List values1 = new ArrayList(map1.values());
                    List values2 = new ArrayList(map2.values());
                    
                    // A map of size 0 or 1 has at most one value, so sorting would not change the
                    // order; the size check also skips sorting when that single value is not
                    // Comparable.
                    if (map1.size() > 1) {
                        // Sorting requires mutually Comparable values, otherwise a
                        // ClassCastException is thrown. Sorting makes the result ignore which key
                        // holds which value: {a=1, b=2} and {a=2, b=1} compare equal.
                        Collections.sort(values1);
                        Collections.sort(values2);
                    }
                    return areEquals(values1, values2);
                } else {
                    return false;
                }
            } else {
                return false;
            }
            
        } else {
            // Two nulls are equal; a null and a non-null map are not.
            return map1 == map2;
        }
    }
}
