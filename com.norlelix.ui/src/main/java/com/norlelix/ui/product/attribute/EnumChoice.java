/*
 * Concrete choice for enum items; both constructors forward unchanged, so all article-text
 * handling lives in ClassifiedChoice.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.ui.product.model.Article;
import com.norlelix.ui.product.model.ClassID;

import java.util.Map;

/**
 * Holds data for attribute choice.
 */
public class EnumChoice extends ClassifiedChoice {

	public EnumChoice(String name, Article article) {
		super(name, article);
	}

	public EnumChoice(String name, Map<ClassID, Article> classID2article) {
		super(name, classID2article);
	}

}
