/*
 * Table whose row height can be recomputed on demand. resetItemHeight, which also runs on every
 * resize, only sets a flag. The next SWT.MeasureItem event then applies the larger of the baseline
 * height and the subclass's calcItemHeight, and redraws. If a reset is requested between a
 * MeasureItem event and the next getItemHeight call, that call returns 0 once and clears both
 * flags.
 */
package com.norlelix.ui.atom.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class MutableRowHeightTable extends ScrollFlickerFreeTable
{
    /**
     * Baseline height of the plain table, recomputed when the font or line visibility changes; it
     * is the floor for calculated heights.
     */
    private int myMinItemHeight;
    private boolean myIsAfterMeasureItem = false;
    private boolean myIsResetNeeded = false;
    
    public MutableRowHeightTable(Composite parent, int style)
    {
        super(parent, style);
        
        calcMinItemHeight();
        
        this.addListener(SWT.MeasureItem, new Listener() {
            @Override
            public void handleEvent(Event event) {
                myIsAfterMeasureItem = true;
                
                if (myIsResetNeeded)
                {
                    myIsResetNeeded = false;
                    event.height = Math.max(myMinItemHeight, calcItemHeight());
                    redraw();
                }
            }
        });

        this.addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(Event event) {
                resetItemHeight();                
            }
        });
    }
    
    @Override
    protected void checkSubclass()
    {
    }

    @Override
    public int getItemHeight()
    {
        if (myIsAfterMeasureItem && myIsResetNeeded)
        {
            myIsAfterMeasureItem = false;
            myIsResetNeeded = false;
            return 0;
        }
        else
        {
            myIsAfterMeasureItem = false;
            return super.getItemHeight();
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        calcMinItemHeight();
    }

    @Override
    public void setLinesVisible(boolean show) {
        super.setLinesVisible(show);
        calcMinItemHeight();
    }

    private void calcMinItemHeight()
    {
        // Calls super so the flag handling in the override above is bypassed.
        myMinItemHeight = super.getItemHeight();
    }

    public void resetItemHeight() {
        myIsResetNeeded = true;
    }

    protected abstract int calcItemHeight();
}
