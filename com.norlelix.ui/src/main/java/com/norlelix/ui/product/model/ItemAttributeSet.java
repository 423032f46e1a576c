/*
 * Keeps the attribute declarations an Item owns, together with the choice, set and class
 * declarations it inherits through its parent chain, and tracks per-class articles (code and price
 * delta) for its own choice and set attributes. Construction copies the source declarations,
 * snapshots each item's price-delta and code lists, and, when classes apply, spreads those lists
 * over class IDs in class order. Editors then read and replace declarations and article maps
 * through copy and container methods. Before saving, flushArticles writes each class's article
 * back into the declaration types as parallel lists, and prepareSave compares the result with the
 * snapshot; class IDs are shared down the parent chain.
 */
package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.AbstractAttributeDeclarationType;
import com.norlelix.model.datatypes.AttributeType;
import com.norlelix.model.datatypes.ClassAttributeDeclarationType;
import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.model.datatypes.EnumAttributeDeclarationType;
import com.norlelix.model.datatypes.EnumItem;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;
import com.norlelix.model.datatypes.SetAttributeDeclarationType;
import com.norlelix.model.datatypes.SetItem;
import com.norlelix.model.datatypes.ValueItem;
import com.norlelix.resourcefw.creation.IProductCreation;
import com.norlelix.resourcefw.util.AttributeUtil;
import com.norlelix.ui.Activator;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.util.ListUtil;
import com.norlelix.ui.util.MoneyUtil;
import com.norlelix.util.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply only the classed-child queries; all declaration, class ID and article state is
 * held here.
 */
public abstract class ItemAttributeSet {
	/**
	 * Code written for a class whose article has no code, and the single code each item keeps
	 * after its per-class articles are cleaned.
	 */
	public static final String DEFAULT_CODE = "";
	/**
	 * Zero as formatted by MoneyUtil, computed once when the class loads; it is written for a
	 * class with no price delta and is the single price delta of cleaned items.
	 */
	public static final String DEFAULT_PRICE = MoneyUtil.getInstance().
			formatMoneyValueDefault(BigDecimal.ZERO);
	
	/**
	 * Reserved names of the three set attributes, one per SetProcessor; NamedDeclarationProcessor
	 * finds and replaces each declaration by its name.
	 */
	private static final String OPTIONS_ATTRIBUTE_NAME = "__options";
	/**
	 * Name given to a newly created class declaration; lookup of the class declaration goes by
	 * type, not by this name.
	 */
	protected static final String CLASSES_ATTRIBUTE_NAME = "__classes";
	private static final String TOPPINGS_ATTRIBUTE_NAME = "__ingredients_added";
	private static final String INGREDIENTS_ATTRIBUTE_NAME = "__ingredients_removed";
	
	/**
	 * Only these types get typed subsets, and setOwnTypedAttributeDeclarations rebuilds own
	 * declarations from these three subsets alone, in this order, so a declaration of any other
	 * type is left out of the rebuilt set.
	 */
	private static final AttributeType[] SUPPORTED_ATTRIBUTE_TYPES = {
		AttributeType.CHOICE, AttributeType.SET, AttributeType.CLASS};
	
	/**
	 * Item whose parent chain supplies inherited declarations and shared class IDs.
	 */
	private final Item myOwner;
	/**
	 * Set built by initialize; prepareSave treats myDeclarations no longer being this very object
	 * as a change that needs saving.
	 */
	private ProductAttributeDeclarationSet myInitialDeclarations;
	/**
	 * Current own declarations; it starts as the same object as myInitialDeclarations, and the
	 * setters put another set in its place rather than editing it.
	 */
	private ProductAttributeDeclarationSet myDeclarations;
	/**
	 * Per own choice declaration, the price-delta and code lists each item had at construction;
	 * checkNeed4Save compares the written form against this snapshot.
	 */
	private Map<ProductAttributeDeclaration, Map<String, DeclarationArticleData>> 
			myInitialEnumAttribute2EnumItemName2ArticleData;
	/**
	 * Per own choice declaration, item value name to class ID to article;
	 * getItemName2ClassID2Article adds an empty entry for a declaration on first lookup.
	 */
	private Map<ProductAttributeDeclaration, Map<String, Map<ClassID, Article>>> 
			myEnumAttribute2EnumItemName2ClassID2Article;
	/**
	 * Per own choice declaration, each item's price delta for the default class, used as the price
	 * for classes that have none.
	 */
	private Map<ProductAttributeDeclaration, Map<String, BigDecimal>> 
			myEnumAttribute2EnumItemName2DefaultPriceDelta;
	/**
	 * Set true by initialize when an empty set or class declaration is dropped, and overwritten
	 * with prepareSave's answer the first time isNeedSave runs.
	 */
	private boolean myNeedSave;
	/**
	 * Set once isNeedSave has computed myNeedSave; no code here clears it, so later edits do not
	 * change isNeedSave's answer.
	 */
	private boolean mySavePrepared;
	private EnumArticlesProcessor myEnumArticlesProcessor;
	private ClassIDProcessorImpl myClassIDProcessorImpl; 
	/**
	 * Copy of the class declaration found at construction, kept even when it is left out of own
	 * declarations because the parent has classes; prepareSave compares the current own class
	 * declaration with it by identity.
	 */
	private ProductAttributeDeclaration myInitialClassAttributeDeclaration;

	/**
	 * Static map shared by every instance: each declaration set's typed subsets are built on its
	 * first lookup and never rebuilt or removed, so repeated lookups return the same subset
	 * objects and items added to a set afterwards do not appear in them.
	 */
	private static final Map<ProductAttributeDeclarationSet, // all
		Map<AttributeType, ProductAttributeDeclarationSet>> // type2TypedAttributes
			ourAll2Type2TypedAttributesCache = new HashMap
				<ProductAttributeDeclarationSet, 
				Map<AttributeType, ProductAttributeDeclarationSet>>();
	
	/**
	 * Builds from the owner's source declarations, or from an empty set when the item has no
	 * source; no save is needed unless initialize drops a declaration.
	 */
	public ItemAttributeSet(Item owner) {
		this(owner, false,
			owner.getSource() == null ? new ProductAttributeDeclarationSet() :
				owner.getSource().getOwnAttributeDeclarations()); 
	}
	
	/**
	 * All constructors end here; every field initializer, including the set processors and the
	 * classes processor, has already run when initialize is called, and initializeArticles relies
	 * on them.
	 */
	private ItemAttributeSet(Item owner, boolean needSave, ProductAttributeDeclarationSet declarationsSource) {
		myOwner = owner;
		mySavePrepared = false;
		myNeedSave = needSave;
		initialize(declarationsSource); 
	}

	/**
	 * Copies another instance through createSaveData, which yields declarations with class
	 * articles written into their types; the new instance always starts as needing save.
	 */
	protected ItemAttributeSet(Item owner, ItemAttributeSet source) {
		this(owner, true, source.createSaveData().getDeclarations());
	}

	/**
	 * Restores from save data, taking its need-save flag as the starting flag.
	 */
	protected ItemAttributeSet(Item owner, ItemAttributeSetSaveData saveData) {
		this(owner, saveData.isNeedSave(), saveData.getDeclarations());
	}

	protected void initialize(ProductAttributeDeclarationSet sourceDeclarations) {
		// Own and initial sets start as one object, so a later replacement of myDeclarations is
		// detectable by identity alone.
		myInitialDeclarations = new ProductAttributeDeclarationSet();
		myDeclarations = myInitialDeclarations;
		myInitialClassAttributeDeclaration = null;
		outer:
		for (ProductAttributeDeclaration declaration: sourceDeclarations.getItems()) {
			// A set or class declaration with no values is dropped and marks the item as needing
			// save, so the saved declarations no longer contain it; since && binds tighter than
			// ||, each type test pairs with its own cast.
			if (declaration.getAttributeType() == AttributeType.SET &&
					((SetAttributeDeclarationType) 
							declaration.getType()).getValueNames().isEmpty() ||
					declaration.getAttributeType() == AttributeType.CLASS &&
					((ClassAttributeDeclarationType) 
							declaration.getType()).getValueNames().isEmpty()) {
				myNeedSave = true;
				continue outer;
			}
			// Each kept declaration is held as a new declaration object with the source's name and
			// type.
			ProductAttributeDeclaration declarationCopy = copyDeclaration(declaration);
			// A class declaration under a classed parent is recorded but not kept as own, so the
			// inherited classes apply; own then differs from the recorded initial declaration, and
			// prepareSave reports that a save is needed.
			if (declaration.getAttributeType() == AttributeType.CLASS) {
				myInitialClassAttributeDeclaration = declarationCopy;
				if (hasClassedParent()) {
					continue outer;
				}
			}
			myDeclarations.addItem(declarationCopy);
		}
		// Articles are set up only after the own set is complete, because every pass walks own
		// choice and set declarations.
		initializeArticles();
	}
	
