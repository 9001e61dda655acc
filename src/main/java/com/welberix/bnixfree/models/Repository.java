/*
 * Process-wide instance created on first use, holding two public, mutable lists of Demande. Every
 * caller of getRepository gets the same instance, so each page sees what the other pages put in
 * the lists.
 */
package com.welberix.bnixfree.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests lists shared by the inbox pages: the last received and sent requests loaded, so
 * that a tap on a row finds the request the page shows.
 */
public final class Repository {

    private static Repository repository;

    public List<Demande> demandes_recues = new ArrayList<>();
    public List<Demande> demandes_envoyees = new ArrayList<>();

    public static Repository getRepository() {
        if (repository == null) {
            repository = new Repository();
        }
        return repository;
    }
}
