/*
 * Base class for link texts that list a collection taken from an item. Subclasses supply how to
 * get the collection, how to iterate it and how to render each element, and TextListBuilder joins
 * the element texts. Results are cached per collection.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.util.TextListBuilder;

import java.util.HashMap;
import java.util.Map;

public abstract class CollectionLinkSupport<E, C> implements LinkSupport {

    /**
     * Keyed by the collection through its equals and hashCode, and entries are never removed. A
     * null collection, from a null item or a null result of item2Collection, maps to the empty
     * message preset in the constructor.
     */
    private Map<C, String> myLinkTextsCache = new HashMap<C, String>();

    public CollectionLinkSupport() {
        myLinkTextsCache.put(null, Messages.getString("CollectionLinkSupport.empty"));
    }

    @Override
    public String getLinkText(Item item) {
        final C collection = (item == null) ? null : item2Collection(item);
        String result;

        if (myLinkTextsCache.containsKey(collection)) {
            result = myLinkTextsCache.get(collection);
        }
        else {
            result = new TextListBuilder<E>() { // anonymous class needed to delegate to element2string
                @Override
                protected String getElementText(E element) {
                    return element2string(item, element);
                }
            }.build(collection2iterable(collection));
            // An empty build result, for example from an empty collection, is replaced by the same
            // empty message before it is cached.
            if (result.length() == 0) result = Messages.getString("CollectionLinkSupport.empty");
            myLinkTextsCache.put(collection, result);
        }

        return result;
    }

    protected abstract C item2Collection(Item item);

    protected abstract Iterable<E> collection2iterable(C collection);

    protected abstract String element2string(Item item, E element);

}
