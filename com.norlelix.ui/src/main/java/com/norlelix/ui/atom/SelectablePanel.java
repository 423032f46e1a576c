package com.norlelix.ui.atom;

import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.ActivationListener;
import com.norlelix.ui.SelectionListener;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Extension of the most simple control interface, that can be used in controls like ListBox. If information about
 * model associated with the panel is required then one can set it, and /{@link #getSelected()} methods/ can be used
 * (in that case Activation and Selection listeners should be set too - they will get selected model object when
 * clicking on the panel).
 * 
 * As boolean, described in the interface selection property is used. Visual interpretation of that property can be
 * changed according to used application configuration.
 * 
 * As Activation and Selection Listeners here are used - these are additional means of mouse event interaction, and use
 * them if needed. Though, they can be directly attached using standard SWT means on panel's control.
 */
public interface SelectablePanel
{
	/**
	 * State can be changed by so-called {@link SelectionListener} implementation, which is a response to a user-click
	 * on the panel event.
	 */
	void setSelected(boolean value);

	/**
	 * Returns the state last given to setSelected.
	 */
	boolean getSelected();
	
	/**
	 * Same signature as SWT Control's method, so an implementing Composite already provides it.
	 */
	void setVisible(boolean value);

	/**
	 * Same signature as SWT Control's method.
	 */
	boolean isVisible();

	/**
	 * ModelObject is the most important part of the interface. Filling panel with that object data is the main task of
	 * that interface.
	 * 
	 * @shop is to get some stuff needed for interaction with remote part of application.
	 * @modelData to set additional data for the panel
	 */
	void setModelData(IShop shop, Object modelData);

	/** Gets this panel current model object. **/
	Object getModelData();

	/**
	 * The supposition is that the ActivationListener will manipulate the panel state by itself, so usually there is no
	 * need to use its return value in that particular implementation.
	 * 
	 * @see {@link #setSelected(boolean)}
	 */
	void setActivationListener(ActivationListener listener);

	/**
	 * @see {@link #setActivationListener(ActivationListener)}
	 */
	void setSelectionListener(SelectionListener listener);

	/**
	 * Panel should know either its size, or its location, or why it was created (to use internally in a smart way
	 * in case of absolute layouting of collection of the panels)
	 */
	void setLocationAndSize(Point location, Point size);

	/**
	 * SelectablePanel interface implementation should be in fact implementation of SWT Composite class and this method
	 * can be used as alternative to cast. In fact - panel as SWT Control is just composite with one element, but if it's
	 * using someone's hierarchy - the method should be implemented in a difference way.
	 */
	Control asControl();
}