	protected final ProductAttributeDeclaration getInitialClassAttributeDeclaration() {
		return myInitialClassAttributeDeclaration;
	}
	
	private void initializeArticles() {
		// Order matters: the snapshot is taken from the loaded price and code lists, class
		// articles are spread from those same lists, and only then are the lists reset to single
		// defaults.
		myEnumArticlesProcessor = new EnumArticlesProcessor();
		myInitialEnumAttribute2EnumItemName2ArticleData = new HashMap
				<ProductAttributeDeclaration, Map<String, DeclarationArticleData>>();
		// ClassedDeclarationsIterator does its work in its constructor, so creating this anonymous
		// instance runs the pass at once and the object itself is discarded.
		new ClassedDeclarationsIterator() {
			protected void processDeclaration(
					ClassedDeclarationArticlesProcessor processor,
					ProductAttributeDeclaration declaration) {
				processor.saveInitialArticles(declaration);
			}
		};
		myEnumAttribute2EnumItemName2ClassID2Article = new HashMap
				<ProductAttributeDeclaration, Map<String, Map<ClassID, Article>>>(); 
		myEnumAttribute2EnumItemName2DefaultPriceDelta = new HashMap
			<ProductAttributeDeclaration, Map<String, BigDecimal>>();
		// Example: with classes [c1, c2] and an item holding price deltas [p1, p2], c1 gets p1 and
		// c2 gets p2 in the article map.
		if (hasClasses()) { // has own class declaration or inherits
			// A container built without an argument lists the full, possibly inherited, class
			// declaration's values, so articles follow that value order.
			final ClassIDContainer initialClassIDContainer = new ClassIDContainerImpl();
			new ClassedDeclarationsIterator() {
				protected void processDeclaration(
						ClassedDeclarationArticlesProcessor processor,
						ProductAttributeDeclaration declaration) {
					processor.initializeClassArticles(declaration, 
							initialClassIDContainer);
				}
			};
		}
		// Only an item that had its own class declaration gets its item lists reset to one default
		// entry; the per-class values then live only in the article maps until flushArticles
		// writes them back.
		if (myInitialClassAttributeDeclaration != null) {
			new ClassedDeclarationsIterator() {
				protected void processDeclaration(
						ClassedDeclarationArticlesProcessor processor,
						ProductAttributeDeclaration declaration) {
					processor.cleanInitialArticles(declaration);
				}
			};
		}
	}
	
	/**
	 * Creates a list of Article price deltas, consisting of a single default price delta
	 * @return a list of Article price deltas, consisting of a single default price delta
	 */
	public static List<String> createDefaultPriceDeltas() {
		// A new list on each call, so items built from it do not share one list object.
		List<String> result = new ArrayList<String>();
		result.add(DEFAULT_PRICE);
		return result;
	}

	/**
	 * Creates a list of Article codes, consisting of a single default code
	 * @return a list of Article codes, consisting of a single default code
	 */
	public static List<String> createDefaultCodes() {
		List<String> result = new ArrayList<String>();
		result.add(DEFAULT_CODE);
		return result; 
	}
	
	/**
	 * Defines if Item's Price depends on selected Class
	 * @return true if Item's Price depends on selected Class
	 */
	public boolean hasClasses() {
		// The declaration asked for here is the own or inherited one, so an item under a classed
		// parent returns true without its own declaration.
		if (getClassIDSource().getAttributeDeclaration()
				!= null) { // has own class declaration or inherits
			return true;
		}
		return false;
	}
	
	/**
	 * Creates a ClassIDContainer instance if class-dependent Item's Price is supported,
	 * null otherwise
	 * @return a ClassIDContainer instance if class-dependent Item's Price is supported,
	 * null otherwise
	 */
	public ClassIDContainer createClassIDContainer() {
		return hasClasses() ? new ClassIDContainerImpl() : null;
	}
	
	/**
	 * Subset of own declarations of choice type, served from the static typed cache.
	 */
	private ProductAttributeDeclarationSet getOwnEnumAttributeDeclarations() {
		return getTypedAttributeDeclarations(AttributeType.CHOICE, myDeclarations);
	}

	public ProductAttributeDeclarationSet getOwnAttributeDeclarations() {
		return myDeclarations;
	}
	
	/**
	 * Inherited declarations come recursively from the parent's combined set; at the root the
	 * inherited part is null.
	 */
	protected final ProductAttributeDeclarationSet getAllAttributeDeclarations() {
		return AttributeInheritanceSupport.getInstance().combineAttributeDeclarationSets(
				getInheritedAttributeDeclarations(), 
				myDeclarations);
	}

	public ProductAttributeDeclarationSet getEnumAttributeDeclarations() {
		// The typed subset is cached against the combined set returned for this call.
		return getTypedAttributeDeclarations(AttributeType.CHOICE, getAllAttributeDeclarations());
	}
	
	public SetAttributeProcessor getOptionsProcessor() {
		return myOptionsProcessor;
	}
	
	public SetAttributeProcessor getToppingsProcessor() {
		return myToppingsProcessor;
	}
	
	public SetAttributeProcessor getIngredientsProcessor() {
		return myIngredientsProcessor;
	}
	
	/**
	 * Own class declaration only, or null when the item relies on an inherited one.
	 */
	protected final ProductAttributeDeclaration<ClassItem> getOwnClassesAttributeDeclaration() {
		return myClassesProcessor.getOwnAttributeDeclaration();
	}

	public ClassEditionDescriptor getClassEditionDescriptor() {
		// Both flags are captured when the descriptor is created; getClassedParent and
		// getClassedChildren are computed from the tree as it is at each call.
		final boolean hasClassedParentValue = hasClassedParent();
		// Class editing is allowed only when neither an ancestor's classes apply nor a descendant
		// declares its own.
		final boolean isAllowedValue = !hasClassedParentValue && !hasClassedChild();
		return new ClassEditionDescriptor() {
			public boolean isAllowed() {
				return isAllowedValue;
			}
			public boolean hasClassedParent() {
				return hasClassedParentValue;
			}
			public Category getClassedParent() {
				// Walks ancestors from the direct parent upward and returns the nearest one, or
				// null once the root is passed.
				for (Category category = getOwner().getParent(); category != null; 
						category = category.getParent()) {
					// Only an ancestor with its own class declaration counts.
					if (category.getAttributeSet().
							getClassesProcessor().getOwnAttributeDeclaration() != null) {
						return category;
					}
				}
				return null;
			}
			public Iterable<Item> getClassedChildren() {
				ArrayList<Item> result = new ArrayList<Item>();
				collectClassedChildren(result);
				return result;
			}
		};
	}
	
