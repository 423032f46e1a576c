package com.norlelix.ui.product.model;

import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Support for attribute declarations combining and processing.
 * Combining is cached to speed-up multiple executions.
 * Note that the cache isn't cleared, so in case of memory problems this will have to be addressed.
 */
public class AttributeInheritanceSupport {
  
  /**
   * Created eagerly, and the private constructor keeps this the only instance.
   */
  private static AttributeInheritanceSupport ourInstance = new AttributeInheritanceSupport();
  
  /**
   * Return the single instance of this class
   * @return the single instance of this class
   */
  public static AttributeInheritanceSupport getInstance() {
    return ourInstance;
  }

  /**
   * The same empty set is returned for every call with two nulls, so changing it affects all
   * callers.
   */
  private final ProductAttributeDeclarationSet myCacheEmpty = new ProductAttributeDeclarationSet();
  /**
   * Cache keyed first by the inherited set and then by the own set, using the sets' equals and
   * hashCode. Cached results are shared instances.
   */
  private Map<ProductAttributeDeclarationSet, Map<ProductAttributeDeclarationSet, ProductAttributeDeclarationSet>>
      myCacheInherited2Own2Combined =
          new HashMap<ProductAttributeDeclarationSet, Map<ProductAttributeDeclarationSet, ProductAttributeDeclarationSet>>();

  
  private AttributeInheritanceSupport() {
  }
  
  /**
   * Combine a list of inherited declarations with a list of own declarations.
   * @param inherited the list of inherited declarations.<br>
   *   Can be null, viewed like an empty void set.
   * @param own the list of declarations not inherited.<br>
   *   Can be null, viewed like an empty void set.
   * @return the combination. If all the lists are null, an empty set is returned.
   * If one of them is null, the other is returned as is.
   * Otherwise, the combined set is returned, cached per pair of sets.
   */
  public ProductAttributeDeclarationSet combineAttributeDeclarationSets(
      ProductAttributeDeclarationSet inherited,
      ProductAttributeDeclarationSet own) {
    if (inherited == null && own == null) {
      return myCacheEmpty;
    }
    // With one side null, the other set itself is returned: not copied and not cached.
    if (inherited == null) {
      return own;
    }
    if (own == null) {
      return inherited;
    }
    Map<ProductAttributeDeclarationSet, ProductAttributeDeclarationSet> product2Combined =
        myCacheInherited2Own2Combined.get(inherited);
    if (product2Combined != null) {
      ProductAttributeDeclarationSet result = product2Combined.get(own);
      if (result != null) {
        return result;
      }
    } else {
      // Registered before combining so the result put below lands in the map.
      product2Combined = new HashMap<ProductAttributeDeclarationSet, ProductAttributeDeclarationSet>();
      myCacheInherited2Own2Combined.put(inherited, product2Combined);
    }
    // Own declarations are added first, then inherited ones whose names own does not set.
    // Inherited {color, size} with own {size} gives own's size plus inherited color.
    ProductAttributeDeclarationSet result = doCombineSets(inherited, own);
    product2Combined.put(own, result);
    return result;
  }

  
  private ProductAttributeDeclarationSet doCombineSets(
      ProductAttributeDeclarationSet inherited,
      ProductAttributeDeclarationSet own) {
    final ProductAttributeDeclarationSet result = new ProductAttributeDeclarationSet();
    if (own != null) {
      for (ProductAttributeDeclaration<?> curAttributeDeclaration : own.getItems()) {
        result.addItem(curAttributeDeclaration);
      }
    }
    processInheritedAttributeDeclarations(inherited, own, new AttributeOperation() {
      @Override
      public void processAttributeDeclaration(ProductAttributeDeclaration<?> attributeDeclaration) {
        result.addItem(attributeDeclaration);
      }
    });
    return result;
  }

  
  /**
   * Process all the inherited attribute declarations, which aren't overruled by own attribute declarations.
   * @param inherited the list of inherited declarations.<br>
   *   Can be null, viewed like an empty void set.
   * @param own the list of declarations not inherited.<br>
   *   Can be null, viewed like an empty void set.
   * @param operation the operation to apply to each inheritable attribute declaration
   */
  public void processInheritedAttributeDeclarations(
      ProductAttributeDeclarationSet inherited,
      ProductAttributeDeclarationSet own,
      AttributeOperation operation) {
    if (inherited == null) return;
    for (ProductAttributeDeclaration<?> curAttributeDeclaration : inherited.getItems()) {
      // Matching is by name only, so an own declaration hides an inherited one of the same name
      // whatever its type.
      if (own == null || !own.isItemSet(curAttributeDeclaration.getName())) {
        operation.processAttributeDeclaration(curAttributeDeclaration);
      }
    }
  }

}
