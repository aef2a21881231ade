/*
 * Holds one row of two text values plus a group label, which TwoWordAdapter binds into the
 * two_word_adapter layout; Search must be non-null when that adapter filters rows.
 */
package com.jallara.atlantaapp.Views;

public class TwoWordGS {
    String First;
    String Second;
    String Group;
    String Search;

    public String getSearch() {
        return Search;
    }

    public void setSearch(String search) {
        Search = search;
    }

    public String getFirst() {
        return First;
    }

    public void setFirst(String first) {
        First = first;
    }

    public String getSecond() {
        return Second;
    }

    public void setSecond(String second) {
        Second = second;
    }

    public String getGroup() {
        return Group;
    }

    public void setGroup(String group) {
        Group = group;
    }
}
