package com.welberix.bnixfree.models;

/**
 * Has no fields or methods, so instances carry no data.
 */
public class ContactVO {
}
