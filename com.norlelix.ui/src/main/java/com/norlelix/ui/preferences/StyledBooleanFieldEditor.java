package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.GridUtil;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Preferences field for boolean setting with special style.
 *
 */
public class StyledBooleanFieldEditor extends BooleanFieldEditor {

    public StyledBooleanFieldEditor( String name, String label,
            Composite parent, AmsterdamConfig config ) {
        this( name, label, parent, config, false );
    }
    
    public StyledBooleanFieldEditor( String name, String label,
            Composite parent, AmsterdamConfig config, boolean pack ) {
        // In pack mode the checkbox and label live in a PackedPanel, so the label's parent becomes
        // the panel. setVisible, doFillIntoGrid and adjustForNumColumns use that parent to tell
        // the two modes apart.
        super( name, label, 1, pack ? new PackedPanel( parent ) : parent );

        getLabelControl().setFont( config.getFonts().get( "amsterdam.fonts.smallText" ) ); //$NON-NLS-1$
        getLabelControl().setForeground( config.getColors().get( "common.text" ) ); //$NON-NLS-1$
        getLabelControl().addListener( SWT.MouseDown, new Listener() {
            public void handleEvent( Event event ) {
                // Only the first mouse button toggles, so a click on the label acts like a click
                // on the checkbox.
                if( event.button == 1 ) {
                    setValue( !getChangeControl().getSelection() );
                }
            }
        } );
    }

    private Button getChangeControl() {
        // The label's parent is the composite the checkbox was created in, so both modes find the
        // same checkbox.
        return getChangeControl( getLabelControl().getParent() );
    }
    
    /**
     * Set value for preferences field.
     * <p>
     * Updates the checkbox state and notifies {@link #onValueChanged(boolean)}.
     * </p>
     *
     * @param value value for saving 
     */
    protected void setValue( boolean value ) {
        getChangeControl().setSelection( value );
        // Setting the selection from code sends no SWT selection event, so one is sent here.
        getChangeControl().notifyListeners( SWT.Selection, new Event() );
    }
    
    /**
     * Make field visible or invisible.
     * <p>
     * If the field is constructed with pack mode, the visibility of the whole panel
     * is changed. Otherwise we just change visibility for checkbox and label.
     * </p>
     *
     * @param visible true if panel must be visible, false otherwise
     */
    public void setVisible( boolean visible ) {
        if( getLabelControl().getParent() instanceof PackedPanel ) {
            GridUtil.setControlsVisible( visible, getLabelControl().getParent() );
        } else {
            GridUtil.setControlsVisible( visible, getLabelControl(), getChangeControl() );
        }
    }
    
    protected void doFillIntoGrid( Composite parent, int numColumns ) {
        getChangeControl( parent ).setLayoutData( new GridData() );
        // A packed panel spans every column itself. Otherwise the checkbox takes one column and
        // the label takes the rest.
        if( parent instanceof PackedPanel ) {
            getLabelControl( parent ).setLayoutData( new GridData() );
            GridData gridData = new GridData();
            gridData.horizontalSpan = numColumns;
            parent.setLayoutData( gridData );
        } else {
            GridData gridData = new GridData();
            gridData.horizontalSpan = numColumns - 1;
            getLabelControl( parent ).setLayoutData( gridData );
        }
    }

    protected void adjustForNumColumns( int numColumns ) {
        // The cast relies on doFillIntoGrid having set GridData on whichever control it resized.
        if (getLabelControl().getParent() instanceof PackedPanel) {
            ( (GridData) getLabelControl().getParent().getLayoutData() ).horizontalSpan = numColumns;
        }
        else {
            ( ( GridData ) getLabelControl().getLayoutData() ).horizontalSpan = numColumns - 1;
        }
    }
    
    
    protected void valueChanged(boolean oldValue, boolean newValue) {
        super.valueChanged(oldValue, newValue);
        onValueChanged(newValue);
    }

    protected void doLoad() {
        super.doLoad();
        // Subclasses also see the loaded value, not only changes made by the user.
        onValueChanged( getBooleanValue() );
    }

    protected void doLoadDefault() {
        super.doLoadDefault();
        onValueChanged( getBooleanValue() );
    }
    
    /**
     * Method that is called when the state of checkbox changed.
     * <p>
     * Base implementation does nothing, children can override the method to react
     * to field state changes. The method is called after all other actions.
     * </p>
     *
     * @param value state of check box after the changing (on load, setting or process by user)
     */
    protected void onValueChanged(boolean value) {
        // do nothing
    }
    
    /**
     * GUI control to compress checkbox and label.
     *
     */
    private static class PackedPanel extends Composite {
        
        public PackedPanel(Composite parent) {
            super(parent, SWT.NONE);
            setLayout(new GridLayout(2, false));
        }

    }
}
