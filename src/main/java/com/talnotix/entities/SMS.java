/*
 * SMS payment data: a number, operator names, options and help text. The constructor sets the
 * number to -1 rather than 0 and starts both lists empty. toString prints all fields, with each
 * option shown through SMSOption's default toString.
 */
package com.talnotix.entities;

import java.util.ArrayList;

public class SMS {

    public int number;
    public ArrayList<String> operators;
    public ArrayList<SMSOption> options;
    public String help;

    public SMS() {
        number = -1;

        operators = new ArrayList<>();

        options = new ArrayList<>();

    }

    @Override
    public String toString() {
        return "SMS{" +
                "number=" + number +
                ", operators=" + operators +
                ", options=" + options +
                ", help='" + help + '\'' +
                '}';
    }
}
