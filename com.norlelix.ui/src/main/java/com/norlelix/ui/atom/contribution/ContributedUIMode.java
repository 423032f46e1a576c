/*
 * Chooses the save-button caption; BUILT_IN gives no buttons and no margins.
 */
package com.norlelix.ui.atom.contribution;

public enum ContributedUIMode {
	CREATE,
	UPDATE,
	OK,
	BUILT_IN;
}
