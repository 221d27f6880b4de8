package com.talnotix.tucore.entities;

import java.io.Serializable;

/**
 * A transit stop; its coordinates come as decimal strings.
 */
public class Stop implements Serializable {
    public int id;
    public String name;
    public String latitude;
    public String longitude;
}
