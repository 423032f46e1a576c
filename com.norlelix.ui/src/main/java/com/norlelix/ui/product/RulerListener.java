package com.norlelix.ui.product;

import com.norlelix.ui.atom.rowedit.ColumnDefinition;

/**
 * @see Ruler
 * 
 */
public interface RulerListener{

    /**
     * singleton implementation that does nothing on any manipulations
     */
    public static final RulerListener NULL=new RulerListener(){

        // Ruler's default listener, so it can call its listener without a null check; clicks are
        // dropped.
        @Override
        public void columnClicked(final ColumnDefinition columnDef){
            //nothing
        }

        @Override
        public void columnDoubleClicked(final ColumnDefinition columnDef){
            //nothing
        }
    };

    /**
     * Called when user clicks on panel, corresponding to given column.
     * 
     * @param columnDef
     *            definition of column, that corresponds to clicked panel.
     */
    void columnClicked(ColumnDefinition columnDef);

    /**
     * Called when user doible clicks on panel, corresponding to given column.
     * 
     * @param columnDef
     *            definition of column, that corresponds to clicked panel.
     */
    void columnDoubleClicked(ColumnDefinition columnDef);
}
