/*
 * Plain data holder for a driver's contact, company, rating, registration and photo details, all
 * kept as public strings, with toString joining them for logs.
 */
package com.talnotix.tutaxiintegration.entities;

public class Driver
{
    public String indicative;
    public String phone;
    public String name;
    public String surname;
    public String rating;
    public String company;
    public String registration_number;
    public String photo;

    @Override
    public String toString()
    {
        return "driver: name = "+name+"surname = "+surname+"photo = "+photo+"indicative = "+indicative+"phone = "+phone+"company = "+company+"rating = "+rating+"registration_number = "+registration_number;
    }
}
