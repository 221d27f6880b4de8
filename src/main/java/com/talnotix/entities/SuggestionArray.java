/*
 * Wraps a list of suggestions in one field; the list stays null until assigned.
 */
package com.talnotix.entities;

import java.util.ArrayList;

public class SuggestionArray {
    public ArrayList<Suggestion> suggestions;
}
