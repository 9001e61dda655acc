/*
 * Holds three private strings that only toString reads; the class declares no constructor or
 * setter to fill them.
 */
package com.welberix.bnixfree.models;

public final class InfosPontHKB {

    private String tag_id;
    private String tag_type;
    private String status;

    @Override
    public String toString() {
        return "InfosPontHKB{" +
                "tag_id='" + tag_id + '\'' +
                ", tag_type='" + tag_type + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
