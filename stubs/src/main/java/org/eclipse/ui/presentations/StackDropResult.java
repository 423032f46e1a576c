// Stand-in for the Eclipse 3.x presentation API (org.eclipse.ui.presentations), gone from the 4.x workbench.
package org.eclipse.ui.presentations;

/**
 * Where a dragged part would land in a stack presentation; the callers only pass it on.
 */
public final class StackDropResult {
}
