/*
 * Category is a node of the product tree that holds child categories and child products, kept in
 * three lists: myServerSortOrder, myChildCategories and myChildProducts. All children form one
 * chain through Item.nextSibling: categories come first, the last category points to the first
 * product, and the last product points to null. Adds and removes go through two inner performer
 * objects that share the chain logic and differ only in which list they own and how they link
 * across the category/product boundary. After each change, updateHasChildren tells listeners when
 * the category goes from empty to non-empty or back. Performers and listeners are transient and
 * are rebuilt in readObject.
 */
package com.norlelix.ui.product.model;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.ui.model.image.ImageResource;
import com.norlelix.ui.util.BinaryResourceSupplier;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public class Category extends Item<CategoryAttributeSet> {
    private static final long serialVersionUID = 4506311132521866928L;

    private String myName;
    private String myDescription;
    private LinkedList<Category> myChildCategories;
    private LinkedList<Product> myChildProducts;
    /**
     * Mixes categories and products in the order the server gives. Only addUsingServerSortOrder
     * adds to it, so children added with useServerSortOrder false are not entered here; remove and
     * removeChildren take entries out.
     */
    private LinkedList<Item> myServerSortOrder;

    /**
     * Not serialized. The constructors and readObject create it.
     */
    private transient LinkedList<CategoryListener> myListeners;

    /**
     * Cached result of updateHasChildren, so hasChildren is only as current as the last add or
     * remove call.
     */
    private boolean myHasChildren;

    /**
     * The performers are inner-class instances bound to this category and are not serialized, so
     * readObject recreates them.
     */
    private transient CategoryAddAndRemovePerformer myCategoryAddAndRemovePerformer;
    private transient ProductAddAndRemovePerformer myProductAddAndRemovePerformer;

    /**
     * Null until the first removeChildren call; each later call replaces them with new snapshots.
     */
    private LinkedList<Category> myDebugRemovedChildCategories;
    private LinkedList<Product> myDebugRemovedChildProducts;

    /**
     * Name and description start as empty strings, and no source is set.
     */
    public Category(Category parent, Item nextSibling) {
        super(parent, nextSibling);
        myChildCategories = new LinkedList<>();
        myChildProducts = new LinkedList<>();
        myServerSortOrder = new LinkedList<Item>();

        myCategoryAddAndRemovePerformer = new CategoryAddAndRemovePerformer();
        myProductAddAndRemovePerformer = new ProductAddAndRemovePerformer();
        myListeners = new LinkedList<>();
        myHasChildren = false;
        myName = "";
        myDescription = "";
    }

    @Deprecated
    public Category(String name, String description) {
        super(null, null);
        myChildCategories = new LinkedList<>();
        myChildProducts = new LinkedList<>();
        myServerSortOrder = new LinkedList<Item>();

        myCategoryAddAndRemovePerformer = new CategoryAddAndRemovePerformer();
        myProductAddAndRemovePerformer = new ProductAddAndRemovePerformer();
        myListeners = new LinkedList<>();
        myHasChildren = false;
        myName = name;
        myDescription = description;
    }

    /**
     * When source is null, myName and myDescription stay null. decodeName strips the out-of-stock
     * prefix from the source name and sets the flag as it does so.
     */
    public Category(Category parent, IProduct source, Item nextSibling, BinaryResourceSupplier binaryResourceSupplier) {
        super(parent, source, nextSibling, binaryResourceSupplier);

        myChildCategories = new LinkedList<>();
        myChildProducts = new LinkedList<>();

        myServerSortOrder = new LinkedList<Item>();

        myCategoryAddAndRemovePerformer = new CategoryAddAndRemovePerformer();
        myProductAddAndRemovePerformer = new ProductAddAndRemovePerformer();
        myListeners = new LinkedList<>();
        myHasChildren = false;

        if(source != null) {
            myName = decodeName(getSource().getName());
            myDescription = getSource().getDescription();
        }
    }

    /** Used by the copy method.
     */
    private Category(Category parent, ImageResource imageResource, String name, String description, boolean outOfStock) {
        // The copy gets no source and no next sibling, so it is unlinked until it is added to a
        // parent through addChildCategory.
        super(parent, null, null, imageResource, outOfStock);
        myChildCategories = new LinkedList<>();
        myChildProducts = new LinkedList<>();

        myServerSortOrder = new LinkedList<Item>();
        myCategoryAddAndRemovePerformer = new CategoryAddAndRemovePerformer();
        myProductAddAndRemovePerformer = new ProductAddAndRemovePerformer();
        myListeners = new LinkedList<>();
        myHasChildren = false;
        myName = name;
        myDescription = description;
    }

    /**
     * defaultReadObject restores the child lists, the sort order and myHasChildren. The transient
     * performers and the listener list must be recreated here, or the first add, remove or
     * addListener call would throw NullPointerException. Listeners registered before serialization
     * are not restored.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        myCategoryAddAndRemovePerformer = new CategoryAddAndRemovePerformer();
        myProductAddAndRemovePerformer = new ProductAddAndRemovePerformer();
        myListeners = new LinkedList<>();
    }

    /** Adds a CategoryListener to listen for the changes on the Category instance.
     */
    public void addListener(CategoryListener listener) {
        myListeners.add(listener);
    }

    /** Removes a CategoryListener that is listening for the changes on the Category instance.
     */
    public void removeListener(CategoryListener listener) {
        myListeners.remove(listener);
    }

    /** Just checks whether the category has any children or not.
     */
    public boolean hasChildren() {
        return myHasChildren;
    }

    /**
     * Computes emptiness from both child lists. Listeners fire only on a change: adding the first
     * child fires once, and adding a second child fires nothing.
     */
    private void updateHasChildren() {
        boolean newHasChildren = getChildCategories().iterator().hasNext()
                || getChildProducts().iterator().hasNext();
        if (myHasChildren != newHasChildren) {
            myHasChildren = newHasChildren;
            for (CategoryListener listener : myListeners) {
                listener.hasChildrenChanged();
            }
        }
    }

    @Override
    public String getItemName() {
        return getName();
    }

    public String getName() {
        return myName;
    }

    public String getDescription() {
        return myDescription;
    }

    public void setName(String name) {
        this.myName = name;
    }

    public void setDescription(String description) {
        this.myDescription = description;
    }

    /* addChildCategory and addChildProduct methods must always be called instead of a LinkedList's direct add,
     * because there are multiple container fields for storing child elements.
     * These are:
     * myServerSortOrder: stores server-ordered list of categories and products
     * myChildCategories: stores categories; the last category has the first product as its next sibling
     * myChildProducts: stores products; the last product has no next sibling
     */

    public Iterable<Category> getChildCategories() {
        return myChildCategories;
    }

    public Iterable<Product> getChildProducts() {
        return myChildProducts;
    }

    /**
     * Builds a new array with categories before products, which matches the nextSibling chain
     * order. Changing the array does not change the category.
     */
    public Item[] getChildren() {
        final ArrayList<Item> result = new ArrayList<Item>();
        result.addAll(myChildCategories);
        result.addAll(myChildProducts);
        return result.toArray(new Item[0]);
    }

    /**
     * @param useServerSortOrder
     *            true to use nextSibling to find the position in the server sort order.
     *            false inserts using only the children of the same type.
     */
    public void addChildCategory(Category category, boolean useServerSortOrder) {
        // With server order, the new child's nextSibling only locates its place, and the performer
        // then rewrites the chain. Without it, the caller's nextSibling is kept, so it must
        // already be valid for the chain.
        if (useServerSortOrder) {
            myCategoryAddAndRemovePerformer.addUsingServerSortOrder(category);
        }
        else {
            // The next sibling of a non-category must be the first product. peekFirst is null when
            // there are no products, so a null next sibling passes only in that case: with
            // products [P1], a category whose next sibling is null throws.
            if (!(category.getNextSibling() instanceof Category)) {
                /* The next sibling of a category must be a category or the first product.
                 */
                if (category.getNextSibling() != myChildProducts.peekFirst()) {
                    throw new RuntimeException("Category.addChildCategory: nextSibling of new child is set to incorrect product");
                }
            }
            myCategoryAddAndRemovePerformer.addNotUsingServerSortOrder(category);
        }
        updateHasChildren();
    }

    /** @see Category#addChildCategory(Category, boolean)
     */
    public void addChildProduct(Product product, boolean useServerSortOrder) {
        if (useServerSortOrder) {
            myProductAddAndRemovePerformer.addUsingServerSortOrder(product);
        }
        else {
            // A null or product next sibling is accepted here. Product order depends on it: a null
            // next sibling appends the product at the end.
            if (product.getNextSibling() instanceof Category) {
                /* The next sibling of a product must be a product or null.
                 */
                throw new RuntimeException("Category.addChildProduct: nextSibling of new child is incorrectly set to category");
            }
            myProductAddAndRemovePerformer.addNotUsingServerSortOrder(product);
        }
        updateHasChildren();
    }

    public void removeChildCategory(Category category) {
        myCategoryAddAndRemovePerformer.remove(category);
        updateHasChildren();
    }

    public void removeChildProduct(Product product) {
        myProductAddAndRemovePerformer.remove(product);
        updateHasChildren();
    }

    /** All the children are removed; the removed ones are kept for debugging.
     */
    public void removeChildren() {
        // Snapshots are taken before the clears. The removed children keep their own parent and
        // nextSibling fields unchanged.
        myDebugRemovedChildProducts = new LinkedList<>(myChildProducts);
        myDebugRemovedChildCategories = new LinkedList<>(myChildCategories);
        myChildProducts.clear();
        myChildCategories.clear();
        myServerSortOrder.clear();
        updateHasChildren();
    }

    /** Returns the child categories removed by the last removeChildren call.
     */
    public Iterable<Category> getDebugRemovedChildCategories() {
        return myDebugRemovedChildCategories;
    }

    /** Returns the child products removed by the last removeChildren call.
     */
    public Iterable<Product> getDebugRemovedChildProducts() {
        return myDebugRemovedChildProducts;
    }

    @Override
    public Item copy(Category parent) {
        // Captured so the anonymous subclass can copy this category's attribute set. The override
        // is needed because Item's constructor calls createAttributeSet during super construction.
        // The copy has no children, source or listeners.
        final Category copySource = this;
        return new Category(parent, getImageResource(), getName(), getDescription(), isOutOfStock()) {
            @Override
            protected CategoryAttributeSet createAttributeSet() {
                return copySource.getAttributeSet().copy(this);
            }
        };
    }

    @Override
    protected CategoryAttributeSet createAttributeSet() {
        return new CategoryAttributeSet(this);
    }

    @Override
    protected CategoryAttributeSet moveAttributeSet(ItemAttributeSetSaveData attributeSetSaveData) {
        return new CategoryAttributeSet(this, attributeSetSaveData);
    }

    /**
     * Holds the chain maintenance shared by both child types. Subclasses supply the typed list,
     * the next sibling of a last child, and the link from the element that precedes the first
     * child.
     */
    private abstract class AddAndRemovePerformer<T extends Item> {
        private boolean isSameItemType(Item item1, Item item2) {
            // True when both are categories or both are not, so a product and a category never
            // match.
            if (item1 instanceof Category == item2 instanceof Category) {
                return true;
            }
            return false;
        }

        /**
         * Example: with sort order [C1, P1], categories [C1] and products [P1], adding C2 whose
         * next sibling is P1 makes the sort order [C1, C2, P1]. The backward scan finds C1, so
         * C1.next becomes C2. C2 is inserted after C1, and since nothing follows it, C2.next
         * becomes the first product, P1.
         */
        public void addUsingServerSortOrder(T newChild) {
            if (newChild.getNextSibling() != null) {
                // add the element in the correct position in myServerSortOrder
                // it helps to calculate the correct order of the child lists
                ListIterator<Item> sortOrderIterator = myServerSortOrder.listIterator();
                boolean found = false;
                while (sortOrderIterator.hasNext()) {
                    if (sortOrderIterator.next() == newChild.getNextSibling()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    /* The next sibling is not among the children of this category,
                     * e.g. because it belongs to another parent.
                     */
                    final String addCommentToExceptionMessage = newChild.getParent() == newChild.getNextSibling().getParent() ?
                            "" : "(new child and its next sibling have different parents - this seems to be model / server issue)";

                    throw new RuntimeException("newChild.getNextSibling() is not found " + addCommentToExceptionMessage);
                }
                // The first previous() steps back over the found sibling so that add places
                // newChild before it. The second previous() moves the cursor before newChild, so
                // the backward scan starts at earlier items.
                sortOrderIterator.previous();
                sortOrderIterator.add(newChild);
                sortOrderIterator.previous();

                // set the nextSibling of the preceding child of the same type
                Item addAfter = null;
                while (sortOrderIterator.hasPrevious()) {
                    Item item = sortOrderIterator.previous();
                    if (isSameItemType(item, newChild)) {
                        addAfter = item;
                        break;
                    }
                }

                // A new iterator starts at the front, so when no earlier same-type item exists,
                // newChild becomes the first element of its typed list.
                ListIterator<T> childrenIterator = getChildren().listIterator();
                if (addAfter == null) {
                    updateNextSiblingFieldOfPreviousSiblingWhenFirst(newChild);
                }
                else {
                    addAfter.setNextSibling(newChild);
                    // addAfter must be in the typed list, or next() runs past the end and throws
                    // NoSuchElementException. The loop stops with the cursor just after addAfter.
                    while (childrenIterator.next() != addAfter) {
                        ;
                    }
                }
                childrenIterator.add(newChild);
                // newChild points to the element that now follows it in its typed list, or, when
                // it is last, across the boundary.
                updateNewChildNextSibling(newChild, childrenIterator);
            }
            else {
                // no next sibling: insert to the last position
                myServerSortOrder.addLast(newChild);

                // Appends at the end of both the sort order and the typed list. For the first
                // product, the performer links the last category to it; otherwise the previous
                // last element of the same type is linked.
                if (getChildren().isEmpty()) {
                    updateNextSiblingFieldOfPreviousSiblingWhenFirst(newChild);
                }
                else {
                    getChildren().getLast().setNextSibling(newChild);
                }
                getChildren().addLast(newChild);
                updateNewChildNextSibling(newChild, null);
            }
        }

        /**
         * The cursor starts at the end. If the next sibling is of the same type, the cursor walks
         * back until it sits just before that sibling. Otherwise the child is appended. newChild's
         * own nextSibling is left as the caller set it, and myServerSortOrder is not touched.
         */
        public void addNotUsingServerSortOrder(T newChild) {
            ListIterator<T> childrenIterator = getChildren().listIterator(getChildren().size());
            if (newChild.getNextSibling() != null && isSameItemType(newChild.getNextSibling(), newChild)) {
                while (childrenIterator.previous() != newChild.getNextSibling()) {
                    ;
                }
            }
            if (childrenIterator.hasPrevious()) {
                childrenIterator.previous().setNextSibling(newChild);
                // Example: with categories [C1, C3], adding C2 whose next sibling is C3 leaves the
                // cursor between C1 and C3. previous() returns C1, and C1.next becomes C2. next()
                // moves the cursor back between C1 and C3, so add gives [C1, C2, C3].
                childrenIterator.next();
            }
            else {
                updateNextSiblingFieldOfPreviousSiblingWhenFirst(newChild);
            }
            childrenIterator.add(newChild);
        }

        /**
         * The child is found by identity and must be in the typed list; otherwise next() throws
         * NoSuchElementException. The removed child's own fields are left as they were.
         */
        public void remove(T child) {
            myServerSortOrder.remove(child);

            // Read before unlinking so the predecessor can take it over. For example, with
            // products [P1, P2, P3], removing P2 sets P1.next to P3. Removing P1 while categories
            // exist sets the last category's next to P2.
            Item nextSibling = child.getNextSibling();
            ListIterator<T> childrenIterator = getChildren().listIterator();
            while (childrenIterator.next() != child) {
                ;
            }

            childrenIterator.remove();
            if (childrenIterator.hasPrevious()) {
                childrenIterator.previous().setNextSibling(nextSibling);
            }
            else {
                updateNextSiblingFieldOfPreviousSiblingWhenFirst(nextSibling);
            }
        }

        /**
         * A null iterator means newChild was appended, so it is treated as last.
         */
        private void updateNewChildNextSibling(T newChild, ListIterator<T> childrenIterator) {
            newChild.setNextSibling((childrenIterator == null || !childrenIterator.hasNext()) ?
                    getNewChildNextSiblingWhenLast() :
                        childrenIterator.next());
        }

        protected abstract LinkedList<T> getChildren();
        protected abstract Item getNewChildNextSiblingWhenLast();
        /** Sets the next sibling of the element that precedes the first child
         * of this type.
         */
        protected abstract void updateNextSiblingFieldOfPreviousSiblingWhenFirst(Item nextSibling);
    }

    /**
     * Categories lead the chain: the last category points to the first product, or to null when
     * there are none.
     */
    private class CategoryAddAndRemovePerformer extends AddAndRemovePerformer<Category> {
        @Override
        protected LinkedList<Category> getChildren() {
            return myChildCategories;
        }

        @Override
        protected Item getNewChildNextSiblingWhenLast() {
            return myChildProducts.peekFirst();
        }

        @Override
        protected void updateNextSiblingFieldOfPreviousSiblingWhenFirst(Item nextSibling) {
            /* categories come first, so nothing precedes the first category
             */
        }
    }

    /**
     * Products end the chain: the last product gets null, and the last category, if there is one,
     * precedes the first product.
     */
    private class ProductAddAndRemovePerformer extends AddAndRemovePerformer<Product> {
        @Override
        protected LinkedList<Product> getChildren() {
            return myChildProducts;
        }

        @Override
        protected Item getNewChildNextSiblingWhenLast() {
            return null;
        }

        @Override
        protected void updateNextSiblingFieldOfPreviousSiblingWhenFirst(Item nextSibling) {
            if (!myChildCategories.isEmpty()) {
                // the last category precedes the first product
                myChildCategories.getLast().setNextSibling(nextSibling);
            }
        }
    }

}
