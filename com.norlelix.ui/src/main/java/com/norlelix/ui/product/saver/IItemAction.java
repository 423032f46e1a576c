/*
 * Serializable record of one change made to one target item.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.product.model.Item;

import java.io.Serializable;

public interface IItemAction extends Serializable {

    Item getTarget();

}
