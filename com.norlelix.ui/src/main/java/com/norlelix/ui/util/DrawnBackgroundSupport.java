/*
 * Keeps a composite's background image in step with its size. Each handled event asks the subclass
 * to draw a fresh image at the current size, installs it, disposes the previous one and redraws.
 * Events come from the composite's resizes (unless turned off) and from moves and resizes of
 * controls added through addEventSupplier. The last image is disposed together with the composite.
 */
package com.norlelix.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class DrawnBackgroundSupport implements Listener {
    
    private final Composite myComposite;
    /**
     * False sizes the image to the client area; true uses getBounds, which includes the trim.
     */
    private boolean myUseFullBounds = false;
    /**
     * This class owns the image: it is disposed when replaced and when the composite is disposed.
     * The constructor draws none, so there is none until the first handled event.
     */
    private Image myBackgroundImage;
    
    public DrawnBackgroundSupport(Composite composite) {
        this(composite, true);
    }
    
    public DrawnBackgroundSupport(Composite composite, boolean listenResize) {
        myComposite = composite;
        if (listenResize) {
        	myComposite.addListener(SWT.Resize, this);
        }
        myComposite.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                if (myBackgroundImage != null) {
                    myBackgroundImage.dispose();
                    myBackgroundImage = null;
                }        
            }
        });
    }
    
    public void setUseFullBounds(boolean useFullBounds) {
        myUseFullBounds = useFullBounds;
        // handleEvent ignores its argument, so null works here and redraws at once with the new
        // sizing.
        handleEvent(null);
    }
    
    protected Composite getHost() {
    	return myComposite;
    }
    
    @Override
    public void handleEvent(Event event) {
        // Once the composite is disposed, events are ignored.
        if (!myComposite.isDisposed()) {
            Rectangle rect = myUseFullBounds ? myComposite.getBounds() : myComposite.getClientArea();
            Image newImage = createBackgroundImage(
                    myComposite.getDisplay(),
                    Math.max(1, rect.width),  
                    Math.max(1, rect.height));
            // The new image is installed before the old one is disposed, so the composite never
            // points at a disposed image.
            myComposite.setBackgroundImage(newImage);
            if (myBackgroundImage != null && !myBackgroundImage.isDisposed()) {
                myBackgroundImage.dispose();
            }
            myComposite.redraw();
            myBackgroundImage = newImage;
        }
    }
    
    /**
     * Must return a new image of the given size. Ownership passes to this class, which disposes it
     * later.
     */
    protected abstract Image createBackgroundImage(Display display, int width, int height);
    
    /**
     * Any move or resize of the control redraws the host's background at the host's current size.
     */
    public void addEventSupplier(Control control) {
        control.addListener(SWT.Move, this);
        control.addListener(SWT.Resize, this);
    }
}
