/*
 * Table editor for enum attributes, built on ClassifiedAttributeUIBase, which supplies messages,
 * the column layout and a behavior object for each mode. Without classes, a choice is made from a
 * single Article, and the item lists come from the existing EnumItem. With classes, a choice is
 * made from a map of Articles keyed by class. On save, each choice becomes an EnumItem that holds
 * its name and the per-class price deltas and codes.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.AbstractAttributeDeclarationType;
import com.norlelix.model.datatypes.EnumAttributeDeclarationType;
import com.norlelix.model.datatypes.EnumItem;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.Article;
import com.norlelix.ui.product.model.ClassID;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public class EnumAttributeUI extends ClassifiedAttributeUIBase<EnumItem, EnumChoice, EnumAttributeDeclarationType, Object> {

	public EnumAttributeUI(Composite parent, AmsterdamConfig config, boolean readOnly, boolean hasClasses) {
		// The fourth base argument is fixed to true for enum attributes, and the other arguments
		// pass through.
		super(parent, config, readOnly, true, hasClasses);
	}

	@Override
	protected boolean useNavPanelTable() {
		return true;
	}

	@Override
	protected String getAdderLabelCaption() {
		return Messages.getString("EnumAttributeUI.item_adder_label");
	}

	@Override
	protected String getChoiceNameEmptyWarning() {
		return Messages.getString("EnumAttributeUI.choice_name_empty");
	}

	@Override
	protected String getChoiceNameNotUniqueWarning() {
		return Messages.getString("EnumAttributeUI.choice_name_not_unique");
	}

	@Override
	protected String getTitle(String name) {
		return Messages.getString("EnumAttributeUI.title_label", name);
	}

	@Override
	protected EnumChoice[] createEmptyChoiceArray() {
		return new EnumChoice[0];
	}

	/**
	 * At least one item is required: an empty list yields the too_few_items message, otherwise the
	 * result is null.
	 */
	@Override
	protected String validateChoices() {
		return getChoices().size() < 1 ? Messages.getString("EnumAttributeUI.too_few_items") : null;
	}

	@Override
	protected String getPriceValidationMessage() {
		return Messages.getString("EnumAttributeUI.invalid_price");
	}

	@Override
	protected Iterable<String> getValueNames(AbstractAttributeDeclarationType<EnumItem> declaration) {
		// The cast assumes the declaration is an EnumAttributeDeclarationType; any other type
		// throws ClassCastException.
		return ((EnumAttributeDeclarationType) declaration).getValueNames();
	}

	@Override
	protected String getValueItemColumnName() {
		return Messages.getString("Columns.enum_item");
	}

	@Override
	protected EnumAttributeDeclarationType createDeclarationType() {
		return new EnumAttributeDeclarationType();
	}

	@Override
	protected void addItemFromChoiceWithArticles(EnumAttributeDeclarationType declaration, EnumChoice choice, List<String> priceDeltas, List<String> codes) {
		// Builds the item from the choice name and the price and code lists gathered by the base
		// class.
		declaration.put(new EnumItem(choice.getName(), priceDeltas, codes));
	}

	@Override
	protected float getValueItemColumnRatio() {
		return 0.5f;
	}

	@Override
	protected ClassifiedAttributeUIBase<EnumItem, EnumChoice, EnumAttributeDeclarationType, Object>.ClassedAttributeUIBehaviorWithoutClassesBase createBehaviorWithoutClasses() {
		return new ClassedAttributeUIBehaviorWithoutClassesImpl();
	}

	@Override
	protected ClassifiedAttributeUIBase<EnumItem, EnumChoice, EnumAttributeDeclarationType, Object>.ClassedAttributeUIBehaviorWithClassesBase createBehaviorWithClasses() {
		return new ClassedAttributeUIBehaviorWithClassesImpl();
	};

	/**
	 * Used when the attribute has no classes: each choice wraps one Article, and existing items
	 * supply their stored price and code lists.
	 */
	private class ClassedAttributeUIBehaviorWithoutClassesImpl extends ClassifiedAttributeUIBase<EnumItem, EnumChoice, EnumAttributeDeclarationType, Object>.ClassedAttributeUIBehaviorWithoutClassesBase {

		@Override
		protected EnumChoice doCreateChoice(String name, Article article) {
			return new EnumChoice(name, article);
		}

		@Override
		protected List<String> getPriceDeltas(EnumItem valueItem) {
			return valueItem.getPriceDelta();
		}

		@Override
		protected List<String> getCodes(EnumItem valueItem) {
			return valueItem.getCodes();
		}

	}

	/**
	 * Used when the attribute has classes: each choice keeps one article text per ClassID.
	 */
	private class ClassedAttributeUIBehaviorWithClassesImpl extends ClassifiedAttributeUIBase<EnumItem, EnumChoice, EnumAttributeDeclarationType, Object>.ClassedAttributeUIBehaviorWithClassesBase {

		@Override
		protected EnumChoice doCreateChoice(String name, Map<ClassID, Article> classID2article) {
			return new EnumChoice(name, classID2article);
		}

	}

}
