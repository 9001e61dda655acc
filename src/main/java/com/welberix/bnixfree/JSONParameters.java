/*
 * Holds what Gson fills from the parameters reply: a success flag and a list whose entries each
 * carry versbfree and versbni as strings.
 */
package com.welberix.bnixfree;

import java.util.List;

/**
 * Gson model of the recup_parameters.php reply read in CarteDetailsActivityFragment: success 1
 * and a data list whose first entry holds the B.Free and BNI account numbers.
 */
public class JSONParameters {
    public int success;
    public List<Data> data;

    /**
     * One entry of data: the accounts used for transfers and recharges.
     */
    public static class Data {
        public String versbfree;
        public String versbni;
    }
}
