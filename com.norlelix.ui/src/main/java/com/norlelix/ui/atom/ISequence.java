/*
 * Steps through string values forward or back from an initial one, and measures the largest item
 * with a given GC.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public interface ISequence {
	String getInitial();
	
	String getNext(String currentValue);
	
	String getPrev(String currentValue);
	
	Point computeMaxItemSize(GC estimatorContext);
}
