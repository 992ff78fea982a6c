package com.solrebex.digitalkey.Model;

/**
 * One door key of the stay, as JS receives it.
 */
public class DigitalKeyEntity {
    public String id;
    public String name;
}
