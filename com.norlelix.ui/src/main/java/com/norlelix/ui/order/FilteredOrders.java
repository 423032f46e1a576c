/*
 * Keeps the orders of one shop whose creation time falls in a selected period, and tells
 * registered input listeners when that set is rebuilt, gains, loses or changes an order, or turns
 * empty or non-empty. setShop and setFilter both lead to applyFilter, which drops the previous
 * live collection and builds a new one. A list listener then attaches a change listener to each
 * order the collection reports. Date selector widgets created here share the filter, and a period
 * chosen in one is copied to the others.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.state.OrderListener;
import com.norlelix.resourcefw.asyncresources.listeners.state.OrdersListener;
import com.norlelix.ui.PeriodSelectionListener;
import com.norlelix.ui.atom.IPeriod;
import com.norlelix.ui.atom.PeriodImpl;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.model.ILiveOrders;
import com.norlelix.ui.model.ILiveOrdersSyncListener;
import com.norlelix.ui.model.LiveOrders;
import com.norlelix.ui.model.LiveOrdersFilterForPeriod;
import com.norlelix.ui.order.model.OrderUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

public class FilteredOrders {
	
	/**
	 * Active period. It is read by covers, checkFilter and every event, and replaced by setFilter.
	 */
	private IPeriod myFilter;
	private final ArrayList<InputListener> myListeners = new ArrayList<InputListener>();
	private final ArrayList<DateSelector> myDateSelectors = new ArrayList<DateSelector>();
	/**
	 * True while synchronizeDateSelectors pushes a period into other selectors, so their selection
	 * callbacks return instead of filtering again.
	 */
	private boolean myIsSynchronizing;
	private IShop myShop;
	private FilteredOrdersListener myOrdersListener = new FilteredOrdersListener();
	/**
	 * Last reported empty state. It changes only through setEmpty, so listeners hear only real
	 * transitions.
	 */
	private boolean myIsEmpty = false;
	/**
	 * Live collection for the current shop and filter. It is null before a shop is set, after
	 * dispose, and when the shop is null.
	 */
	private ILiveOrders myOrders;
	
	/**
	 * Finishes the first synchronization of a new collection: it sets the empty state from the
	 * loaded items, then runs the caller's optional callback.
	 */
	private class FirstSyncListener implements ILiveOrdersSyncListener {
		private final Runnable myAfterSync;
		public FirstSyncListener(Runnable afterSync) {
			myAfterSync = afterSync;
		}
		@Override
		public void synced() {
			setEmpty(myOrders.getItems().isEmpty());
			if (myAfterSync != null)
				myAfterSync.run();
		}
	}
	
	private OrderListener myOrderListener = new OrderListener() {
		@Override
		public void onChange(IOrder resource) {
			notifyOrderChanged(createEvent(resource));
		}
	};
	
	/**
	 * Remembers which orders carry myOrderListener, so dispose can detach it from each of them
	 * when the collection is replaced.
	 */
	private class FilteredOrdersListener extends OrdersListener {
		private Set<IOrder> myListeningOrders = new HashSet<IOrder>();
		@Override
		public void onChildAdded(IOrder resource) {
			setEmpty(false);
			resource.addResourceStateListener(myOrderListener);
			myListeningOrders.add(resource);
			notifyOrderAdded(createEvent(resource));
		}
		@Override
		public void onChildRemoved(IOrder resource) {
			resource.removeResourceStateListener(myOrderListener);
			myListeningOrders.remove(resource);
			notifyOrderRemoved(createEvent(resource));
			// Recomputed after the removal is announced, so listeners see the removal before any
			// empty-state change.
			setEmpty(myOrders.getItems().isEmpty());
		}
		public void dispose() {
			for (IOrder order: myListeningOrders)
				order.removeResourceStateListener(myOrderListener);
			myListeningOrders.clear();
		}
	}
	
	public FilteredOrders() {
		this(PeriodImpl.createCurrentDay());
	}

	public void dispose() {
		unsetupListeners();
	}

	private void unsetupListeners() {
		// With no collection this does nothing, so a second call, or a call before setShop, has no
		// effect.
		if (myOrders != null) {
			myOrders.removeResourceStateListener(myOrdersListener);
			myOrdersListener.dispose();
			myOrders.dispose();
			// With the field null, events built afterwards carry an empty order list.
			myOrders = null;
		}
	}

	public FilteredOrders(IPeriod filter) {
		myFilter = filter;
	}
	
	public boolean isEmpty() {
		return myIsEmpty;
	}

	/**
	 * Creates a date selector bound to this filter. The dispose listener drops it from the shared
	 * list, and a selection change re-filters and copies the period to the other selectors.
	 */
	public DateSelector createFilterSelector(Composite parent, AmsterdamConfig config) {
		final DateSelector result = new DateSelector(parent, config);
		myDateSelectors.add(result);
		result.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				myDateSelectors.remove(result);
			}
		});
		result.setPeriodSelectionListener(new PeriodSelectionListener() {
			@Override
			public void selectionChanged(IPeriod selected, String selectedType, boolean byUser) {
				// Selection changes caused by synchronizeDateSelectors are ignored; otherwise each
				// copied period would rebuild the collection again.
				if (myIsSynchronizing)
					return;
				setFilter(selected, selectedType, null);
				synchronizeDateSelectors(result);
			}
		});
		return result;
	}
	
	public void addInputListener(InputListener listener) {
		// Duplicates by equals are ignored, so a listener hears each event once.
		if (myListeners.contains(listener))
			return;
		myListeners.add(listener);
	}
	
	public void removeInputListener(InputListener listener) {
		myListeners.remove(listener);
	}

	public boolean covers(IPeriod other) {
		return myFilter.covers(other);
	}
	
	public IPeriod getFilter() {
		return myFilter;
	}
	
	/**
	 * A null afterSync with an equal period does nothing. Passing a callback forces a rebuild, so
	 * the callback still runs after the next synchronization. Selectors already showing the period
	 * are left as they are.
	 */
	public void setFilter(IPeriod newFilter, String filterPeriodType, Runnable afterSync) {
		if (afterSync == null && myFilter.equals(newFilter))
			return;
		this.myFilter = newFilter;
		for (DateSelector dateSelector: myDateSelectors)
			if (!dateSelector.getPeriod().equals(myFilter))
				dateSelector.setPeriod(myFilter, filterPeriodType);
		applyFilter(afterSync);
	}

	private void setEmpty(boolean isEmpty) {
		if (myIsEmpty == isEmpty)
			return;
		myIsEmpty = isEmpty;
		notifyEmptyStateChanged();
	}
	
	private void applyFilter(Runnable afterSync) {
		// Treats the new set as non-empty until FirstSyncListener knows better. If the old set was
		// empty, emptyStateChanged fires now and may fire again after the sync.
		setEmpty(false);
		unsetupListeners();
		// Without a shop, listeners still get a structure change, with an empty list because
		// myOrders was just cleared.
		if (myShop == null) {
			notifyStructureChanged(createEvent(null));
			return;
		}
		// Period bounds are passed as epoch milliseconds from getTime.
		myOrders = new LiveOrders(
				myShop, 
				new LiveOrdersFilterForPeriod(myFilter.getBegin().getTime(), myFilter.getEnd().getTime()),
				"order.(order_items.order_item+order_logs.order_log+buyer)"
			);
		// Announced before the list listener is attached and before synchronization starts, so
		// listeners learn of the rebuild before any add events from it.
		notifyStructureChanged(createEvent(null));
		myOrders.addResourceStateListener(myOrdersListener);
		myOrders.synchronize(new FirstSyncListener(afterSync));
	}

	private EventImpl createEvent(IOrder subjectIfAny) {
		return new EventImpl(cloneFilteredInput(), myFilter, subjectIfAny);
	}

	/**
	 * Tests the order's creation date, taken from getOrderTimestamp, against the active period.
	 */
	public boolean checkFilter(IOrder order) {
		return myFilter.inPeriod(getOrderTimestamp(order));
	}
	
	private void notifyStructureChanged(final InputEvent event) {
		new ListenersNotifier() {
			@Override
			protected void notify(InputListener listener) {
				listener.inputStructureChanged(event);
			}
		};
	}

	private void notifyOrderAdded(final InputEvent event) {
		new ListenersNotifier() {
			@Override
			protected void notify(InputListener listener) {
				listener.orderAdded(event);
			}
		};
	}
	
	private void notifyOrderRemoved(final InputEvent event) {
		new ListenersNotifier() {
			@Override
			protected void notify(InputListener listener) {
				listener.orderRemoved(event);
			}
		};
	}
	
	private void notifyOrderChanged(final InputEvent event) {
		new ListenersNotifier() {
			@Override
			protected void notify(InputListener listener) {
				listener.orderChanged(event);
			}
		};
	}
	
	private void notifyEmptyStateChanged() {
		new ListenersNotifier() {
			@Override
			protected void notify(InputListener listener) {
				listener.emptyStateChanged();
			}
		};
	}
	
	/**
	 * Calls notify on each listener at construction. Iterating over an array copy lets a listener
	 * add or remove listeners during its callback.
	 */
	private abstract class ListenersNotifier {
		public ListenersNotifier() {
			if (myListeners.isEmpty())
				return;
			for (InputListener listener: myListeners.toArray(new InputListener[myListeners.size()]))
				notify(listener);
		}
		protected abstract void notify(InputListener listener);
	}
	
	/**
	 * A copy, so an event's list stays fixed when the live collection changes later.
	 */
	private List<IOrder> cloneFilteredInput() {
		return myOrders == null ? new LinkedList<IOrder>() : new LinkedList<IOrder>(myOrders.getItems());
	}
	
	private void synchronizeDateSelectors(DateSelector from) {
		myIsSynchronizing = true;
		try {
			// An explicit iterator allows removing already-disposed selectors while looping.
			for (Iterator<DateSelector> selectors = myDateSelectors.iterator(); selectors.hasNext();) {
				DateSelector next = selectors.next();
				if (from == next)
					continue;
				if (next.isDisposed()) {
					selectors.remove();
					continue;
				}
				next.setPeriod(from.getPeriod(), from.getPeriodType());
			}
		} finally {
			// Reset in finally, so an exception from setPeriod cannot leave later selection
			// changes ignored.
			myIsSynchronizing = false;
		}
	}

	/**
	 * Rebuilds unconditionally, even when the same shop is passed again.
	 */
	public void setShop(IShop shop, Runnable afterSync) {
		myShop = shop;
		applyFilter(afterSync);
	}
	
	public IShop getShop() {
		return myShop;
	}

	/**
	 * Snapshot handed to listeners. The subject is null for structure changes.
	 */
	private static class EventImpl implements InputEvent {
		private final IOrder mySubjectIfAny;
		private final IPeriod myActiveFilter;
		private final List<IOrder> myFilteredInput;
		
		public EventImpl(List<IOrder> filteredInput, IPeriod filter, IOrder subjectIfAny) {
			myFilteredInput = filteredInput;
			myActiveFilter = filter;
			mySubjectIfAny = subjectIfAny;
		}

		@Override
		public List<IOrder> getFilteredInput() {
			return myFilteredInput;
		}

		@Override
		public IPeriod getActiveFilter() {
			return myActiveFilter;
		}

		@Override
		public IOrder getSubjectOrder() {
			return mySubjectIfAny;
		}
	}
	
	public static Date getOrderTimestamp(IOrder order) {
		return OrderUtil.getCreationDate(order);
	}
	
	public interface InputEvent {
		List<IOrder> getFilteredInput();
		IPeriod getActiveFilter();
		IOrder getSubjectOrder();
	}
	
	public interface InputListener {
		void inputStructureChanged(InputEvent event);
		void orderAdded(InputEvent event);
		void orderRemoved(InputEvent event);
		void orderChanged(InputEvent event);
		void emptyStateChanged();
	}

}
