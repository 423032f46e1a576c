/*
 * Tracks per-class prices, codes and point amounts for one product and writes them back as a class
 * attribute declaration. initialize reads the product's initial class declaration, matches each
 * class name against the class ID source, and keeps a snapshot of what it read. getClassList and
 * the private getters serve values from the maps, filling a missing price from the default price
 * or the product's price string. setProductClass and setProductClassCodes change prices and codes.
 * flushArticles rebuilds the declaration from the current class ID names and stores it as this
 * set's own only when it differs from the snapshot; otherwise it may keep the initial one.
 */
package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.AbstractAttributeDeclarationType;
import com.norlelix.model.datatypes.ClassAttributeDeclarationType;
import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;
import com.norlelix.resourcefw.util.AttributeUtil;
import com.norlelix.ui.util.MoneyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProductAttributeSet extends ItemAttributeSet
{
    /**
     * Filled by initializeClassArticles with keys from the class ID source. The price and code
     * maps also cache fallback values on first lookup.
     */
    private Map<ClassID, BigDecimal> myClassID2ProductPrice;
    private Map<ClassID, String> myClassID2ProductCode;
    private Map<ClassID, BigDecimal> myClassID2PointsEarned;
    private Map<ClassID, BigDecimal> myClassID2PointsRequired;

    /**
     * Classes read at initialize, in declaration order. flushArticles compares the rebuilt classes
     * against it position by position.
     */
    private List<ProductFullClass> myInitialProductClasses;
    /**
     * Is not touched when there are no classes or no initial declaration, because
     * initializeClassArticles returns before setting it. While it is null, getPrice falls back to
     * the owner's price string.
     */
    private BigDecimal myDefaultPrice; // used to set price for default class
    /**
     * Set when an initial class name is absent from the class ID source. It forces flushArticles
     * to write a new declaration.
     */
    private boolean myAreInitialProductClassesBroken;

    public ProductAttributeSet(Product owner)
    {
        super(owner);
    }

    /**
     * Used only by copy; what is carried over from source is decided by the superclass
     * constructor.
     */
    private ProductAttributeSet(Product owner, ProductAttributeSet source)
    {
        super(owner, source);
    }

    public ProductAttributeSet(Product owner, ItemAttributeSetSaveData saveData)
    {
        super(owner, saveData);
    }

    public ProductAttributeSet copy(Product newOwner)
    {
        return new ProductAttributeSet(newOwner, this);
    }

    @Override
    protected void initialize(ProductAttributeDeclarationSet sourceDeclarations)
    {
        // The class maps are recreated on every initialize call, after the superclass step, so
        // earlier price and code edits are discarded.
        super.initialize(sourceDeclarations);
        initializeClassArticles();
    }

    private void initializeClassArticles()
    {
        // Recreated empty before the early return, so later lookups and the snapshot size check in
        // flushArticles never meet null maps or a null list.
        myClassID2ProductPrice = new HashMap<ClassID, BigDecimal>();
        myClassID2ProductCode = new HashMap<ClassID, String>();
        myClassID2PointsEarned = new HashMap<ClassID, BigDecimal>();
        myClassID2PointsRequired = new HashMap<ClassID, BigDecimal>();
        myInitialProductClasses = new ArrayList<ProductFullClass>();
        myAreInitialProductClassesBroken = false;

        if (!hasClasses() || getInitialClassAttributeDeclaration() == null)
        {
            return;
        }

        myDefaultPrice = BigDecimal.ZERO;

        if (hasClasses() && getInitialClassAttributeDeclaration() != null)
        {
            ClassAttributeDeclarationType productType = (ClassAttributeDeclarationType)getInitialClassAttributeDeclaration().getType();
            ClassAttributeDeclarationType idType = (ClassAttributeDeclarationType)getClassIDSource().getAttributeDeclaration().getType();
            Map<ClassItem, ClassID> classItem2ID = getClassIDSource().getAllClassName2ID();
            // Walks the names of the initial declaration. A name missing from the class ID source
            // marks the snapshot broken and is skipped, so it is left out of both the maps and the
            // snapshot.
            for (String className : productType.getValueNames())
            {
                if (!idType.getValueNames().contains(className))
                {
                    // existing class articles are broken
                    myAreInitialProductClassesBroken = true;
                    continue;
                }
                ClassItem idClassItem = idType.parse(className);
                ClassItem productClassItem = productType.parse(className);
                ClassID classID = classItem2ID.get(idClassItem);
                // The stored price string is decoded to a number. The same price, code and points
                // go into both the lookup maps and the snapshot used for change detection.
                BigDecimal price = MoneyUtil.getInstance().decode(productClassItem.getPrice());
                myClassID2ProductPrice.put(classID, price);

                String code = productClassItem.getCode();
                myClassID2ProductCode.put(classID, code);
                BigDecimal pointsEarned = productClassItem.getPointsEarned();
                myClassID2PointsEarned.put(classID, pointsEarned);
                BigDecimal pointsRequired = productClassItem.getPointsRequired();
                myClassID2PointsRequired.put(classID, pointsRequired);

                myInitialProductClasses.add(new ProductFullClass(classID, className, price, code, productClassItem.isDefaultItem(), pointsEarned, pointsRequired));
                // The default price follows the ID source's default flag, not the product item's.
                // With classes A (default, price 5) and B (price 7), it ends as 5. A default class
                // with a null price leaves it at zero, and if several names are flagged default,
                // the last one read wins.
                if (idClassItem.isDefaultItem() && price != null)
                {
                    myDefaultPrice = price;
                }
            }
        }
    }

    /**
     * Returns null rather than an empty list when there are no classes. Otherwise it makes one
     * entry per name in the class ID source, in its order, so names with no initial entry appear
     * with a fallback price, an empty code and null points.
     */
    public List<ProductNamedClass> getClassList()
    {
        if (!hasClasses())
        {
            return null;
        }
        ClassAttributeDeclarationType idType = (ClassAttributeDeclarationType)getClassIDSource().getAttributeDeclaration().getType();
        Map<ClassItem, ClassID> classItem2ID = getClassIDSource().getAllClassName2ID();
        ArrayList<ProductNamedClass> result = new ArrayList<ProductNamedClass>();
        for (String className : idType.getValueNames())
        {
            ClassItem idClassItem = idType.parse(className);
            ClassID classID = classItem2ID.get(idClassItem);
            result.add(new ProductNamedClass(classID, className, getPrice(classID),
                    getCode(classID), getPointsEarned(classID), getPointsRequired(classID)));
        }
        return result;
    }

    /**
     * Falls back to myDefaultPrice, or when that is null to the owner's price string parsed as
     * input, and caches the fallback under the class ID. If the product price parses to 3, an
     * unknown class gets 3 and keeps it even if the product price changes later. A null result is
     * cached too but recomputed on the next call, since a null lookup looks like a miss.
     */
    private BigDecimal getPrice(ClassID classID)
    {
        BigDecimal result = myClassID2ProductPrice.get(classID);
        if (result == null)
        {
            result = myDefaultPrice == null ?
                MoneyUtil.getInstance().parseInput(((Product)getOwner()).getPrice()) : myDefaultPrice;
            // save an effective price, so we won't need to recalculate it
            myClassID2ProductPrice.put(classID, result);
        }
        return result;
    }

    /**
     * A missing or null code becomes the empty string and is stored, so the code map gains an
     * entry for every class asked about.
     */
    private String getCode(ClassID classID)
    {
        String result = myClassID2ProductCode.get(classID);
        if (result == null)
        {
            result = "";
            myClassID2ProductCode.put(classID, result);
        }
        return result;
    }

    /**
     * Returns null for classes not in the initial declaration; only initializeClassArticles ever
     * adds to the points maps.
     */
    private BigDecimal getPointsEarned(ClassID classID)
    {
        // points earned and required are read only
        return myClassID2PointsEarned.get(classID);
    }

    /**
     * Same lookup as getPointsEarned, for required points.
     */
    private BigDecimal getPointsRequired(ClassID classID)
    {
        // points earned and required are read only
        return myClassID2PointsRequired.get(classID);
    }

    /**
     * Stores the price first, even when there are no classes. If the class is the one flagged
     * default in the class ID source, it also becomes the default price used as fallback. Class
     * IDs are compared by reference, and if several names are flagged default, the last one wins.
     * A null price is stored but treated as a miss by getPrice.
     */
    public void setProductClass(ProductClass productClass)
    {
        myClassID2ProductPrice.put(productClass.getClassID(), productClass.getPrice());

        if (!hasClasses())
        {
            return;
        }

        ClassAttributeDeclarationType idType = (ClassAttributeDeclarationType)getClassIDSource().getAttributeDeclaration().getType();
        Map<ClassItem, ClassID> classItem2ID = getClassIDSource().getAllClassName2ID();
        ClassID defaultClassID = null;
        for (String className : idType.getValueNames())
        {
            ClassItem idClassItem = idType.parse(className);
            if (!idClassItem.isDefaultItem())
            {
                continue;
            }
            defaultClassID = classItem2ID.get(idClassItem);
        }
        if (productClass.getClassID() == defaultClassID)
        {
            myDefaultPrice = productClass.getPrice();
        }
    }

    /**
     * Keeps the caller's map itself, so edits by either side are shared and later getCode calls
     * may add empty-string entries to it.
     */
    public void setProductClassCodes(Map<ClassID, String> classID2productCode)
    {
        myClassID2ProductCode = classID2productCode;
    }

    public Map<ClassID, String> getProductClassCodes()
    {
        // Returns the live map, not a copy.
        return myClassID2ProductCode;
    }

    @Override
    public void flushArticles()
    {
        super.flushArticles();
        // Starts true when the initial declaration held names unknown to the class ID source, so a
        // rewrite happens even if every remaining class matches.
        boolean needSaveProductClasses = myAreInitialProductClassesBroken;

        // a new product class attribute declaration we are going to create
        ClassAttributeDeclarationType finalProductType = new ClassAttributeDeclarationType();

        if (hasClasses())
        {
            ClassAttributeDeclarationType idType = (ClassAttributeDeclarationType)getClassIDSource().getAttributeDeclaration().getType();
            Map<ClassItem, ClassID> classItem2ID = getClassIDSource().getAllClassName2ID();
            Iterator<ProductFullClass> itInitialProductClasses = myInitialProductClasses.iterator();

            // Builds one class item per name in the class ID source. A missing price is written as
            // zero, the code comes from getCode, and the points are those read at initialize.
            for (String className : idType.getValueNames())
            {
                ClassItem idClassItem = idType.parse(className);

                ClassID classID = classItem2ID.get(idClassItem);
                BigDecimal price = getPrice(classID);
                if (price == null)
                {
                    price = BigDecimal.ZERO;
                }

                // Add new class article value
                ClassItem ownClassItem = new ClassItem(className, MoneyUtil.getInstance().encode(price), idClassItem.isDefaultItem());
                String code = getCode(classID);
                ownClassItem.setCode(code);

                // points earned and required are read only
                BigDecimal pointsEarned = getPointsEarned(classID);
                ownClassItem.setPointsEarned(pointsEarned);
                BigDecimal pointsRequired = getPointsRequired(classID);
                ownClassItem.setPointsRequired(pointsRequired);

                finalProductType.put(ownClassItem);

                // Check if class was also present in initial article set
                if (itInitialProductClasses.hasNext())
                {
                    ProductFullClass initialProductClass = itInitialProductClasses.next();
                    String initialCode = initialProductClass.getCode();
                    // A null initial code counts as empty, matching the empty-string default from
                    // getCode.
                    if (initialCode == null) 
                    {
                            initialCode = ""; 
                    }                    
                    if ((className.equals(initialProductClass.getClassName())) &&                             
                        (initialProductClass.getPrice() != null) &&
                        (price.compareTo(initialProductClass.getPrice()) == 0) &&
                        (code.equals(initialCode)) &&                            
                        (idClassItem.isDefaultItem() == initialProductClass.isDefault()))
                    {
                        continue; // matches                            
                    }

                    // Something differs from initial class article set
                    needSaveProductClasses = true;
                }
            }
        }



        // if number of classes has changed, save new product class attribute declaration
        if
        (
            (myInitialProductClasses.size() != finalProductType.getValueNames().size()) ||
            (needSaveProductClasses)
        )
        {
            // Written under the name __classes. A differing count alone triggers this, for example
            // two snapshot classes against three current names.
            ProductAttributeDeclaration finalProductClassAttributeDeclaration =
                AttributeUtil.createProductAttributeDeclaration("__classes", (AbstractAttributeDeclarationType)finalProductType);
            doSetFinalClassAttributeDeclaration(finalProductClassAttributeDeclaration);
        }
        else if (hasClasses() && getClassesProcessor().getOwnAttributeDeclaration() == null && getInitialClassAttributeDeclaration() != null)
        {
            // We don't have own class attribute declaration, so save the initial one as it was
            doSetFinalClassAttributeDeclaration(getInitialClassAttributeDeclaration());
        }
    }

    private void doSetFinalClassAttributeDeclaration(ProductAttributeDeclaration classAttributeDeclaration)
    {
        getClassesProcessor().setOwnAttributeDeclaration(classAttributeDeclaration);
    }

    @Override
    protected boolean hasClassedChild()
    {
        // Products are not supposed to be considered as classed children
        return false;
    }

    @Override
    protected void collectClassedChildren(List<Item> classedChildren)
    {
        // Products are not supposed to be considered as classed children
    }

    /**
     * Snapshot entry that also records the initial default flag, which flushArticles compares
     * against the class ID source's flag.
     */
    private class ProductFullClass extends ProductNamedClass
    {
        private final boolean myIsDefault;

        public ProductFullClass(ClassID classID, String className, BigDecimal price, String code, boolean isDefault, BigDecimal pointsEarned,
                BigDecimal pointsRequired)
        {
            super(classID, className, price, code, pointsEarned, pointsRequired);
            myIsDefault = isDefault;
        }

        public boolean isDefault()
        {
            return myIsDefault;
        }
    }
}
