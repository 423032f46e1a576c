/*
 * Keeps the editable code and price texts of one attribute choice, either as a single ArticleText
 * or as one ArticleText per ClassID. The single-article constructor fills only myArticleText and
 * the map constructor fills only the map, so getPrice and getCode belong to the first form and the
 * class accessors to the second. Articles are turned into display text once, and later edits go
 * through the setters on the stored objects.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.ui.product.model.Article;
import com.norlelix.ui.product.model.ClassID;
import com.norlelix.ui.product.model.ItemAttributeSet;
import com.norlelix.ui.util.MoneyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds data for attribute choice.
 */
public abstract class ClassifiedChoice extends Choice {

	private ArticleText myArticleText;
	private Map<ClassID, ArticleText> myClassID2articleText;

	public ClassifiedChoice(String name, Article article) {
		super(name);
		myArticleText = article2text(article);
	}

	/**
	 * A null code becomes an empty string and a null price delta becomes
	 * ItemAttributeSet.DEFAULT_PRICE; any other delta is formatted by MoneyUtil.
	 */
	private ArticleText article2text(Article article) {
		return new ArticleText(//
				article.getCode() == null ? "" : article.getCode(),//
				article.getPriceDelta() == null ? ItemAttributeSet.DEFAULT_PRICE : MoneyUtil.getInstance().formatMoneyValueDefault(article.getPriceDelta())//
		);
	}

	public ClassifiedChoice(String name, Map<ClassID, Article> classID2article) {
		super(name);
		myClassID2articleText = new HashMap<ClassID, ArticleText>();
		if (classID2article != null) {
			for (Map.Entry<ClassID, Article> classID2articleEntry : classID2article.entrySet()) {
				// Null articles are skipped, and their classes get a default entry on first
				// access.
				if (classID2articleEntry.getValue() != null) {
					myClassID2articleText.put(classID2articleEntry.getKey(), article2text(classID2articleEntry.getValue()));
				}
			}
		}
	}

	public String getPrice() {
		return myArticleText.getPrice();
	}

	public void setPrice(String price) {
		myArticleText.setPrice(price);
	}

	public String getCode() {
		return myArticleText.getCode();
	}

	public void setCode(String code) {
		myArticleText.setCode(code);
	}

	/**
	 * On a miss this creates and stores a default entry, so even a getter adds to the map, and
	 * setters change the stored object in place.
	 */
	private ArticleText getClassArticleText(ClassID classID) {
		ArticleText result = myClassID2articleText.get(classID);
		if (result == null) {
			result = new ArticleText("", ItemAttributeSet.DEFAULT_PRICE);
			myClassID2articleText.put(classID, result);
		}
		return result;
	}

	public String getClassPrice(ClassID classID) {
		return getClassArticleText(classID).getPrice();
	}

	public void setClassPrice(ClassID classID, String price) {
		getClassArticleText(classID).setPrice(price);
	}

	public String getClassCode(ClassID classID) {
		return getClassArticleText(classID).getCode();
	}

	public void setClassCode(ClassID classID, String code) {
		getClassArticleText(classID).setCode(code);
	}

	public void resetArticleText() {
		myArticleText = new ArticleText("", ItemAttributeSet.DEFAULT_PRICE);
	}

	/**
	 * After clearing, each class lookup recreates default text.
	 */
	public void resetClassArticleTexts() {
		myClassID2articleText.clear();
	}

}
