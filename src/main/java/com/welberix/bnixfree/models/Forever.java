/*
 * Serializable record of a date, an order id, a nullable Boolean paid flag and a total, all public
 * and null after the no-argument constructor.
 */
package com.welberix.bnixfree.models;

import java.io.Serializable;

public final class Forever  implements Serializable {

    public String date;
    public String commande_id;
    public Boolean paid;
    public String total;


    public Forever() {
    }

    public Forever(String date, String commande_id, Boolean paid, String total) {
        this.date = date;
        this.commande_id = commande_id;
        this.paid = paid;
        this.total = total;
    }


}
