package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;

import java.util.EventListener;

/**
 * BlinkingOrderRegistryListener defines general contract for every instance
 * that is interested in occurrences that happen with UnseenOrderRegistry. 
 * 
 */
public interface BlinkingOrderRegistryListener 
	extends EventListener {
	
	/**
	 * 
	 * @param myOrder represents the new order that is being added
	 * to the unseen orders log.
	 */
	void orderAdded(IOrder myOrder);

	/**
	 * 
	 * @param myOrder represents the order that is being removed
	 * from the unseen orders log.
	 */
	void orderRemoved(IOrder myOrder);

	
}
