/*
 * Plain holder filled by Gson: with Gson's default naming, each field takes the JSON key of the
 * same name.
 */
package com.welberix.bnixfree;

/**
 * Gson model of the PIN check reply (Utils.verifPaie) read in CarteDetailsActivityFragment:
 * success 1 when the PIN is right; lastFausse ("last", "ok", ...) and status tell the attempts
 * left when it is wrong.
 */
public class StatusCode {
    public int success;
    public String lastFausse;
    public boolean status;
}
