package com.norlelix.ui.product.model;

import java.util.LinkedHashMap;

/* Stores the ClassIDs of an object and relates them to class names and indices.
 */
public interface ClassIDContainer {
	Iterable<ClassID> getClassIDs();
	ClassID getDefaultClassID();
	ClassID classIndex2ID(int classIndex);
	int classID2index(ClassID classID);
	/**
	 * A LinkedHashMap keeps the class names in insertion order.
	 */
	LinkedHashMap<String, ClassID> getClassName2ID();
}
