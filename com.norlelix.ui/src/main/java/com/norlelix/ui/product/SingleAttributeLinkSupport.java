/*
 * Builds link text from the parent's text by escaping it for HTML and, when the item's attribute
 * set inherits the declaration, wrapping it in italics. Two maps cache the results by raw text.
 */
package com.norlelix.ui.product;

import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ValueItem;
import com.norlelix.ui.atom.rowedit.Escaper;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.ItemAttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Link support for a single attribute declaration. Link texts are HTML-escaped
 * and cached; inherited declarations are shown in italics.
 * 
 * @param <I>
 *            type of the declaration's value items
 */
public abstract class SingleAttributeLinkSupport<I extends ValueItem>
        extends AttributeSetLinkSupport<String, ProductAttributeDeclaration<I>>{

    /**
     * Keys are raw link texts and values their escaped forms; nothing is ever removed, so one
     * entry accumulates for each distinct text.
     */
    private Map<String, String> myOwnLinkTextsCache=new HashMap<String, String>();

    private Map<String, String> myInheritedLinkTextsCache=new HashMap<String, String>();

    /**
     * @see com.norlelix.ui.product.AttributeSetLinkSupport#getLinkText(com.norlelix.ui.product.model.Item)
     */
    @Override
    public String getLinkText(final Item item){
        // Escaping happens before the italic tags are added, so only the tags remain markup. A
        // null declaration is treated as not inherited.
        final String linkText=super.getLinkText(item);
        @SuppressWarnings("unchecked")
        final ProductAttributeDeclaration<I> declaration=item2Collection(item);
        if(declaration!=null
           &&item.getAttributeSet().isAttributeDeclarationInherited(declaration)){
            // The inherited cache stores the wrapped form, which is built from the escaped text
            // held in the own cache.
            String result=this.myInheritedLinkTextsCache.get(linkText);
            if(result==null){
                result="<i>"+getOwnLinkText(linkText)+"</i>"; //$NON-NLS-1$ //$NON-NLS-2$
                this.myInheritedLinkTextsCache.put(linkText,result);
            }
            return result;
        }else{
            return getOwnLinkText(linkText);
        }
    }

    private String getOwnLinkText(final String linkText){
        String result=this.myOwnLinkTextsCache.get(linkText);
        if(result==null){
            result=Escaper.getInstance().encodeHtml(linkText);
            this.myOwnLinkTextsCache.put(linkText,result);
        }

        return result;
    }

    /**
     * @see com.norlelix.ui.product.AttributeSetLinkSupport#element2string(com.norlelix.ui.product.model.ItemAttributeSet,
     *      java.lang.String)
     */
    @Override
    protected String element2string(final ItemAttributeSet aset,
                                    final String element){
        // Elements are already strings and pass through unchanged.
        return element;
    }
}
