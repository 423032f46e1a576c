/*
 * Table that suspends redrawing while its bounds change, so a move or resize paints once
 * afterwards.
 */
package com.norlelix.ui.atom.table;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class ScrollFlickerFreeTable extends Table
{
    public ScrollFlickerFreeTable(Composite parent, int style)
    {
        super(parent, style);
    }

    /**
     * The empty override lets SWT accept this subclass.
     */
    @Override protected void checkSubclass() {}

    @Override public void setBounds(int x, int y, int width, int height)
    {
        setRedraw(false);

        super.setBounds(x, y, width, height);

        setRedraw(true);
        
    }
}
