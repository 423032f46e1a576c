package com.norlelix.ui.util;

/**
 * The base of the project's label providers: JFace's, which keeps their listeners.
 */
public class BaseLabelProvider extends org.eclipse.jface.viewers.BaseLabelProvider {
}
