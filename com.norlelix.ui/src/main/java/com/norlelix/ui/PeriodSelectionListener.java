/*
 * Callback for a changed period selection, also given a branch id and a lastJoin flag; NULL
 * ignores every call.
 */
package com.norlelix.ui;

import com.norlelix.ui.atom.IPeriod;

public interface PeriodSelectionListener {
	void selectionChanged(IPeriod selection, String branchId, boolean lastJoin);
	PeriodSelectionListener NULL = new PeriodSelectionListener() {
		@Override
		public void selectionChanged(final IPeriod selection, final String branchId, final boolean lastJoin) {
		}
	};
}
