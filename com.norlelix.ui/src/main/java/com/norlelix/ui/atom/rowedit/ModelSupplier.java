package com.norlelix.ui.atom.rowedit;

import java.io.Serializable;

/**
 * A model supplier provides a pojo as model, which can be used for searching
 * for editor or viewer classes depending on this model
 * 
 */
public interface ModelSupplier extends Serializable {

	/**
	 * Implementations must be serializable; the returned object selects editor or viewer classes.
	 */
	Object getModel();
}
