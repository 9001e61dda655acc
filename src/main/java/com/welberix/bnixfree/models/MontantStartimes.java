/*
 * Holds an amount, a display name and a description, all kept as strings.
 */
package com.welberix.bnixfree.models;

public final class MontantStartimes {

    public String amount;
    public String display_name;
    public String description;

    public MontantStartimes() {
    }

    public MontantStartimes(String amount, String display_name, String description) {
        this.amount = amount;
        this.display_name = display_name;
        this.description = description;
    }

    /**
     * amount is printed without quotes, unlike the other two fields, so a null amount shows as
     * amount=null.
     */
    @Override
    public String toString() {
        return "MontantStartimes{" +
                "amount=" + amount +
                ", display_name='" + display_name + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

}
