/*
 * Edits a set attribute's items as SetItemChoice rows, on top of the classified attribute UI base.
 * Each SetItem holds price deltas, codes and a default flag; addItemFromChoiceWithArticles turns a
 * choice back into an item, and the two behaviour objects turn items into choices, one without and
 * one with owner classes. Both behaviours copy the default flag after the base conversion and
 * serve as the SetAttributeUIBehaviorExtension, and they differ only in which article text of a
 * choice they reset. They build choices through the outer doCreateChoice overloads, so subclasses
 * can change choice creation in one place.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.AbstractAttributeDeclarationType;
import com.norlelix.model.datatypes.SetAttributeDeclarationType;
import com.norlelix.model.datatypes.SetItem;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.Article;
import com.norlelix.ui.product.model.ClassID;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public abstract class SetAttributeUI extends ClassifiedAttributeUIBase<SetItem, SetItemChoice, SetAttributeDeclarationType, SetAttributeUIBehaviorExtension> {

    public SetAttributeUI(Composite parent, AmsterdamConfig config,
            boolean isReadOnly, boolean hasOwnerClasses) {
        super(parent, config, isReadOnly, true, hasOwnerClasses);
    }

    @Override
    protected SetItemChoice[] createEmptyChoiceArray() {
        return new SetItemChoice[0];
    }

    @Override
    protected String validateChoices() {
        // No check across all choices is made here.
        return null;
    }

    @Override
    protected String getPriceValidationMessage() {
        return Messages.getString("SetAttributeUI.invalid_price");
    }

    @Override
    protected Iterable<String> getValueNames(
            AbstractAttributeDeclarationType<SetItem> inputType) {
        // Casts without a check, so the declaration type given must be a
        // SetAttributeDeclarationType.
        return ((SetAttributeDeclarationType)inputType).getValueNames();
    }

    
    /**
     * The base conversion does not set the default flag, so both item2Choice overrides call this
     * after it.
     */
    private void setChoiceDefault(SetItemChoice choice, SetItem item) {
        choice.setDefault(item.isDefaultItem());
    }
    
    @Override
    protected SetAttributeDeclarationType createDeclarationType() {
        return new SetAttributeDeclarationType();
    }

    @Override
    protected void addItemFromChoiceWithArticles(SetAttributeDeclarationType type,
            SetItemChoice choice, List<String> priceDeltas, List<String> codes) {
        // Rebuilds the item from the choice name and the given lists, carrying the default flag
        // back from the choice.
        type.put(new SetItem(choice.getName(), priceDeltas, codes, choice.isDefault()));
    }
    
    @Override
    protected ClassedAttributeUIBehaviorWithoutClassesBase createBehaviorWithoutClasses() {
        return new ClassedAttributeUIBehaviorWithoutClassesImpl();
    }
    
    @Override
    protected ClassedAttributeUIBehaviorWithClassesBase createBehaviorWithClasses() {
        return new ClassedAttributeUIBehaviorWithClassesImpl();
    }
    
    /**
     * Share of the table width for the value item column.
     */
    @Override
    protected float getValueItemColumnRatio() {
        return 0.3f;
    }
    
    /**
     * Creation hook for a choice with a single article; the behaviour without classes delegates
     * here.
     */
    protected SetItemChoice doCreateChoice(String tmpValueName, Article articleStatement) {
        return new SetItemChoice(tmpValueName, articleStatement);
    }
    
    /**
     * Creation hook for a choice with one article per class ID; the behaviour with classes
     * delegates here.
     */
    protected SetItemChoice doCreateChoice(String tmpValueName, Map<ClassID, Article> classID2Article) {
        return new SetItemChoice(tmpValueName, classID2Article);
    }
     
    /**
     * Behaviour when there are no owner classes: each choice has one article, and price deltas and
     * codes come straight from the item.
     */
    private class ClassedAttributeUIBehaviorWithoutClassesImpl
        extends ClassedAttributeUIBehaviorWithoutClassesBase 
        implements SetAttributeUIBehaviorExtension
    {

        @Override
        public SetItemChoice item2Choice(SetItem valueItem) {
            SetItemChoice result = super.item2Choice(valueItem);
            setChoiceDefault(result, valueItem);
            return result;
        }

        @Override
        protected SetItemChoice doCreateChoice(String tmpValueName,
                Article articleStatement) {
            return SetAttributeUI.this.doCreateChoice(tmpValueName, articleStatement);
        }

        @Override
        protected List<String> getPriceDeltas(SetItem valueItem) {
            return valueItem.getPriceDelta();
        }

        @Override
        protected List<String> getCodes(SetItem valueItem) {
            return valueItem.getCodes();
        }

        /**
         * The behaviour itself implements the extension, so it returns itself.
         */
        @Override
        public SetAttributeUIBehaviorExtension getBehaviorExtension() {
            return this;
        }

        @Override
        public void resetArticleText(SetItemChoice choice) {
            // Resets the choice's single article text.
            choice.resetArticleText();
        }
    }

    /**
     * Behaviour with owner classes, where each choice holds an article per class ID.
     */
    private class ClassedAttributeUIBehaviorWithClassesImpl
        extends ClassedAttributeUIBehaviorWithClassesBase
        implements SetAttributeUIBehaviorExtension
    {

        @Override
        public SetItemChoice item2Choice(SetItem valueItem) {
            SetItemChoice result = super.item2Choice(valueItem);
            setChoiceDefault(result, valueItem);
            return result;
        }

        @Override
        protected SetItemChoice doCreateChoice(String tmpValueName,
                Map<ClassID, Article> classID2Article) {
            return SetAttributeUI.this.doCreateChoice(tmpValueName, classID2Article);
        }

        @Override
        public SetAttributeUIBehaviorExtension getBehaviorExtension() {
            return this;
        }

        @Override
        public void resetArticleText(SetItemChoice choice) {
            // Resets the article text of every class on the choice, not a single article text.
            choice.resetClassArticleTexts();
        }
    }
}
