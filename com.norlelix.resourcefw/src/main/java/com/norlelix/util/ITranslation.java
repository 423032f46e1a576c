package com.norlelix.util;

/**
 * Turns a value into another, e.g. a key into its display text.
 */
public interface ITranslation<K, V> {
	V translate(K value);
}
