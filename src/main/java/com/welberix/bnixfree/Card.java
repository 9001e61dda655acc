package com.welberix.bnixfree;

/**
 * A railway badge card, the kind FerFragment lists in its cards field. The screen reads no
 * member of it.
 */
public class Card {
}
