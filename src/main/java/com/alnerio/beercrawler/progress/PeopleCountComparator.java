/*
 * Compares PeopleListItem objects by their count field.
 */
package com.alnerio.beercrawler.progress;

import java.util.Comparator;

class PeopleCountComparator implements Comparator {

    final PeopleListFragment fragment;

    PeopleCountComparator(PeopleListFragment fragment) {
        this.fragment = fragment;
    }

    // Highest count first.
    @Override
    public int compare(Object o1, Object o2) {
        int result = 0;
        try {
            int count1 = ((PeopleListItem)o1).count;
            int count2 = ((PeopleListItem)o2).count;
            // A smaller count1 returns 1, e.g. counts 3 and 7 give 1, so 7 sorts ahead. A
            // non-PeopleListItem argument makes the cast throw, and result stays 0.
            result = (count1 < count2) ? 1 : ((count1 > count2) ? -1 : 0);
        } catch (Exception e) {
        }
        return result;
    }
}
