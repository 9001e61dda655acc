/*
 * Gson fills these fields by name; plafond is a String, so a numeric JSON value arrives as its
 * text.
 */
package com.welberix.bnixfree;

/**
 * Gson model of the plafondVerif.php reply read in CarteDetailsActivityFragment: success 1 with
 * the plafond to send on with the PIN check, else the server's msg.
 */
public class StatusCodeAPlafond {
    public int success;
    public String plafond;
    public String msg;
}
