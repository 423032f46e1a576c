package com.norlelix.model.datatypes;

/**
 * Kind of a product attribute declaration; CHOICE is what orders call ENUM.
 */
public enum AttributeType {
	STRING, NUMERIC, CHOICE, BOOLEAN, SET, CLASS
}
