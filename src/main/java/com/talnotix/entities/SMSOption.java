/*
 * One SMS option: title and description texts in two languages, plus type, keyword, price and
 * validity strings. The constructor makes both texts non-null, with their language fields unset.
 */
package com.talnotix.entities;

public class SMSOption {

    public MultilanguageString title;
    public MultilanguageString description;
    public String type;
    public String keyword;
    public String price;
    public String validity;

    public SMSOption() {
        title = new MultilanguageString();
        description = new MultilanguageString();
    }
}
