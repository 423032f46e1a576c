/*
 * Builds the product tree from IProduct sources that may arrive in any order. A source is placed
 * only when both its parent category and its next sibling are already in the tree. Otherwise it is
 * parked in a waiting map keyed by the missing parent or sibling, and placing that item later
 * retries the parked sources recursively. A product that turns out to have a child is rebuilt as a
 * category in the same place. getRoot logs anything still parked, and getItems lists every product
 * and every non-root category.
 */
package com.norlelix.ui.product.model;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.ui.product.OperationsLogger;
import com.norlelix.ui.util.BinaryResourceSupplier;
import com.norlelix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ProductModelImpl implements ProductModel
{
    /**
     * Sources placed as products or as categories. A source moves from the first map to the second
     * when a child names it as parent.
     */
    private HashMap<IProduct, Product> myProducts;
    private HashMap<IProduct, Category> myCategories;

    /**
     * The next sibling each product had when placed, reused if that product is rebuilt as a
     * category so it keeps its position.
     */
    private HashMap<Product, Item> myProductsInitialNextSiblings;

    /**
     * Sources parked until their parent is placed, keyed by the missing parent. The sibling map
     * keys by the missing next sibling and holds one waiter per sibling.
     */
    private HashMap<IProduct, HashSet<IProduct>> myParent2Waiting;
    private HashMap<IProduct, IProduct> myNextSibling2Waiting;
    /**
     * Sources already placed, so repeated adds and retries for them return at once.
     */
    private HashSet<IProduct> myAdded;
    private Category myRoot;

    private final BinaryResourceSupplier myBinaryResourceSupplier;

    public ProductModelImpl(BinaryResourceSupplier binaryResourceSupplier)
    {
        myProducts = new HashMap<IProduct, Product>();
        myCategories = new HashMap<IProduct, Category>();
        myProductsInitialNextSiblings = new HashMap<Product, Item>();
        myParent2Waiting = new HashMap<IProduct, HashSet<IProduct>>();
        myNextSibling2Waiting = new HashMap<IProduct, IProduct>();
        myAdded = new HashSet<IProduct>();
        myRoot = null;

        OperationsLogger.getInstance().clearOperations();

        myBinaryResourceSupplier = binaryResourceSupplier;
    }

    public Category getRoot()
    {
        // Parked sources are logged, not treated as failures. Without a root, each call logs and
        // returns a new empty category with no source, so callers get a non-null but unconnected
        // tree.
        if (!myParent2Waiting.isEmpty())
        {
            StringBuffer message = new StringBuffer(
                    "ProductModelImpl.getRoot() is called while some products are waiting for their parents (most probably, server data error), list of waiting products:");
            for (HashSet<IProduct> waiting4parent : myParent2Waiting.values())
            {
                for (IProduct waiter : waiting4parent)
                {
                    message.append("\n");
                    message.append(waiter.getUrl());
                }
            }
            LogUtil.error(message.toString());
        }
        if (!myNextSibling2Waiting.isEmpty())
        {
            StringBuffer message = new StringBuffer(
                    "ProductModelImpl.getRoot() is called while some products are waiting for their next siblings (most probably, server data error), list of waiting products:");
            for (IProduct waiter : myNextSibling2Waiting.values())
            {
                message.append("\n");
                message.append(waiter.getUrl());
            }
            LogUtil.error(message.toString());
        }
        if (myRoot == null)
        {
            LogUtil.error("ProductModelImpl.getRoot() is called before root is added to the model - Products model can't be used!!!");
        }
        return myRoot == null ? new Category(null, null, null, myBinaryResourceSupplier) : myRoot;
    }

    public void addProduct(IProduct product)
    {
        OperationsLogger.getInstance().onProductAdded2Model(product);

        // A source with no parent becomes the root, and a later parentless source is logged and
        // ignored. Sources parked for the root are placed right away; every other source goes
        // through innerAddProduct with parking enabled.
        if (product.getParent() == null)
        {
            if (myRoot != null)
            {
                LogUtil.error("Multiple product tree roots found (model returns null as parent): " + product.getUrl() + " (used root: " + myRoot.getSource().getUrl() + ")");
                return;
            }
            myRoot = new Category(null, product, null, myBinaryResourceSupplier);
            myCategories.put(product, myRoot);
            checkWaitingForParent(product);
            return;
        }
        innerAddProduct(product, true);
    }

    /**
     * Retries pass false for addDisconnected2Waiting and are not parked again. This works because
     * the first call checks parent and sibling separately, parking a source in both maps when both
     * are missing, so the other map still holds it.
     */
    private void innerAddProduct(IProduct source, boolean addDisconnected2Waiting)
    {
        if (myAdded.contains(source))
        {
            return;
        }

        IProduct parentSource = source.getParent();
        // The parent was placed as a product but now has a child, so it is removed and rebuilt as
        // a category under the same grandparent with the next sibling it was first given. The
        // grandparent is already in myCategories, since the product was placed under it.
        if (myProducts.containsKey(parentSource))
        {
            Product parentProduct = myProducts.remove(parentSource);
            myCategories.get(parentSource.getParent()).removeChildProduct(parentProduct);
            Category parentOfParentCategory = myCategories.get(parentSource.getParent());
            Category parentCategory = new Category(parentOfParentCategory, parentSource,
                                                   myProductsInitialNextSiblings.remove(parentProduct),
                                                   myBinaryResourceSupplier);
            myCategories.put(parentSource, parentCategory);
            parentOfParentCategory.addChildCategory(parentCategory, true);
        }
        boolean disconnected = false;
        if (!myCategories.containsKey(parentSource))
        {
            disconnected = true;
            if (addDisconnected2Waiting)
            {
                HashSet<IProduct> waiting;
                if (myParent2Waiting.containsKey(parentSource))
                {
                    waiting = myParent2Waiting.get(parentSource);
                }
                else
                {
                    waiting = new HashSet<IProduct>();
                    myParent2Waiting.put(parentSource, waiting);
                }
                waiting.add(source);
            }
        }
        // A sibling counts as present if it is placed as either a category or a product. Only one
        // waiter per sibling is kept: a later one replaces the earlier in the map, and the pair is
        // logged.
        if (source.getNextSibling() != null && !myCategories.containsKey(source.getNextSibling()) && !myProducts.containsKey(source.getNextSibling()))
        {
            disconnected = true;
            if (addDisconnected2Waiting)
            {
                IProduct prevWaiting = myNextSibling2Waiting.put(source.getNextSibling(), source);
                if (prevWaiting != null)
                {
                    LogUtil.error("Multiple products having the same next sibling found: " + prevWaiting.getUrl() + " & " + source.getUrl());
                }
            }
        }
        if (disconnected)
        {
            return;
        }

        Item nextSibling = null;
        if (source.getNextSibling() != null)
        {
            // Categories are checked first, so a sibling that was rebuilt from a product into a
            // category resolves to its category.
            nextSibling = myCategories.get(source.getNextSibling());
            if (nextSibling == null)
            {
                nextSibling = myProducts.get(source.getNextSibling());
            }
        }

        myAdded.add(source);
        Category parentCategory = myCategories.get(parentSource);
        // A null from isCategory is treated as a product.
        if (source.isCategory() != null && source.isCategory())
        {
            Category category = new Category(parentCategory, source, nextSibling, myBinaryResourceSupplier);
            myCategories.put(source, category);
            parentCategory.addChildCategory(category, true);
        }
        else
        {
            Product product = new Product(parentCategory, source, nextSibling, myBinaryResourceSupplier);
            myProducts.put(source, product);
            parentCategory.addChildProduct(product, true);

            // Remembered so the product can be rebuilt as a category in the same place if a child
            // arrives later.
            myProductsInitialNextSiblings.put(product, nextSibling);
        }
        // Children parked on this source are retried first, then the one source waiting for it as
        // next sibling. Each retry can place more sources recursively, so a long chain of parked
        // items unwinds in one call.
        checkWaitingForParent(source);
        if (myNextSibling2Waiting.containsKey(source))
        {
            innerAddProduct(myNextSibling2Waiting.remove(source), false);
        }
    }

    private void checkWaitingForParent(IProduct source)
    {
        // The whole parked set is removed before retrying, so a retried source that still lacks
        // its next sibling stays only in the sibling map.
        if (myParent2Waiting.containsKey(source))
        {
            for (IProduct waiting : myParent2Waiting.remove(source))
            {
                innerAddProduct(waiting, false);
            }
            return;
        }
    }

    public Iterable<Item> getItems()
    {
        // Builds a new list with all products and then all categories except the root, in hash-map
        // order rather than tree order.
        ArrayList<Item> result = new ArrayList<Item>();
        result.addAll(myProducts.values());
        for (Category category : myCategories.values())
        {
            if (category != myRoot)
            {
                result.add(category);
            }
        }
        return result;
    }

    public void initializePackageProducts()
    {
        // the provider resolves a product source to its item in this model
        new ItemProvider()
        {
            @Override
            public Item source2item(IProduct source)
            {
                // Products are checked before categories. A source found in neither map is logged
                // and yields null.
                Product product = myProducts.get(source);
                if (product != null)
                {
                    return product;
                }
                Category category = myCategories.get(source);
                if (category != null)
                {
                    return category;
                }
                LogUtil.error("Product was not found in the tree: " + source.getUrl());
                return null;
            }
        };
    }
}
