/*
 * Combines the SWT MOD1, MOD2 and MOD3 masks to test for any modifier key.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.SWT;

public interface Masks {
	int MODIFIER_KEYS = SWT.MOD1 | SWT.MOD2 | SWT.MOD3;
}
