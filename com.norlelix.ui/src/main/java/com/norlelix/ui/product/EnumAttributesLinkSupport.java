/*
 * Lists an item's enum attribute declarations as link text. The collection is the attribute set's
 * enum declaration set, iterated through getItems, and each declaration is shown by its
 * HTML-escaped name.
 */
package com.norlelix.ui.product;

import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;
import com.norlelix.ui.atom.rowedit.Escaper;
import com.norlelix.ui.product.model.ItemAttributeSet;

public class EnumAttributesLinkSupport
        extends AttributeSetLinkSupport<ProductAttributeDeclaration<?>, ProductAttributeDeclarationSet> {

    @Override
    protected ProductAttributeDeclarationSet attributeSet2Collection(ItemAttributeSet attributeSet) {
        return attributeSet.getEnumAttributeDeclarations();
    }

    @Override
    protected Iterable<ProductAttributeDeclaration<?>> collection2iterable(ProductAttributeDeclarationSet collection) {
        return collection.getItems();
    }

    @Override
    protected String element2string(ItemAttributeSet attributeSet, ProductAttributeDeclaration<?> element) {
        // Escaping keeps characters such as < in a declaration name from being read as markup in
        // the link text.
        String result = Escaper.getInstance().encodeHtml(element.getName());
        if (attributeSet.isAttributeDeclarationInherited(element)) result = "" + result + "";
        return result;
    }

}
