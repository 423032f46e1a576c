/*
 * Vertical pair of up and down buttons that swap the selected item with its neighbour in an array
 * the subclass supplies. The owner sets the item count and the selected index, and each button is
 * enabled only when its move stays in bounds. A press calls prepareArray, swaps two adjacent
 * entries, and passes the array and the direction to storeArray, unless isAllowed returns false.
 */
package com.norlelix.ui.atom.dialog;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.button.SingleImageDrawnButton;
import com.norlelix.ui.atom.table.TablePosition;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class MovePanel<T> extends Composite {

    private static final int SPACING = 4;


    private SingleImageDrawnButton myButtonUp;
    private SingleImageDrawnButton myButtonDown;

    /**
     * A value of -1 means nothing is selected, and both buttons stay disabled.
     */
    private int myIndex = -1;
    private int myCount = 0;


    public MovePanel(Composite parent, AmsterdamConfig config) {
        super(parent, SWT.NONE);

        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = SPACING;
        setLayout(gridLayout);

        myButtonUp = new SingleImageDrawnButton(this, SWT.PUSH);
        myButtonUp.setFocusable(true);
        myButtonUp.setImage(config.getImages().get("product.menu.move-up")); //$NON-NLS-1$
        myButtonUp.setDisabledImage(config.getImages().get("product.menu.move-up.disabled")); //$NON-NLS-1$

        myButtonDown = new SingleImageDrawnButton(this, SWT.PUSH);
        myButtonDown.setFocusable(true);
        myButtonDown.setImage(config.getImages().get("product.menu.move-down")); //$NON-NLS-1$
        myButtonDown.setDisabledImage(config.getImages().get("product.menu.move-down.disabled")); //$NON-NLS-1$

        myButtonUp.setButtonListener(new ButtonListener() {

            @Override
            public void buttonPressed() {
                // Up swaps the pair that starts one above the selection, so index 3 swaps entries
                // 2 and 3.
                reorder(myIndex - 1, TablePosition.UP);
            }

        });

        myButtonDown.setButtonListener(new ButtonListener() {

            @Override
            public void buttonPressed() {
                // Down swaps the pair that starts at the selection, so index 3 swaps entries 3 and
                // 4.
                reorder(myIndex, TablePosition.DOWN);
            }

        });
    }

    public void setIndex(int index) {
        myIndex = index;

        updateEnableStates();
    }

    public int getIndex() {
        return myIndex;
    }

    public void setCount(int count) {
        // A new count clears the selection, so the owner must call setIndex again afterwards.
        myIndex = -1;
        myCount = count;

        updateEnableStates();
    }


    private void updateEnableStates() {
        if (myCount == 0 || myIndex == -1) {
            myButtonUp.setEnabled(false);
            myButtonDown.setEnabled(false);
        } else {
            myButtonUp.setEnabled(myIndex > 0);
            // With a count of 5, index 0 enables only Down, and index 4 enables only Up.
            myButtonDown.setEnabled(myIndex < myCount - 1);
        }
    }


    private void reorder(int firstOfPair, TablePosition movePosition) {
        if (!isAllowed()) {
            return;
        }

        // prepareArray must return at least firstOfPair + 2 entries. This holds when its length
        // matches the count passed to setCount.
        T[] items = prepareArray();

        T moveItem = items[firstOfPair];
        items[firstOfPair] = items[firstOfPair + 1];
        items[firstOfPair + 1] = moveItem;

        storeArray(items, movePosition);
    }


    protected boolean isAllowed() {
        return true;
    }

    protected abstract T[] prepareArray();

    protected abstract void storeArray(T[] items, TablePosition movePosition);

}
