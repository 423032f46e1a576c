package com.norlelix.ui.product.model;

/* Identifier of a class. All ClassIDs are distinct objects and are compared by identity.
 */
public class ClassID {
}
