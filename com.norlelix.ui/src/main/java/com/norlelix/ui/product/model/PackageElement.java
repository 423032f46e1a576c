/*
 * Holds a display name and a list of selections, each pairing an item with a class ID. The list
 * starts empty and the getter returns the field itself, so callers that add to it change this
 * element.
 */
package com.norlelix.ui.product.model;

import java.util.ArrayList;

public class PackageElement
{
    private String myHumanName;
    private ArrayList<PackageElementSelection> mySelections;

    public PackageElement(String humanName)
    {
        myHumanName = humanName;
        mySelections = new ArrayList<PackageElementSelection>();
    }

    public String getHumanName()
    {
        return myHumanName;
    }

    public void setHumanName(String humanName)
    {
        myHumanName = humanName;
    }

    public ArrayList<PackageElementSelection> getSelections()
    {
        return mySelections;
    }

    public void setSelections(ArrayList<PackageElementSelection> selections)
    {
        mySelections = selections;
    }
}