	private boolean hasClassedParent() {
		// Asks the direct parent's hasClasses, which looks at the parent's own and inherited class
		// declaration.
		if (getOwner().getParent() != null && getOwner().getParent().
				getAttributeSet().hasClasses()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks for Item descendants with their own Classes attribute declaration
	 * @return true if contains any Item descendants with their own Classes attribute declaration,
	 * false otherwise 
	 */
	protected abstract boolean hasClassedChild();
	
	/**
	 * Method to override to collect own and descendant Items with their own Classes attribute declaration
	 * @param list Items with their own Classes attribute declaration
	 */
	protected abstract void collectClassedChildren(List<Item> list);
	
	private ProductAttributeDeclarationSet getTypedAttributeDeclarations(
			AttributeType type, ProductAttributeDeclarationSet allDeclarations) {
		// typed subsets are cached per declaration set
		if (allDeclarations == null) {
			// A null set, as for a root's inherited declarations, gives a null subset.
			return null;
		}
		Map<AttributeType, ProductAttributeDeclarationSet> all2Type2TypedAttributes = 
				ourAll2Type2TypedAttributesCache.get(allDeclarations);
		if (all2Type2TypedAttributes == null) {
			// Every supported type gets a subset even when empty, so a lookup for a supported type
			// never returns null; an unsupported type gets null.
			all2Type2TypedAttributes = new HashMap
						<AttributeType, ProductAttributeDeclarationSet>();
			for (AttributeType supportedType: SUPPORTED_ATTRIBUTE_TYPES) {
				all2Type2TypedAttributes.put(supportedType, new ProductAttributeDeclarationSet());
			}
			for (ProductAttributeDeclaration declaration: allDeclarations.getItems()) {
				ProductAttributeDeclarationSet typedDeclarations = 
						all2Type2TypedAttributes.get(declaration.getAttributeType());
				// Declarations of types outside SUPPORTED_ATTRIBUTE_TYPES find no subset and are
				// skipped.
				if (typedDeclarations != null) {
					typedDeclarations.addItem(declaration);
				}
			}
			ourAll2Type2TypedAttributesCache.put(allDeclarations, all2Type2TypedAttributes);
		}
		return all2Type2TypedAttributes.get(type);
	}

	private ProductAttributeDeclarationSet getInheritedAttributeDeclarations() {
		// Null at the root, which getAllAttributeDeclarations passes on as the inherited part.
		return myOwner.getParent() == null ? null :
			myOwner.getParent().getAttributeSet().getAllAttributeDeclarations();
	}
	
	public ProductAttributeDeclarationSet getInheritedEnumAttributeDeclarations() {
		return myOwner.getParent() == null ? null :
			myOwner.getParent().getAttributeSet().getEnumAttributeDeclarations();
	}
	
	/**
	 * Ensures each item name of every own choice and set declaration has an article map with an
	 * entry for each class ID, filling missing prices from the default class price.
	 */
	private void fillClassedDeclarationArticles() {
		new ClassedDeclarationsIterator() {
			protected void processDeclaration(
					ClassedDeclarationArticlesProcessor processor,
					ProductAttributeDeclaration declaration) {
				processor.fillClassArticles(declaration);
			}
		};
	}
	
	/**
	 * Gives an editor independent copies: declarations are new objects and each per-item class map
	 * is a new HashMap, though the Article objects in them are shared.
	 */
	public EnumAttributeDeclarationSetContainer getOwnEnumAttributeDeclarationsCopy() {
		ProductAttributeDeclarationSet enumAttributeDeclarationSetCopy = new ProductAttributeDeclarationSet(); 
		Map<ProductAttributeDeclaration, Map<String, Map<ClassID, Article>>> enumAttribute2EnumItemName2ClassID2ArticleCopy =
				new HashMap<ProductAttributeDeclaration, Map<String,Map<ClassID,Article>>>();
		// Filling first guarantees every item name has a map; the HashMap copy constructor in
		// doCopyClassArticles would throw on a null map.
		fillClassedDeclarationArticles();
		for (ProductAttributeDeclaration declaration: getOwnEnumAttributeDeclarations().getItems()) {
			ProductAttributeDeclaration declarationCopy = copyDeclaration(declaration);
			enumAttributeDeclarationSetCopy.addItem(declarationCopy);
			// Articles are read under the original declaration but stored under its copy, which
			// becomes the key once the container is installed by setOwnEnumAttributeDeclarations.
			enumAttribute2EnumItemName2ClassID2ArticleCopy.put(declarationCopy, 
					myEnumArticlesProcessor.copyClassArticles(declaration));
		}
		return new EnumAttributeDeclarationSetContainer(enumAttributeDeclarationSetCopy, 
				enumAttribute2EnumItemName2ClassID2ArticleCopy,
				copyClassName2ID());
	}
	
	/**
	 * If class-dependent Item's Price is supported, returns parsing result for Class names,
	 * returns null otherwise
	 * @return if class-dependent Item's Price is supported, returns parsing result for Class names,
	 * returns null otherwise
	 */
	private LinkedHashMap<String, ClassID> copyClassName2ID() {
		// A fresh container each call, so the map lists class names in the class declaration's
		// value order, leaving out names that cannot be parsed.
		return hasClasses() ? createClassIDContainer().getClassName2ID() : null; 
	}

	public Map<ProductAttributeDeclaration, Map<String, Map<ClassID, Article>>> 
			getEnumAttribute2EnumItemName2ClassID2Article() {
		return myEnumAttribute2EnumItemName2ClassID2Article;
	}
	
	/**
	 * Replaces the whole choice article map and rebuilds default prices from each item's
	 * default-class article; without classes the default-price map stays empty and filling falls
	 * back to each item's first price delta.
	 */
	public void setEnumAttribute2EnumItemName2ClassID2Article(
			Map<ProductAttributeDeclaration, Map<String, Map<ClassID, Article>>> enumAttribute2EnumItemName2ClassID2Article
			) {
		myEnumAttribute2EnumItemName2ClassID2Article = enumAttribute2EnumItemName2ClassID2Article;
		myEnumAttribute2EnumItemName2DefaultPriceDelta = 
				new HashMap<ProductAttributeDeclaration, Map<String,BigDecimal>>();
		if (hasClasses()) { // has own class declaration or inherits
			ClassIDContainer classIDContainer = createClassIDContainer();
			for (ProductAttributeDeclaration declaration: myEnumAttribute2EnumItemName2ClassID2Article.keySet()) {
				myEnumArticlesProcessor.resetDefaultClassPrices(declaration, classIDContainer);
			}
			return;
		}
	}
	
	private ProductAttributeDeclaration copyDeclaration(ProductAttributeDeclaration source) {
		// A new declaration object carrying the source's name and type.
		return AttributeUtil.createProductAttributeDeclaration(source.getName(), source.getType());
	}
	
	public void setOwnAttributeDeclarations(ProductAttributeDeclarationSet declarations) {
		// Replaces the own set outright; unless it is myInitialDeclarations itself, prepareSave
		// will report a save.
		myDeclarations = declarations;
	}
	
	public void setOwnEnumAttributeDeclarations(EnumAttributeDeclarationSetContainer declarationsContainer) {
		// Declarations go in first, then the article maps keyed by those same declaration objects.
		setOwnTypedAttributeDeclarations(
				AttributeType.CHOICE, declarationsContainer.getEnumAttributeDeclarations());
		setEnumAttribute2EnumItemName2ClassID2Article(declarationsContainer.getAttribute2ItemName2ClassID2Article());
	}
	
	private void setOwnTypedAttributeDeclarations(AttributeType type, ProductAttributeDeclarationSet declarations) {
		// Passing back the subset the cache hands out for the current set is a no-op, detected by
		// identity because the cache returns the same subset object each time.
		if (declarations == getTypedAttributeDeclarations(type, myDeclarations)) {
			return;
		}
		// Builds a new set, choice then set then class declarations, instead of editing
		// myDeclarations, which also makes it differ from the initial set.
		ProductAttributeDeclarationSet newDeclarations = new ProductAttributeDeclarationSet();
		for (AttributeType supportedType: SUPPORTED_ATTRIBUTE_TYPES) {
			ProductAttributeDeclarationSet typedDeclarations = supportedType == 
					type ? declarations : getTypedAttributeDeclarations(supportedType, myDeclarations);
			for (ProductAttributeDeclaration declaration: typedDeclarations.getItems()) {
				newDeclarations.addItem(declaration);
			}
		}
		myDeclarations = newDeclarations;
	}
	
	public boolean isAttributeDeclarationInherited(ProductAttributeDeclaration declaration) {
		// Decided by membership in own declarations alone, so a declaration held nowhere also
		// counts as inherited.
		return !myDeclarations.getItems().contains(declaration);
	}
	
	public void save(IProductCreation creation) {
		// isNeedSave may run prepareSave first, which writes class articles into the declaration
		// types before they are handed over.
		if (!isNeedSave()) {
			return;
		}
		ProductAttributeDeclarationSet creationDeclarations = creation.getAttributeDeclarations();
		// Removes through an array snapshot so the loop does not iterate the collection it removes
		// from.
		for (ProductAttributeDeclaration declaration: 
			creationDeclarations.getItems().toArray(new ProductAttributeDeclaration[0])) {
				// The creation ends up holding exactly the own declarations, as the same
				// declaration objects.
				creationDeclarations.removeItem(declaration);
		}
		for (ProductAttributeDeclaration declaration: myDeclarations.getItems()) {
			creationDeclarations.addItem(declaration);
		}
	}
	
	public boolean isNeedSave() {
		// The first call runs prepareSave, flushArticles included, and fixes the answer for later
		// calls.
		if (!mySavePrepared) {
			myNeedSave = prepareSave();
			mySavePrepared = true;
		}
		return myNeedSave;
	}
	
	public ItemAttributeSetSaveData createSaveData() {
		// temporary modify the instance fields
		// while saving new instance of ProductAttributeDeclarationSet
		// which is supposed to be modified later on
		// while original ProductAttributeDeclarationSet serves as creation parameters anchor
		ProductAttributeDeclarationSet storedDeclarations = myDeclarations;
		ProductAttributeDeclarationSet storedInitialDeclarations = myInitialDeclarations;
		ProductAttributeDeclaration storedInitialClassAttributeDeclaration = myInitialClassAttributeDeclaration;
		myDeclarations = new ProductAttributeDeclarationSet();
		// When own and initial sets were one object, the copy stands in for both so prepareSave's
		// identity test still sees no replacement.
		if (storedDeclarations == storedInitialDeclarations) {
			myInitialDeclarations = myDeclarations;
		}
		for (ProductAttributeDeclaration declaration: 
				storedDeclarations.getItems()) {
			ProductAttributeDeclaration declarationCopy = copyDeclaration(declaration);
			// The copy of the initial class declaration likewise takes its place, so the class
			// identity test in prepareSave still matches.
			if (declaration == storedInitialClassAttributeDeclaration) {
				myInitialClassAttributeDeclaration = declarationCopy;
			}
			myDeclarations.addItem(declarationCopy);
		}
		// Runs against the copied declarations, so flushArticles calls setType on the copies
		// rather than on the declarations held before the swap.
		boolean needSave = prepareSave();
		ItemAttributeSetSaveData result = 
				new ItemAttributeSetSaveData(myDeclarations, needSave);
		// restore the instance fields
		myDeclarations = storedDeclarations;
		myInitialDeclarations = storedInitialDeclarations;
		myInitialClassAttributeDeclaration = storedInitialClassAttributeDeclaration;
		return result;
	}
	
	private boolean prepareSave() {
		// A mutable holder lets the anonymous iterator below raise the flag.
		final PerformCheck saveCheck = new PerformCheck();
		// A replaced own set counts as a change by identity alone, even if it holds equal
		// declarations.
		saveCheck.doIt = myNeedSave || myDeclarations != myInitialDeclarations;
		// Runs on every path, so the types that save hands to the creation carry the per-class
		// articles as lists.
		flushArticles();
		// Adding, removing or replacing the own class declaration changes identity and forces a
		// save.
		if (getClassesProcessor().getOwnAttributeDeclaration() != 
				myInitialClassAttributeDeclaration) {
			saveCheck.doIt = true;
		} 
		if (!saveCheck.doIt) {
			// The per-item comparison runs only when nothing else required a save, and it sees the
			// types just rewritten by flushArticles.
			new ClassedDeclarationsIterator() {
				protected void processDeclaration(
						ClassedDeclarationArticlesProcessor processor,
						ProductAttributeDeclaration declaration) {
					processor.checkNeed4Save(declaration, saveCheck);
				}
			};
		}
		return saveCheck.doIt;
	}
	
	protected void flushArticles() {
		// Without classes nothing is written and item price and code lists stay as loaded.
		if (hasClasses()) {
			final ClassIDContainer classIDContainer = createClassIDContainer();
			// Filling first gives every class an article, so each position of the written lists
			// gets that class's value or the filled default price.
			fillClassedDeclarationArticles();
			new ClassedDeclarationsIterator() {
				protected void processDeclaration(
						ClassedDeclarationArticlesProcessor processor,
						ProductAttributeDeclaration declaration) {
					processor.saveFinalArticles(declaration, classIDContainer);
				}
			};
		}
	}
	
	protected final Item getOwner() {
		return myOwner;
	}
	
	/**
	 * Serves the class declaration and class IDs; IDs are new ClassID objects keyed by parsed
	 * class item, and classed descendants reuse their ancestor's map.
	 */
	private class ClassIDProcessorImpl implements ClassIDSource, ClassIDProcessor {
		
		private Map<ClassItem, ClassID> myClassItem2ID;

		public ProductAttributeDeclaration<ClassItem> getAttributeDeclaration() {
			// The own or inherited class declaration, through the classes processor.
			return getClassesProcessor().getAllAttributeDeclaration(); 
		}

		public Map<ClassItem, ClassID> getAllClassName2ID() {
			// Delegates upward while the parent has classes, so an item and its classed
			// descendants resolve class items to the same ClassID objects.
			return hasClassedParent() ? 
					getOwner().getParent().getAttributeSet().getClassIDSource().getAllClassName2ID() : 
							getOwnClassName2ID();
		}
		
		public Map<ClassItem, ClassID> getOwnClassName2ID() {
			// Built on first call from the own class declaration's values and then kept; later
			// changes to the own declaration reach it only through setOwnClassName2ID.
			if (myClassItem2ID == null) {
				myClassItem2ID = new HashMap<ClassItem, ClassID>();
				final ProductAttributeDeclaration<ClassItem> ownDeclaration = 
						getOwnClassesAttributeDeclaration();
				if (ownDeclaration != null) {
					ClassAttributeDeclarationType type = (ClassAttributeDeclarationType)
							ownDeclaration.getType();
					for (String internalName: type.getValueNames()) {
						// Each class value gets a fresh ClassID; two names parsing to equal class
						// items leave only the later ID.
						myClassItem2ID.put(type.parse(internalName), new ClassID());
					}
				}
			}
			return myClassItem2ID;
		}

		private void setOwnClassesAttributeDeclaration(ProductAttributeDeclaration<ClassItem> declaration) {
			getClassesProcessor().setOwnAttributeDeclaration(declaration);
		}
		
		public void setOwnClassName2ID(Map<ClassItem, ClassID> classItem2ID) {
			myClassItem2ID = classItem2ID;
		}
		
		public ClassAttributeDeclarationContainer createClassDeclarationContainer() {
			// Pairs a copy of the own class declaration, or a new empty one, with this processor's
			// ID map object.
			return new ClassAttributeDeclarationContainer(getClassesProcessor().getOwnAttributeDeclarationCopy(), 
					getOwnClassName2ID());
		}
		
		public void setClassDeclarationContainer(ClassAttributeDeclarationContainer
				declarationContainer) {
			// Declaration first, then the ID map, so the IDs supplied with the container take the
			// place of any built from the previous declaration.
			setOwnClassesAttributeDeclaration(declarationContainer.getProductAttributeDeclaration());
			setOwnClassName2ID(declarationContainer.getClassItem2ID());
		}
		
	}
	
	private ClassIDProcessorImpl getClassIDProcessorImpl() {
		// Created on first use and then reused, so the cached class ID map persists for this
		// instance.
		if (myClassIDProcessorImpl == null) {
			myClassIDProcessorImpl = new ClassIDProcessorImpl();
		}
		return myClassIDProcessorImpl;
	}

	public ClassIDProcessor getClassIDProcessor() {
		return getClassIDProcessorImpl();
	}
	
	protected final ClassIDSource getClassIDSource() {
		return getClassIDProcessorImpl();
	}
	
	// must be initialized before the SetProcessor fields, which register themselves here
	private final ArrayList<SetProcessor> mySetProcessors = 
			new ArrayList<ItemAttributeSet.SetProcessor>();
	
	/**
	 * Registration order here sets the order in which ClassedDeclarationsIterator visits set
	 * declarations: options, then toppings, then ingredients.
	 */
	private final SetProcessor myOptionsProcessor = new SetProcessor(OPTIONS_ATTRIBUTE_NAME);
	private final SetProcessor myToppingsProcessor = new SetProcessor(TOPPINGS_ATTRIBUTE_NAME);
	/**
	 * The ingredients processor skips class article work when the SetIngredientsValues preference
	 * is off; the preference is read on each call.
	 */
	private final SetProcessor myIngredientsProcessor = new SetProcessor(INGREDIENTS_ATTRIBUTE_NAME) {
		@Override
		protected boolean isSuppressClasses() {
			return !Activator.getInstance().getPreferenceStore().
					getBoolean("SetIngredientsValues");
		}
	};
	
	/**
	 * Manages one named set attribute; its article maps are plain fields, so the declaration
	 * passed to its article callbacks is not used to choose storage.
	 */
	private class SetProcessor implements SetAttributeProcessor {
		
		private final SetDeclarationProcessor myDeclarationProcessor;
		private final Map<String, DeclarationArticleData> myInitialItemName2ArticleData;
		private Map<String, Map<ClassID, Article>> myItemName2ClassID2Article; 
		private Map<String, BigDecimal> myItemName2DefaultPriceDelta;
		private final SetArticlesProcessor myArticlesProcessor;
		
		public SetProcessor(String attributeName) {
			myDeclarationProcessor  = new SetDeclarationProcessor(attributeName);
			myInitialItemName2ArticleData = new HashMap
					<String, DeclarationArticleData>();
			myItemName2ClassID2Article = new HashMap<String, Map<ClassID,Article>>();
			myItemName2DefaultPriceDelta = new HashMap<String, BigDecimal>();
			// Suppression covers initializing, cleaning and writing class articles, so a
			// suppressed declaration keeps its loaded price and code lists, while filling, copying
			// and comparison still run.
			myArticlesProcessor = new SetArticlesProcessor() {
				public void initializeClassArticles(
						ProductAttributeDeclaration declaration,
						ClassIDContainer classIDContainer) {
					if (isSuppressClasses()) {
						return;
					}
					super.initializeClassArticles(declaration, classIDContainer);
				}
				public void cleanInitialArticles(ProductAttributeDeclaration declaration) {
					if (isSuppressClasses()) {
						return;
					}
					super.cleanInitialArticles(declaration);
				}
				public void saveFinalArticles(ProductAttributeDeclaration declaration,
						ClassIDContainer classIDContainer) {
					if (isSuppressClasses()) {
						return;
					}
					super.saveFinalArticles(declaration, classIDContainer);
				}
			};
			mySetProcessors.add(this);
		}
		
		/**
		 * No suppression unless an instance overrides this.
		 */
		protected boolean isSuppressClasses() {
			return false;
		}

		/**
		 * Returns the attribute declaration, including inherited ones.
		 * @return the attribute declaration
		 */
		public ProductAttributeDeclaration<SetItem> getAllAttributeDeclaration() {
			return myDeclarationProcessor.getAllAttributeDeclaration();
		}

		public Map<String, Map<ClassID, Article>> getItemName2ClassID2Article() {
			return myItemName2ClassID2Article;
		}
		
		public void setItemName2ClassID2Article(
				Map<String, Map<ClassID, Article>> itemName2ClassID2Article) {
			// Replaces the map and, when classes apply, rebuilds default prices from it; null
			// stands in for the declaration because this processor's storage does not depend on
			// it.
			myItemName2ClassID2Article = itemName2ClassID2Article;
			if (hasClasses()) { // has own class declaration or inherits
				ClassIDContainer classIDContainer = createClassIDContainer();
				myArticlesProcessor.resetDefaultClassPrices(null, classIDContainer);
			}
		}

		/**
		 * @return copy of own declaration
		 */
		public ClassedAttributeDeclarationContainer<SetItem> getOwnAttributeDeclarationCopy() {
			ProductAttributeDeclaration<SetItem> declarationCopy = 
					myDeclarationProcessor.getOwnAttributeDeclarationCopy();
			// Filling before copying ensures the copy finds a map for every item name.
			fillClassedDeclarationArticles();
			final ProductAttributeDeclaration optionDeclaration = 
					myDeclarationProcessor.getOwnAttributeDeclaration();
			Map<String, Map<ClassID, Article>> itemName2ClassID2ArticleCopy;
			// Without an own declaration the articles copy is an empty map.
			if (optionDeclaration == null) {
				itemName2ClassID2ArticleCopy = new HashMap<String, Map<ClassID,Article>>();
			} else {
				itemName2ClassID2ArticleCopy = myArticlesProcessor.
					copyClassArticles(optionDeclaration);
			}
			return new ClassedAttributeDeclarationContainer<SetItem>(declarationCopy, 
					itemName2ClassID2ArticleCopy,
					copyClassName2ID());

		}
		
		public void setOwnAttributeDeclaration(
				ClassedAttributeDeclarationContainer<SetItem> declarationContainer) {
			// A declaration with no values removes the attribute, as TypedDeclarationProcessor
			// adds only declarations that have values.
			myDeclarationProcessor.setOwnAttributeDeclaration(
					declarationContainer.getProductAttributeDeclaration());
			setItemName2ClassID2Article(declarationContainer.getItemName2ClassID2Article());
		}
		
		public ProductAttributeDeclaration<SetItem> getOwnAttributeDeclaration() {
		    return myDeclarationProcessor.getOwnAttributeDeclaration();
		}

		public SetArticlesProcessor getArticlesProcessor() {
			return myArticlesProcessor;
		}
		
		private class SetArticlesProcessor extends ClassedDeclarationArticlesProcessor<SetItem, SetAttributeDeclarationType> {

			protected SetAttributeDeclarationType getType(
					ProductAttributeDeclaration declaration) {
				return (SetAttributeDeclarationType) declaration.getType();
			}

			protected Iterable<String> getValueNames(SetAttributeDeclarationType type) {
				return type.getValueNames();
			}

			protected List<String> getPriceDeltas(SetItem item) {
				return item.getPriceDelta();
			}

			protected List<String> getCodes(SetItem item) {
				return item.getCodes();
			}

			protected SetAttributeDeclarationType createType() {
				return new SetAttributeDeclarationType(); 
			}

			protected void copyItemWithNewArticles(SetAttributeDeclarationType type,
					SetItem source, List<String> priceDeltas, List<String> codes) {
				// Rebuilds the item with the given lists, keeping its value and default-item flag.
				type.put(new SetItem(source.getValue(), 
						priceDeltas, codes, source.isDefaultItem()));
			}
			
			protected Map<String, Map<ClassID, Article>> 
					createItemName2ClassID2Article(
							ProductAttributeDeclaration declaration) {
				// Returns the existing map rather than a new one, so initializing puts each item's
				// entry into it and overwrites entries of the same name.
				return myItemName2ClassID2Article;
			}

			protected Map<String, BigDecimal> createItemName2DefaultPriceDelta(
					ProductAttributeDeclaration declaration) {
				return myItemName2DefaultPriceDelta;
			}

			protected Map<String, Map<ClassID, Article>> getItemName2ClassID2Article(
					ProductAttributeDeclaration declaration) {
				return myItemName2ClassID2Article;
			}
			protected Map<String, BigDecimal> getItemName2DefaultPriceDelta(
					ProductAttributeDeclaration declaration) {
				return myItemName2DefaultPriceDelta;
			}
			protected void setItemName2DefaultPriceDelta(ProductAttributeDeclaration declaration, 
					Map<String, BigDecimal> itemName2DefaultPriceDelta) {
				// The whole default-price map is replaced, which is how resetDefaultClassPrices
				// installs its result.
				myItemName2DefaultPriceDelta = itemName2DefaultPriceDelta;
			}

			protected Map<String, DeclarationArticleData> createInitialItemName2ArticleData(
					ProductAttributeDeclaration declaration) {
				return myInitialItemName2ArticleData;
			}
			protected Map<String, DeclarationArticleData> getInitialItemName2ArticleData(
					ProductAttributeDeclaration declaration) {
				return myInitialItemName2ArticleData;
			}

		}
	}
	
	/**
	 * Finds and replaces one attribute's declaration within the own or combined declarations of
	 * its type; subclasses decide whether the type holds a single declaration or several named
	 * ones.
	 */
	protected abstract class TypedDeclarationProcessor<V extends ValueItem> {
		private final AttributeType myType;
		private final String myAttributeName;

		public TypedDeclarationProcessor(AttributeType type, String attributeName) {
			myType = type;
			myAttributeName = attributeName;
		}
		
		protected final AttributeType getType() {
			return myType;
		}
		
		protected final String getAttributeName() {
			return myAttributeName;
		}
		
		public void setOwnAttributeDeclaration(ProductAttributeDeclaration<V> declaration) {
			// Starts from own declarations of this type without this attribute's, then adds the
			// new one only if it has values, so a declaration with no values removes the
			// attribute.
			ProductAttributeDeclarationSet declarations = getClearedOwnAttributeDeclarations();
			if (getValueNames(declaration.getType()).size() > 0) { 
				declarations.addItem(declaration);
			}
			// Installing through setOwnTypedAttributeDeclarations rebuilds the whole own set.
			setOwnTypedAttributeDeclarations(getType(), declarations);
		}
		
		/**
		 * Returns the attribute declaration, including inherited ones.
		 * May be singleton for some types of attributes.
		 * @return all declaration for the attribute.
		 */
		public ProductAttributeDeclaration<V> getAllAttributeDeclaration() {
			// Looks within the typed subset of the combined own and inherited declarations.
			return getAttributeDeclaration(
					getTypedAttributeDeclarations(myType, 
							getAllAttributeDeclarations()));
		}
		
		public ProductAttributeDeclaration<V> getOwnAttributeDeclaration() {
			return getAttributeDeclaration(
					getTypedAttributeDeclarations(myType, 
							myDeclarations));
		}
		
		/**
		 * @return copy of own declaration or a new declaration, if none exist yet
		 */
		public ProductAttributeDeclaration<V> getOwnAttributeDeclarationCopy() {
			ProductAttributeDeclaration<V> ownDeclaration = getOwnAttributeDeclaration();
			// With no own declaration, a new one is built with this attribute's name and an empty
			// type.
			return ownDeclaration == null ? 
					AttributeUtil.createProductAttributeDeclaration(myAttributeName, createDeclarationType()) :
						copyDeclaration(ownDeclaration);
		}
		
		protected abstract Set<String> getValueNames(AbstractAttributeDeclarationType<V> declarationType); 
		
		protected abstract AbstractAttributeDeclarationType<V> createDeclarationType();
		
		protected abstract ProductAttributeDeclaration<V> getAttributeDeclaration(
				ProductAttributeDeclarationSet attributeDeclarations);
		
		protected abstract ProductAttributeDeclarationSet getClearedOwnAttributeDeclarations();
	}
	
	/**
	 * For types that allow one declaration, found by type regardless of its name.
	 */
	protected abstract class SingleTypedDeclarationProcessor<V extends ValueItem> 
			extends TypedDeclarationProcessor<V> {
		
		public SingleTypedDeclarationProcessor(AttributeType type, String attributeName) {
			super(type, attributeName);
		}

		@Override
		protected ProductAttributeDeclarationSet getClearedOwnAttributeDeclarations() {
			// Clearing drops every declaration of this type, so setting replaces whichever one was
			// there.
			return new ProductAttributeDeclarationSet();
		}
		
		@Override
		protected ProductAttributeDeclaration<V> getAttributeDeclaration(
				ProductAttributeDeclarationSet attributeDeclarations) {
			// More than one is logged as an error and the first in iteration order is still
			// returned; an empty set gives null.
			if (attributeDeclarations.getItems().size() > 1) {
				LogUtil.error("Not more than 1 attribute declaration of " + getType().toString() +
						" type is expected, " + "while " + 
								attributeDeclarations.getItems().size() + " were found");
			}
			Iterator<ProductAttributeDeclaration<?>> itDeclarations = 
					attributeDeclarations.getItems().iterator();
			return itDeclarations.hasNext() ? 
					(ProductAttributeDeclaration<V>)itDeclarations.next() : null;
		}

	}
	
	protected abstract class NamedDeclarationProcessor<V extends ValueItem> 
			extends TypedDeclarationProcessor<V> {
		
		public NamedDeclarationProcessor(AttributeType type, String attributeName) {
			super(type, attributeName);
		}

		protected ProductAttributeDeclarationSet getClearedOwnAttributeDeclarations() {
			// Works on cloneValue's result and removes this attribute's entry by name, keeping
			// other declarations of the same type.
			ProductAttributeDeclarationSet result = (ProductAttributeDeclarationSet) 
					getTypedAttributeDeclarations(getType(), myDeclarations).cloneValue();
			result.removeItem(getAttributeName());
			return result;
		}
		
		@Override
		protected ProductAttributeDeclaration<V> getAttributeDeclaration(
				ProductAttributeDeclarationSet attributeDeclarations) {
			// Null when no declaration of this name exists in the given set.
			return (ProductAttributeDeclaration<V>) attributeDeclarations.getItem(getAttributeName());
		}
		
	}
	
	protected class SetDeclarationProcessor extends NamedDeclarationProcessor<SetItem> {
		public SetDeclarationProcessor(String attributeName) {
			// Declarations of set type, found by this processor's attribute name.
			super(AttributeType.SET, attributeName);
		}

		protected Set<String> getValueNames(AbstractAttributeDeclarationType<SetItem> declarationType) {
			return ((SetAttributeDeclarationType)declarationType).getValueNames();
		}
		
		protected AbstractAttributeDeclarationType<SetItem> createDeclarationType() {
			return new SetAttributeDeclarationType();
		}

	}
	
	/**
	 * Article callbacks for own choice declarations; all storage lives in the outer maps keyed by
	 * declaration.
	 */
	private class EnumArticlesProcessor extends ClassedDeclarationArticlesProcessor<EnumItem, EnumAttributeDeclarationType> {

		protected EnumAttributeDeclarationType getType(
				ProductAttributeDeclaration declaration) {
			return (EnumAttributeDeclarationType) declaration.getType();
		}

		protected Iterable<String> getValueNames(
				EnumAttributeDeclarationType type) {
			return type.getValueNames();
		}

		protected List<String> getPriceDeltas(EnumItem item) {
			return item.getPriceDelta();
		}

		protected List<String> getCodes(EnumItem item) {
			return item.getCodes();
		}

		protected EnumAttributeDeclarationType createType() {
			return new EnumAttributeDeclarationType();
		}

		protected void copyItemWithNewArticles(
				EnumAttributeDeclarationType type, EnumItem source,
				List<String> priceDeltas, List<String> codes) {
			type.put(new EnumItem(source.getValue(), 
						priceDeltas, codes));
		}
		
		protected Map<String, Map<ClassID, Article>> 
				createItemName2ClassID2Article(
						ProductAttributeDeclaration declaration) {
			Map<String, Map<ClassID, Article>> result;
			result = new HashMap<String, Map<ClassID, Article>>();
			// Registers a fresh map under the declaration, replacing any earlier one, and returns
			// it for filling.
			myEnumAttribute2EnumItemName2ClassID2Article.put(declaration, result);
			return result;
		}

		protected Map<String, BigDecimal> createItemName2DefaultPriceDelta(
				ProductAttributeDeclaration declaration) {
			Map<String, BigDecimal> result = 
					new HashMap<String, BigDecimal>();
			myEnumAttribute2EnumItemName2DefaultPriceDelta.put(declaration, result);
			return result;
		}
		
		protected Map<String, Map<ClassID, Article>> 
				getItemName2ClassID2Article(
						ProductAttributeDeclaration declaration) {
			Map<String, Map<ClassID, Article>> result = 
					myEnumAttribute2EnumItemName2ClassID2Article.
						get(declaration);
			// Creates and registers an empty map when none exists, so callers never receive null.
			if (result == null) {
				result = new HashMap<String, Map<ClassID, Article>>();
				myEnumAttribute2EnumItemName2ClassID2Article.put(declaration, result);
			}
			return result;
		}

		protected Map<String, BigDecimal> getItemName2DefaultPriceDelta(
				ProductAttributeDeclaration declaration) {
			// May return null; doFillClassArticles then falls back to the item's first price
			// delta.
			return myEnumAttribute2EnumItemName2DefaultPriceDelta.get(declaration);
		}

		protected void setItemName2DefaultPriceDelta(
				ProductAttributeDeclaration declaration,
				Map<String, BigDecimal> itemName2DefaultPriceDelta) {
			myEnumAttribute2EnumItemName2DefaultPriceDelta.put(declaration, 
					itemName2DefaultPriceDelta);
		}

		protected Map<String, DeclarationArticleData> createInitialItemName2ArticleData(
				ProductAttributeDeclaration declaration) {
			Map<String, DeclarationArticleData> result = new HashMap
					<String, DeclarationArticleData>();
			myInitialEnumAttribute2EnumItemName2ArticleData.put(declaration, result);
			return result;
		}
		protected Map<String, DeclarationArticleData> getInitialItemName2ArticleData(
				ProductAttributeDeclaration declaration) {
			// Null when the declaration had no snapshot, which makes checkNeed4Save require a
			// save.
			return myInitialEnumAttribute2EnumItemName2ArticleData.get(declaration);
		}
	}
	
	/**
	 * Orders class IDs by class declaration values; it is built only after hasClasses() is true,
	 * because the full class declaration's type is read unconditionally.
	 */
	private class ClassIDContainerImpl implements ClassIDContainer {
		private ArrayList<ClassID> myClassIDs;
		private ClassID myDefaultClassID;
		private LinkedHashMap<String, ClassID> myClassName2ID;
		public ClassIDContainerImpl() {
			this(null);
		}
		/**
		 * The optional declaration only chooses which value names are listed; parsing and ID
		 * lookup always use the full class declaration.
		 */
		public ClassIDContainerImpl(ProductAttributeDeclaration<ClassItem> iterationClassAttributeDeclaration) {
			ClassAttributeDeclarationType parseClassType = 
					(ClassAttributeDeclarationType) getClassIDSource().getAttributeDeclaration().getType();
			ClassAttributeDeclarationType iterationClassType = iterationClassAttributeDeclaration == null ? 
					parseClassType : (ClassAttributeDeclarationType) iterationClassAttributeDeclaration.getType(); 
			Map<ClassItem, ClassID> classItem2ID = getClassIDSource().getAllClassName2ID();
			// prepare classIDs list and myDefaultClassID first
			myClassIDs = new ArrayList<ClassID>();
			myDefaultClassID = null;
			// classNames and classIDs list must be in parallel 
			myClassName2ID = new LinkedHashMap<String, ClassID>();
			// Example: values [small, large] with large the default give IDs [idS, idL] and
			// default idL; a name whose ClassID is missing still takes a null slot, keeping
			// positions aligned.
			for (String className: iterationClassType.getValueNames()) {
				final ClassItem classItem = parseClassType.parse(className);
				if (classItem == null) {
					// skip class names that cannot be parsed
					continue;
				}
				ClassID classID = classItem2ID.get(classItem);
				// Without a default class item, the default ClassID stays null.
				if (classItem.isDefaultItem()) {
					myDefaultClassID = classID;
				}
				myClassIDs.add(classID);
				myClassName2ID.put(className, classID);
			}
		}
		public Iterable<ClassID> getClassIDs() {
			return myClassIDs;
		}
		public ClassID getDefaultClassID() {
			return myDefaultClassID;
		}
		public ClassID classIndex2ID(int classIndex) {
			// An index past the end gives null rather than an exception.
			return classIndex < myClassIDs.size() ? myClassIDs.get(classIndex) : null;
		}
		public int classID2index(ClassID classID) {
			// Minus one when the ID is not in this container.
			return myClassIDs.indexOf(classID);
		}
		public LinkedHashMap<String, ClassID> getClassName2ID() {
			return myClassName2ID;
		}
	}
	
	/**
	 * Performs class article operations for enum and set attribute declarations
	 */
	private abstract class ClassedDeclarationArticlesProcessor <I, T extends AbstractAttributeDeclarationType<I>> {
		
		/**
		 * Resets prices and codes to their defaults.
		 * @param declaration data declaration
		 */
		public void cleanInitialArticles(ProductAttributeDeclaration declaration) {
			// Builds a fresh type in which every item has exactly one default price delta and one
			// default code, then swaps it into the declaration; the loaded lists survive only in
			// the snapshot and the class articles.
			T cleanedType = createType();
			T type = getType(declaration);
			for (String valueName: getValueNames(type)) {
				I item = (I) type.parse(valueName);
				copyItemWithNewArticles(cleanedType, item, 
						createDefaultPriceDeltas(), createDefaultCodes());
			}
			declaration.setType(cleanedType);
		}
		
		/**
		 * Fills missing articles of all (inherited) classes for the attribute declaration
		 * with the default class price
		 * @param declaration data declaration
		 */
		public void fillClassArticles(ProductAttributeDeclaration declaration) {
			doFillClassArticles(declaration, 
					getItemName2ClassID2Article(declaration),
					getItemName2DefaultPriceDelta(declaration));
		}
		
		private void doFillClassArticles(ProductAttributeDeclaration declaration,
				Map<String, Map<ClassID, Article>> itemName2ClassID2Article, 
				Map<String, BigDecimal> itemName2DefaultPriceDelta) {
			T type = getType(declaration);
			for (String valueName: getValueNames(type)) {
				I item = (I) type.parse(valueName);
				// The default price comes from the default-class map, falling back to decoding the
				// first entry of the item's price-delta list.
				BigDecimal defaultClassPrice = itemName2DefaultPriceDelta == null ? null :
						itemName2DefaultPriceDelta.get(valueName);
				if (defaultClassPrice == null) {
					defaultClassPrice = MoneyUtil.getInstance().
						decode(ListUtil.getFirstOrNull(getPriceDeltas(item)));
				}
				// An item without a map gets a new one, stored so later lookups share it.
				Map<ClassID, Article> classID2Article = itemName2ClassID2Article.get(valueName);
				if (classID2Article == null) {
					classID2Article = new HashMap<ClassID, Article>();
					itemName2ClassID2Article.put(valueName, classID2Article);
				}
				// Missing articles get no code and the default price; existing ones gain the
				// default only when their price is null. Example: default d, c1 to (A, null), c2
				// absent, gives c1 to (A, d) and c2 to (null, d).
				for (ClassID classID: getClassIDSource().getAllClassName2ID().values()) {
					final Article article = classID2Article.get(classID);
					if (article == null) {
						classID2Article.put(classID, new Article(null, defaultClassPrice));
					} else if (article != null && article.getPriceDelta() == null) {
						classID2Article.put(classID, new Article(article.getCode(), defaultClassPrice));
					}
				} 
			}
		}
		
		/**
		 * Saves all prices and codes       
		 * @param declaration data declaration
		 */
		public void saveInitialArticles(ProductAttributeDeclaration declaration) {
			// Snapshots into freshly registered storage for this declaration.
			saveInitialPriceDeltas(declaration, createInitialItemName2ArticleData(declaration));
		}
		
		private void saveInitialPriceDeltas(
				ProductAttributeDeclaration declaration, 
				Map<String, DeclarationArticleData> initialItemName2ArticleData) {
			T type = getType(declaration);
			for (String valueName: getValueNames(type)) {
				I item = (I) type.parse(valueName);
				// Keeps the item's list references; the snapshot stays as loaded because later
				// steps build new items with new lists instead of editing these.
				initialItemName2ArticleData.put(valueName, 
						new DeclarationArticleData(getPriceDeltas(item),
								getCodes(item)));
			}
		}
		
		/**
		 * Initializes class articles from the price deltas and codes of the declaration items
		 * @param declaration data declaration
		 * @param classIDContainer ClassID container
		 */
		public void initializeClassArticles(
				ProductAttributeDeclaration declaration, 
				ClassIDContainer classIDContainer) {
			doInitializeClassArticles(declaration, classIDContainer, 
					createItemName2ClassID2Article(declaration),
					createItemName2DefaultPriceDelta(declaration));
		}
		
		private void doInitializeClassArticles(
				ProductAttributeDeclaration declaration,
				ClassIDContainer classIDContainer,
				Map<String, Map<ClassID, Article>> itemName2ClassID2Article, 
				Map<String, BigDecimal> itemName2DefaultPriceDelta) {
			T type = getType(declaration);
			for (String valueName: getValueNames(type)) {
				I item = (I) type.parse(valueName);
				// Every item gets a map, even one with neither list, so later copies never meet a
				// missing entry.
				Map<ClassID, Article> classID2Article = new HashMap<ClassID, Article>();
				itemName2ClassID2Article.put(valueName, classID2Article);
				List<String> priceDeltas = getPriceDeltas(item);
				List<String> codes = getCodes(item);
				if (priceDeltas == null && codes == null) {
					continue;
				}
				Iterator<String> itPriceDelta = priceDeltas == null ? null : priceDeltas.iterator(); 
				Iterator<String> itCode = codes == null ? null : codes.iterator(); 
				// Lists are read by position in class order: deltas [p1, p2], codes [A] and
				// classes [c1, c2, c3] give c1 to (A, p1), c2 to (null, p2), c3 to (null, null);
				// extra list entries are ignored.
				for (ClassID classID: classIDContainer.getClassIDs()) {
					final BigDecimal priceDelta = itPriceDelta == null || !itPriceDelta.hasNext() ?
							null : MoneyUtil.getInstance().decode(itPriceDelta.next());
					final String code = itCode == null || !itCode.hasNext() ? 
							null : itCode.next();
					// A null slot still consumes its list entries, so later classes keep their own
					// positions.
					if (classID != null) {
						classID2Article.put(classID, new Article(code, priceDelta));
						// The default price is recorded only when the default class has a price
						// delta.
						if (classID == classIDContainer.getDefaultClassID() &&
								priceDelta != null) {
							itemName2DefaultPriceDelta.put(valueName, priceDelta);
						}
					}
				}
			}
		}
		
		/**
		 * Saves all class prices and codes into the declaration
		 * @param declaration data declaration
		 * @param classIDContainer ClassID container
		 */
		public void saveFinalArticles(ProductAttributeDeclaration declaration, ClassIDContainer classIDContainer) {
			doSaveFinalArticles(declaration, classIDContainer, 
					getItemName2ClassID2Article(declaration));
		}
		
		private void doSaveFinalArticles(ProductAttributeDeclaration declaration,
				ClassIDContainer classIDContainer,
				Map<String, Map<ClassID, Article>> itemName2ClassID2Article) {
			T type = getType(declaration);
			T saveType = createType(); 
			for (String valueName: getValueNames(type)) {
				I item = (I) type.parse(valueName);
				Map<ClassID, Article> classID2Article = itemName2ClassID2Article.get(valueName);
				List<String> priceDeltas = new ArrayList<String>();
				List<String> codes = new ArrayList<String>();
				// One price delta and one code per container class, in class order: classes [c1,
				// c2] with c1 to (A, d1) and no c2 article give prices [encoded d1, DEFAULT_PRICE]
				// and codes [A, DEFAULT_CODE].
				for (ClassID classID: classIDContainer.getClassIDs()) {
					final Article article = classID2Article == null ? null : classID2Article.get(classID);
					final BigDecimal priceDelta = article == null ? null : article.getPriceDelta();
					priceDeltas.add(priceDelta == null ? ItemAttributeSet.DEFAULT_PRICE :
						MoneyUtil.getInstance().encode(priceDelta));
					final String code = article == null ? null : article.getCode();
					codes.add(code == null ? ItemAttributeSet.DEFAULT_CODE : code);
				}
				copyItemWithNewArticles(saveType, item, 
						priceDeltas, codes);
			}
			// The declaration takes the rebuilt type; the previous type object is not changed.
			declaration.setType(saveType);
		}
		
		/**
		 * Performs saving flag check if final result different from initial. 
		 * @param declaration data declaration
		 * @param saveCheck contains saving flag
		 */
		public void checkNeed4Save(ProductAttributeDeclaration declaration, final PerformCheck saveCheck) {
			doCheckNeed4Save(declaration, saveCheck,
					getInitialItemName2ArticleData(declaration));
		}
		
		private void doCheckNeed4Save(ProductAttributeDeclaration declaration, final PerformCheck saveCheck, 
				Map<String, DeclarationArticleData> initialItemName2ArticleData) {
			// No snapshot means the declaration was not present at construction, so it counts as
			// changed.
			if (initialItemName2ArticleData == null) {
				saveCheck.doIt = true;
				return;
			}
			T type = getType(declaration);
			for (String valueName: getValueNames(type)) {
				final I item = (I) type.parse(valueName);
				final DeclarationArticleData initialArticleData = 
						initialItemName2ArticleData.get(valueName);
				// The first difference in an item's price deltas or codes ends the check with a
				// save required.
				if (!areStringListsEqual(initialArticleData.getPriceDeltas(),
						getPriceDeltas(item))) {
					saveCheck.doIt = true;
					return;
				}
				if (!areStringListsEqual(initialArticleData.getCodes(),
						getCodes(item))) {
					saveCheck.doIt = true;
					break;
				}
			}
		}

		private boolean areStringListsEqual(List<String> initialList, List<String> finalList) {
			// The same reference, both null included, is equal; otherwise the lists are equal only
			// when the initial one is non-null, the sizes match and elements are equal in order.
			if (initialList == finalList) {
				return true;
			}
			if (initialList != null && initialList.size() == finalList.size()) {
				Iterator<String> itFinal = finalList.iterator();
				Iterator<String> itInitial = initialList.iterator();
				while (itFinal.hasNext()) {
					if (!itFinal.next().equals(itInitial.next())) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		
		/**
		 * Copies ClassID2Article
		 * @param declaration data declaration
		 * @return ItemName2ClassID2Article for declaration
		 */
		public Map<String, Map<ClassID, Article>> copyClassArticles(ProductAttributeDeclaration declaration) {
			return doCopyClassArticles(declaration,
					getItemName2ClassID2Article(declaration));
		}
		
		private Map<String, Map<ClassID, Article>> doCopyClassArticles(ProductAttributeDeclaration declaration,
				Map<String, Map<ClassID, Article>> itemName2ClassID2Article) {
			T type = getType(declaration);
			// Each item's class map is copied shallowly, so maps are new while Article objects are
			// shared; every item name needs a map, which fillClassArticles provides.
			Map<String, Map<ClassID, Article>> result = new HashMap<String, Map<ClassID, Article>>();
			for (String valueName: getValueNames(type)) {
				final Map<ClassID, Article> classID2ArticleSource = 
						itemName2ClassID2Article.get(valueName);
				Map<ClassID, Article> classID2ArticleCopy = 
						new HashMap<ClassID, Article>(classID2ArticleSource);
				result.put(valueName, classID2ArticleCopy);
			}
			return result;
		}
		
		/**
		 * Collects the default class price delta of each item into the default price map
		 * @param declaration data declaration
		 * @param classIDContainer ClassID container
		 */
		public void resetDefaultClassPrices(ProductAttributeDeclaration declaration, ClassIDContainer classIDContainer) {
			doResetDefaultClassPrices(declaration, classIDContainer,
					getItemName2ClassID2Article(declaration));
		}
		
		private void doResetDefaultClassPrices(ProductAttributeDeclaration declaration,
				ClassIDContainer classIDContainer, 
				Map<String, Map<ClassID, Article>> itemName2ClassID2Article) {
			// Rebuilt for each item name present in the article map, storing null where the
			// default class has no article or no price; the result replaces the previous
			// default-price map.
			final Map<String, BigDecimal> result = new HashMap<String, BigDecimal>();
			for (Map.Entry<String, Map<ClassID, Article>> itemName2ClassID2ArticleEntry: 
						itemName2ClassID2Article.entrySet()) {
				Article article = itemName2ClassID2ArticleEntry.getValue().get(
						classIDContainer.getDefaultClassID());
				result.put(itemName2ClassID2ArticleEntry.getKey(), 
						article == null ? null : article.getPriceDelta());
			}
			setItemName2DefaultPriceDelta(declaration, result);
		}
		
		protected abstract T getType(ProductAttributeDeclaration declaration);
		
		protected abstract Iterable<String> getValueNames(T type);
		
		/**
		 * For choice declarations the create methods register fresh storage and the get methods
		 * look it up; the set processor returns its own fields for both.
		 */
		protected abstract Map<String, Map<ClassID, Article>> 
				createItemName2ClassID2Article(
						ProductAttributeDeclaration declaration);
		
		protected abstract Map<String, BigDecimal> createItemName2DefaultPriceDelta(
				ProductAttributeDeclaration declaration);
		
		protected abstract Map<String, Map<ClassID, Article>> 
				getItemName2ClassID2Article(
						ProductAttributeDeclaration declaration);
		
		protected abstract Map<String, BigDecimal> getItemName2DefaultPriceDelta(
				ProductAttributeDeclaration declaration);
		
		protected abstract void setItemName2DefaultPriceDelta(
				ProductAttributeDeclaration declaration, 
				Map<String, BigDecimal> itemName2DefaultPriceDelta);
		
		protected abstract Map<String, DeclarationArticleData> createInitialItemName2ArticleData(
				ProductAttributeDeclaration declaration);
		
		protected abstract Map<String, DeclarationArticleData> getInitialItemName2ArticleData(
				ProductAttributeDeclaration declaration);
		
		protected abstract List<String> getPriceDeltas(I item);
		
		protected abstract List<String> getCodes(I item);
		
		protected abstract T createType();
		
		protected abstract void copyItemWithNewArticles(T type,
				I item, List<String> priceDeltas, List<String> codes);
	}
	
	/**
	 * Applies processDeclaration to own enum and set attribute declarations on construction
	 */
	private abstract class ClassedDeclarationsIterator {
		
		/** 
		 * Iterates own enum declarations and own set declarations
		 */
		public ClassedDeclarationsIterator() {
			// Visits own choice declarations first, then each registered set processor's own
			// declaration, skipping processors whose attribute is not declared on this item.
			for (ProductAttributeDeclaration enumDeclaration: 
				getOwnEnumAttributeDeclarations().getItems()) {
				processDeclaration(myEnumArticlesProcessor, enumDeclaration);
			}
			for (SetProcessor setProcessor: mySetProcessors) {
				ProductAttributeDeclaration setDeclaration = 
						setProcessor.getOwnAttributeDeclaration();
				if (setDeclaration != null) {
					processDeclaration(setProcessor.getArticlesProcessor(), setDeclaration);
				}
			}
		}
		
		protected abstract void processDeclaration(
				ClassedDeclarationArticlesProcessor processor, 
				ProductAttributeDeclaration declaration);
				
	}
	
	/**
	 * Snapshot of one item's price-delta and code lists as loaded, compared when deciding whether
	 * to save.
	 */
	private class DeclarationArticleData {
		
		private final List<String> myPriceDeltas;
		private final List<String> myCodes;
		
		public DeclarationArticleData(List<String> priceDeltas, List<String> codes) {
			myPriceDeltas = priceDeltas;
			myCodes = codes;
		}
		
		public List<String> getCodes() {
			return myCodes;
		}
		
		public List<String> getPriceDeltas() {
			return myPriceDeltas;
		}
		
	}

    protected final SingleTypedDeclarationProcessor<ClassItem> getClassesProcessor() {
    	return myClassesProcessor;
    }
    
    /**
     * Declared after the methods but still initialized before initialize runs, since every field
     * initializer runs ahead of the constructor body; found by CLASS type, so any class
     * declaration is picked up.
     */
    private final SingleTypedDeclarationProcessor<ClassItem> 
    		myClassesProcessor = new SingleTypedDeclarationProcessor<ClassItem>(
    				AttributeType.CLASS, CLASSES_ATTRIBUTE_NAME) {

		protected Set<String> getValueNames(
				AbstractAttributeDeclarationType<ClassItem> declarationType) {
			return ((ClassAttributeDeclarationType) declarationType).getValueNames();
		}

		protected AbstractAttributeDeclarationType<ClassItem> createDeclarationType() {
			return new ClassAttributeDeclarationType();
		}
    	
    };

}
