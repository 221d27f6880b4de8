/*
 * Holds one text in two languages, one public field per language.
 */
package com.talnotix.entities;

public class MultilanguageString {
    public String en;
    public String ro;
}
