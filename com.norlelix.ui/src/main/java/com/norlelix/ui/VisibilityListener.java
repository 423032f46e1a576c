/*
 * Single callback that takes the new visibility as a boolean.
 */
package com.norlelix.ui;

public interface VisibilityListener {
	void visibilityChanged(boolean visible);
}
