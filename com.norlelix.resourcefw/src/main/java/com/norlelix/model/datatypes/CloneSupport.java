package com.norlelix.model.datatypes;

/**
 * A value that can give a fresh copy of itself.
 */
public interface CloneSupport<T> {
	T cloneValue();
}
