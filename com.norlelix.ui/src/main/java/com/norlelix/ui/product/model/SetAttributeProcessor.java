/*
 * Contract for an object that works on set-valued product attributes. It exposes the full
 * attribute declaration and a map from item name to a per-class-ID Article map, which can be
 * replaced. It also lets its own classed declarations be read and written back.
 */
package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.SetItem;

import java.util.Map;

public interface SetAttributeProcessor {

    ProductAttributeDeclaration<SetItem> getAllAttributeDeclaration();

    Map<String, Map<ClassID, Article>> getItemName2ClassID2Article();

    void setItemName2ClassID2Article(Map<String, Map<ClassID, Article>> itemName2ClassID2Article);

    ClassedAttributeDeclarationContainer<SetItem> getOwnAttributeDeclarationCopy();

    void setOwnAttributeDeclaration(ClassedAttributeDeclarationContainer<SetItem> ownAttributeDeclaration);

}
