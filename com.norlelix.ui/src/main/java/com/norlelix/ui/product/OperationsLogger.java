/*
 * Keeps an append-only text trace of product-model changes and UI operations in one eagerly
 * created singleton. Items and operations get sequential numbers when reported, kept in hash maps
 * so later entries can refer to them as item#N or #N. Operation creation goes through the inner
 * CreationLogger, whose constructor numbers the operation, writes a header, calls the logSpecifics
 * hook and then describes each target item. getLog returns everything appended so far, including
 * text written before any clearOperations call.
 */
package com.norlelix.ui.product;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.saver.IInterfaceOperation;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class OperationsLogger {

	/**
	 * Created during class initialisation, so every getInstance call returns this same instance.
	 */
	private static OperationsLogger ourInstance = new OperationsLogger();

	public static OperationsLogger getInstance() {
		return ourInstance;
	}

	private final StringBuffer myLog = new StringBuffer();

	/**
	 * Starts at zero and is incremented before use, so the first operation logged is #1.
	 */
	private int myOperationCounter = 0;

	private int myItemCounter = 0;

	private Map<IInterfaceOperation, Integer> myOperationIDs;

	private Map<Item, Integer> myItemIDs;

	private OperationsLogger() {
		// Creates both ID maps; without this call the first onItemCreated or operation report
		// would dereference a null map.
		clearOperations();
	}

	/**
	 * Replaces the ID maps but keeps both counters and the log. Numbers are therefore not reused
	 * after a clear, and items or operations reported before it print as "null" in later entries.
	 */
	public void clearOperations() {
		myLog.append("\n***** operations cleared *****\n");
		myOperationIDs = new HashMap<IInterfaceOperation, Integer>();
		myItemIDs = new HashMap<Item, Integer>();
	}

	public void onProductAdded2Model(IProduct product) {
		myLog.append("\n- product added to model: " + product.getUrl() + "\n"
				+ "-- parent: " + getSafeProductUrl(product.getParent()) + "\n"
				+ "-- next sibling: "
				+ getSafeProductUrl(product.getNextSibling()) + "\n"
				+ "-- is category: " + product.isCategory() + "\n");
	}

	public void onItemCreated(Item item) {
		myItemCounter++;
		// Reporting the same item again overwrites its number; for example, a second report after
		// two other items would store 4 in place of the earlier 1.
		myItemIDs.put(item, myItemCounter);
	}

	public void onCutNPasteOperationCreated(IInterfaceOperation operation,
			Collection<Item> targets, final Item pasteTarget,
			final boolean forceAfterCategory) {
		// The anonymous subclass exists only for its constructor side effects; the instance itself
		// is discarded.
		new CreationLogger(operation, "cut-n-paste", targets) {
			@Override
			protected void logSpecifics() {
				logItem(pasteTarget, "paste target");
				myLog.append("-- force after category: " + forceAfterCategory
						+ "\n");
			}
		};
	}

	public void onCopyNPasteOperationCreated(IInterfaceOperation operation,
			Collection<Item> targets, final Item pasteTarget) {
		new CreationLogger(operation, "copy-n-paste", targets) {
			@Override
			protected void logSpecifics() {
				logItem(pasteTarget, "paste target");
			}
		};
	}

	public void onDeleteOperationCreated(IInterfaceOperation operation,
			Collection<Item> targets,
			final IInterfaceOperation operationToActivate) {
		new CreationLogger(operation, "delete", targets) {
			@Override
			protected void logSpecifics() {
				// An operation that was never reported to this logger prints as "#null", which is
				// distinct from the literal "null" written when the argument itself is null.
				myLog.append("-- operationToActivate: "
						+ (operationToActivate == null ? "null"
								: "#" + myOperationIDs.get(operationToActivate))
						+ "\n");
			}
		};
	}

	public void onSingleTargetOperationCreated(IInterfaceOperation operation,
			String type, Item target) {
		// Wraps the lone target so the shared constructor can iterate it like any other target
		// collection.
		Collection<Item> targetAsCollection = new LinkedList<Item>();
		targetAsCollection.add(target);
		new CreationLogger(operation, type, targetAsCollection);
	}

	public void onOperationUndo(IInterfaceOperation operation) {
		// Looks up the number assigned at creation; an unknown or pre-clear operation prints
		// "#null".
		myLog.append("\n-- operation undo #" + myOperationIDs.get(operation)
				+ "\n");
	}

	public void onOperationRedo(IInterfaceOperation operation) {
		myLog.append("\n-- operation redo #" + myOperationIDs.get(operation)
				+ "\n");
	}

	private String getSafeItemIDAndProductUrl(Item item) {
		// Unreported items show as "item#null" followed by their source URL.
		return item == null ? "null (Item)"
				: ("item#" + myItemIDs.get(item) + " " + getSafeProductUrl(item
						.getSource()));
	}

	private String getSafeProductUrl(IProduct product) {
		return product == null ? "null" : product.getUrl();
	}

	public String getLog() {
		return myLog.toString();
	}

	/**
	 * Inner, non-static class: it writes to the enclosing logger's counters, maps and buffer.
	 */
	private class CreationLogger {

		public CreationLogger(IInterfaceOperation operation, String type,
				Collection<Item> targets) {
			myOperationCounter++;
			myOperationIDs.put(operation, myOperationCounter);
			myLog.append("\n- operation created #" + myOperationCounter + "\n"
					+ "-- type: " + type + "\n");
			// Operation-specific lines are written before the target list, so a paste target
			// appears above the targets it applies to.
			logSpecifics();
			for (Item target : targets) {
				logItem(target, "target");
			}
		}

		protected void logSpecifics() {
		}
	}

	/**
	 * Requires a non-null item, because its parent and next sibling are read directly; only those
	 * two neighbours may be null.
	 */
	private void logItem(Item item, String name) {
		myLog.append("-- " + name + ": " + getSafeItemIDAndProductUrl(item)
				+ "\n");
		myLog.append("--- parent: "
				+ getSafeItemIDAndProductUrl(item.getParent()) + "\n");
		myLog.append("--- next sibling: "
				+ getSafeItemIDAndProductUrl(item.getNextSibling()) + "\n");
	}
}
