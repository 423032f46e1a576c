/*
 * Declares seven link-kind names as string constants; interface fields are implicitly public,
 * static and final.
 */
package com.norlelix.ui.product;

public interface LinkEnum
{
	final public static String VARIANTS = "Variants",
							   OPTIONS = "Options", 
							   INGREDIENTS = "Ingredients",
							   TOPPINGS = "Toppings",
							   CLASSES = "Classes",
							   PACKAGE_ELEMENTS = "PackageElements",
							   CODES = "Codes"; 
}
