/*
 * Holds a transit agency's id and name in public fields.
 */
package com.talnotix.entities;

public class Agency {
    public String id;
    public String name;
}
