/*
 * Holds one generic report row of up to eight positional text columns for ReportsAdapter, which
 * binds them in order to the views One to Eight.
 */
package com.jallara.atlantaapp.Views;

public class ReportsGS {
    String One;

    String Two;
    String Three;
    String Four;
    String Five;
    /**
     * A null value here hides column Six in ReportsAdapter, and the same holds for Seven and
     * Eight, while One to Five are set without any visibility change.
     */
    String Six;
    String Seven;
    String Eight;
    String From;
    /**
     * Must be non-null for rows passed through ReportsAdapter's filter, which lowercases it to
     * match.
     */
    String Search;

    public String getSearch() {
        return Search;
    }

    public void setSearch(String search) {
        Search = search;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public String getOne() {
        return One;
    }

    public void setOne(String one) {
        One = one;
    }

    public String getTwo() {
        return Two;
    }

    public void setTwo(String two) {
        Two = two;
    }

    public String getThree() {
        return Three;
    }

    public void setThree(String three) {
        Three = three;
    }

    public String getFour() {
        return Four;
    }

    public void setFour(String four) {
        Four = four;
    }

    public String getFive() {
        return Five;
    }

    public void setFive(String five) {
        Five = five;
    }

    public String getSix() {
        return Six;
    }

    public void setSix(String six) {
        Six = six;
    }

    public String getSeven() {
        return Seven;
    }

    public void setSeven(String seven) {
        Seven = seven;
    }

    public String getEight() {
        return Eight;
    }

    public void setEight(String eight) {
        Eight = eight;
    }
}
