/*
 * Keeps one model object behind the row editor. Setting a model fills every column editor from its
 * definition. Clearing the model discards any open edit without saving and blanks the columns.
 * save writes the editors back through their definitions.
 */
package com.norlelix.ui.atom.rowedit;

import java.util.Objects;

public abstract class RowEditorBehaviorWithModel extends RowEditorBehavior {

    private Object myModel;

    public RowEditorBehaviorWithModel(boolean readOnly) {
        super(readOnly);
    }

    public void setModel(final Object model) {
        myModel = model;
        if (myModel != null) {
            load();
        } else {
            clear();
        }
    }

    /**
     * doFinishEditing(false) switches away without verification and skips saving, so the ignored
     * exception is not expected here.
     */
    private void clear() {
        try {
            doFinishEditing(false);
        } catch (VerifyException e) {
        }
        for(final IColumnEditor columnEditor : getColumnEditors())
        {
            columnEditor.setValue(null);
        }
    }

    private void load() {
        for(final IColumnEditor columnEditor : getColumnEditors())
        {
            columnEditor.setValue(columnEditor.getDefinition().getValue(myModel));
        }
    }

    /**
     * Returns true only when values were written, which doFinishEditing passes on as the saved
     * flag.
     */
    @Override
    protected boolean save() {
        boolean doSave = false;
        for(final IColumnEditor columnEditor : getColumnEditors())
        {
            // The model value may be null and is compared null-safely. Every column is written
            // back only when at least one differs.
            doSave |= ! Objects.equals(columnEditor.getDefinition().getValue(myModel), columnEditor.getValue());
        }
        
        if(doSave)
        {
            for(final IColumnEditor columnEditor : getColumnEditors())
            {
                columnEditor.getDefinition().setValue(myModel, columnEditor.getValue());
            }
        }
        
        return doSave;
    }
    
}
