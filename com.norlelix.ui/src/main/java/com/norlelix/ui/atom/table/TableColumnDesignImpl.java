/*
 * Fixed column description built from constructor values. Font, header color and validation have
 * no custom behavior here and return null, and every column reports a border.
 */
package com.norlelix.ui.atom.table;

import com.norlelix.ui.config.AmsterdamConfig;

import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class TableColumnDesignImpl implements TableColumnDesign
{
    private final TableColumnType myType;
    private final int myHeaderAlignment;
    private final String myHeaderText;
    /**
     * Returned as given by getRatio; no range is enforced here.
     */
    private final float myRatio;
    private final Map<String, Image> mySubstImages;
    private final String myEmptyText;

    public TableColumnDesignImpl(TableColumnType type, int headerAlignment, String headerText, float ratio,
            Map<String, Image> substImages)
    {
        // Sets the empty text to an empty string.
        this(type, headerAlignment, headerText, ratio, substImages, "");
    }

    /**
     * Stores each argument as given without checks, so a null type, text or map passes straight
     * through to the getters.
     */
    public TableColumnDesignImpl(TableColumnType type, int headerAlignment, String headerText, float ratio,
            Map<String, Image> substImages, String emptyText)
    {
        myType = type;
        myHeaderAlignment = headerAlignment;
        myHeaderText = headerText;
        myRatio = ratio;
        // Keeps the caller's map, so later changes to it show through getSubstImages.
        mySubstImages = substImages;
        myEmptyText = emptyText;
    }

    @Override
    public int getHeaderAlignment()
    {
        return myHeaderAlignment;
    }

    @Override
    public String getHeaderText()
    {
        return myHeaderText;
    }

    @Override
    public TableColumnType getType()
    {
        return myType;
    }

    @Override
    public float getRatio()
    {
        return myRatio;
    }

    @Override
    public Map<String, Image> getSubstImages()
    {
        return mySubstImages;
    }

    @Override
    public Font getFont(AmsterdamConfig config, boolean header)
    {
        return null;
    }

    @Override
    public Color getHeaderColor()
    {
        return null;
    }

    @Override
    public String validate(String value, TableRow row, boolean preValidated)
    {
        return null;
    }

    @Override
    public boolean hasBorder()
    {
        return true;
    }

    @Override
    public String getEmptyText()
    {
        return myEmptyText;
    }
}
