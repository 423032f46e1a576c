package com.norlelix.ui.atom.rowedit;

public abstract class RowEditorBehaviorWithModel extends RowEditorBehavior {

    private Object myModel;

    public RowEditorBehaviorWithModel(boolean readOnly) {
        super(readOnly);
    }

    /**
     * A null model ends editing without saving and empties every column. A non-null model only
     * reloads values and leaves editing state alone.
     */
    public void setModel(final Object model) {
        myModel = model;
        if (myModel != null) {
            load();
        } else {
            clear();
        }
    }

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

    @Override
    protected boolean save() {
        boolean doSave = false;
        for(final IColumnEditor columnEditor : getColumnEditors())
        {
            // The model value is dereferenced, so it must not be null. Every column is written
            // back only when at least one differs.
            doSave |= ! columnEditor.getDefinition().getValue(myModel).equals(columnEditor.getValue());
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
