/*
 * Compares HashMap<String,String> entries by the number stored under "time_millis".
 */
package com.alnerio.beercrawler.progress;

import java.util.Comparator;
import java.util.HashMap;

class PeopleTimeComparator implements Comparator {

    final PeopleListFragment fragment;

    PeopleTimeComparator(PeopleListFragment fragment) {
        this.fragment = fragment;
    }

    // Oldest first; entries whose time can't be parsed compare as equal.
    @Override
    public int compare(Object o, Object o1) {
        int result = 0;
        HashMap<String, String> map1 = (HashMap)o;
        HashMap<String, String> map2 = (HashMap)o1;
        try {
            // Long.decode also reads hex and octal prefixes, e.g. "0x10" is 16. A missing key or
            // text that can't be parsed throws and is caught here.
            long when1 = Long.decode(map1.get("time_millis")).longValue();
            long when2 = Long.decode(map2.get("time_millis")).longValue();
            // A later first time returns 1, e.g. 2000 against 1000 gives 1, so the earlier entry
            // sorts first.
            result = (when1 > when2) ? 1 : ((when1 < when2) ? -1 : 0);
        } catch (Exception e) {
        }
        return result;
    }
}
