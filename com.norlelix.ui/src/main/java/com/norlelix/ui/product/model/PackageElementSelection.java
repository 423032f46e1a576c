/*
 * Pairs a fixed item with a class ID that can be replaced later, so the chosen class can change
 * while the item stays the same.
 */
package com.norlelix.ui.product.model;

public class PackageElementSelection
{
    private final Item myItem;
    private ClassID myClassID;

    public PackageElementSelection(Item item, ClassID classID)
    {
        myItem = item;
        myClassID = classID;
    }

    public Item getItem()
    {
        return myItem;
    }

    public ClassID getClassID()
    {
        return myClassID;
    }

    public void setClassID(ClassID classID)
    {
        myClassID = classID;
    }
}
