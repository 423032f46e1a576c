/*
 * Produces the code text for a product link. When the product's attribute set has classes, the
 * text is the codes of all its classes, joined by CollectionLinkSupport. Otherwise it is the
 * product's own code. Items are cast to Product, and a missing or empty code becomes a localized
 * undefined-code message.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.ItemAttributeSet;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.model.ProductAttributeSet;
import com.norlelix.ui.product.model.ProductNamedClass;

import java.util.Collection;

public class CodesLinkSupport implements LinkSupport {

    /**
     * Helper whose collection is the class list of the product attribute set; the attribute set is
     * cast to ProductAttributeSet. Each class is shown as its code through getCode2show, so
     * classes without a code still show the undefined message.
     */
    private class ClassCodesLinkSupport extends AttributeSetLinkSupport<ProductNamedClass, Collection<ProductNamedClass>> {

        @Override
        protected Collection<ProductNamedClass> attributeSet2Collection(ItemAttributeSet attributeSet) {
            return ((ProductAttributeSet) attributeSet).getClassList();
        }

        @Override
        protected Iterable<ProductNamedClass> collection2iterable(Collection<ProductNamedClass> collection) {
            return collection;
        }

        @Override
        protected String element2string(ItemAttributeSet attributeSet, ProductNamedClass element) {
            return getCode2show(element.getCode());
        }
    }

    private final ClassCodesLinkSupport myClassCodesLinkSupport = new ClassCodesLinkSupport();

    @Override
    public String getLinkText(Item item) {
        Product asProduct = (Product) item;
        return (asProduct.getAttributeSet().hasClasses())
                ? myClassCodesLinkSupport.getLinkText(asProduct)
                : getCode2show(asProduct.getCode());
    }

    private String getCode2show(String code) {
        return (code == null || "".equals(code))
                ? Messages.getString("CodesLinkSupport.code_undefined")
                : code;
    }
}
