/*
 * Hosts the zoomed-out order view: a ToolPanel on top and a ZoomedOutOrders panel below it, which
 * fills the remaining space. Changes from FilteredOrders are forwarded to the zoomed panel, and
 * activating an order there is passed back to the root UI. Keyboard and mouse-wheel listeners are
 * attached to every widget in the hierarchy, so navigation works wherever focus sits.
 * myZoomedPanel is assigned only inside the panel-supplier callback during createContents, so the
 * rest of the constructor and every later method rely on the supplier having invoked that
 * callback.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.InputListenersSupplier;
import com.norlelix.ui.NavigationPanelAdapter;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.ListenersSupport;
import com.norlelix.ui.util.coloring.Blinker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * This is a common container for zoomed out order visualization, navigation and basic interaction.
 * <br/>It keeps and synchronizes {@link ToolPanel} (on top) and {@link ZoomedOutOrders} at bottom.
 */
public class ZoomedOutOrdersContainer
extends Composite
implements InputListenersSupplier, OrdersVisibleFrameSetter, AmsterdamColors.CommonConfig
{
	private final AmsterdamConfig myConfig;
	
	private final FilteredOrders myFilteredOrders;
	
	private final IOrdersUI myRoot;
	private final IOrdersUIAppearance myAppearance;
	private ToolPanel myToolPanel;
	private ZoomedOutOrders myZoomedPanel;

	private KeyListener myKeyListener;

	private Listener myMouseWheelListener;
	
	public ZoomedOutOrdersContainer(
		  IOrdersUI root			
		, final AmsterdamConfig config
		, final FilteredOrders filteredInput
		, final IOrdersUIAppearance appearance
		, final OrdersUIWithZoom.FilteredContentPanelSupplier filteredContentPanelSupplier
	)
	{
		super( root.asComposite(), SWT.NONE );
		
		myRoot = root;
		myConfig = config;
		myFilteredOrders = filteredInput;
		myAppearance = appearance;
		
		// Adding, removing and updating a single order are passed straight to the zoomed panel. A
		// structural change rebuilds the panel's whole input. The listener is registered before
		// createContents, so its callbacks assume myZoomedPanel is set by the time any event
		// fires.
		myFilteredOrders.addInputListener( new FilteredOrders.InputListener()
		{
			@Override
			public void orderRemoved( FilteredOrders.InputEvent e )
			{
				IOrder order = e.getSubjectOrder();
				myZoomedPanel.removeOrder( order );
			}
			
			@Override
			public void orderAdded( FilteredOrders.InputEvent event )
			{
				IOrder order = event.getSubjectOrder();
				myZoomedPanel.addOrder( order );
			}
			
			@Override
			public void inputStructureChanged( FilteredOrders.InputEvent e )
			{
				// determine currently selected order/usually when an order content will not alter or inner state will not be changed
				// then selection state should be preserved
				IOrder selectedOrderBefore = null;
				// The previous selection is read only while the panel is visible; otherwise null
				// is passed on, and the panel receives no order to reselect unless the event names
				// one.
				if ( myZoomedPanel.isVisible() ) {
					selectedOrderBefore = myZoomedPanel.getSelectedOrder();
				} 
				// The event's subject order wins over the old selection. For example, if order A
				// was selected and the event names order B, the new input selects B; if the event
				// names no order, A stays selected.
				myZoomedPanel.setInput( myFilteredOrders.getShop(), e.getFilteredInput(), (e.getSubjectOrder() != null? e.getSubjectOrder(): selectedOrderBefore) );
			}
			
			@Override
			public void emptyStateChanged(){
			}
			
			@Override
			public void orderChanged( FilteredOrders.InputEvent e ){
				myZoomedPanel.updateOrder( e.getSubjectOrder() );
			}
		});

		// This must come before the lines below, because they all dereference myZoomedPanel, which
		// is created in this call.
		createContents( this, filteredContentPanelSupplier );
		
		
		// Activating an order in the zoomed panel (for example with Enter) selects it in the root
		// UI, passing false as the second argument.
		myZoomedPanel.addListener( new NavigationPanelAdapter(){
			@Override
			public void activationPerformed( Object subject )
			{
				IOrder activated = (IOrder)subject;
				myRoot.selectOrder( activated, false );
			}
		});
		
		
		myKeyListener = new KeyAdapter()
		{
			@Override
			public void keyPressed( KeyEvent e )
			{
				// Enter activates the current selection. The switch below still runs afterwards,
				// because it tests keyCode rather than character.
				if ( '\r' == e.character ) {
					myZoomedPanel.activateSelected();
				}
				
				switch( e.keyCode )
				{
				case SWT.ARROW_LEFT:
					myZoomedPanel.moveSelectionBackward();
					break;
					
					
				case SWT.ARROW_RIGHT:
					myZoomedPanel.moveSelectionForward();
					break;
					
				case SWT.ARROW_UP:
					myZoomedPanel.moveSelectionLineUp();
					break;
					
				case SWT.ARROW_DOWN:
					myZoomedPanel.moveSelectionLineDown();
					break;

				// Ctrl with '-', 'z' or 'Z' calls showZoomNotDetails(false) on the root; without
				// Ctrl these keys do nothing here.
				case '-':
				case 'z':
				case 'Z':
					if ( (e.stateMask & SWT.CTRL) > 0 ) {
						myRoot.showZoomNotDetails( false );
					}
					break;
				}
			}
		};
		// The listener is added to the whole widget hierarchy rather than only this composite, so
		// key presses reach it whichever child has focus.
		ListenersSupport.addKeyListenerForHierarchy( this, myKeyListener );
		
		// The zoomed panel builds the wheel handler itself; this container only spreads it over
		// the hierarchy and keeps it for getMouseWheelListener.
		myMouseWheelListener = myZoomedPanel.createMouseWheelListener();
		ListenersSupport.addMouseWheelListenerForHierarchy( this, myMouseWheelListener );
	}

	@Override
	public KeyListener getKeyListener()
	{
		return myKeyListener;
	}

	@Override
	public Listener getMouseWheelListener()
	{
		return myMouseWheelListener;
	}
	
	
	public void setBlinker( Blinker blinker )
	{
		myZoomedPanel.setBlinker( blinker );
	}

	private void createContents( Composite parent, OrdersUIWithZoom.FilteredContentPanelSupplier filteredContentPanelSupplier )
	{
		parent.setBackground( getBackgroundColor() );
		// INHERIT_FORCE makes every child draw on the common background colour set on the line
		// above.
		parent.setBackgroundMode( SWT.INHERIT_FORCE );
		// One column with no spacing or margins: the tool panel takes its preferred height at the
		// top, and the content panel fills the rest.
		GridLayout gridLayout = new GridLayout( 1/*columns*/, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		parent.setLayout( gridLayout );
	
		
		
		myToolPanel = new ToolPanel( parent, myConfig, myFilteredOrders, myRoot );
		myToolPanel.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false ) );
		
		// The supplier decides what wraps the content. It calls back to build the inner panel,
		// which holds the zoomed view in a FormLayout so that exact pixel margins can be set.
		Composite filteredContentPanel = filteredContentPanelSupplier.createPanel( parent, new OrdersUIWithZoom.FilledPanelSupplier()
		{
			@Override
			public Composite createPanel( Composite parent )
			{				
				Composite layoutHelperPanel = new Composite( parent, SWT.NONE );
				layoutHelperPanel.setBackground( getBackgroundColor() );
				layoutHelperPanel.setLayout( new FormLayout() );
				

				
				myZoomedPanel = new ZoomedOutOrders( layoutHelperPanel, myConfig );
				
				
				FormData zoomedPanelData = new FormData();
				// The left edge clears the overview margin, the left-arrow image and a 5 pixel
				// gap, then moves back by the highlight width. For example, margin 10 + arrow 16 +
				// 5 − highlight 3 = 28 pixels.
				int leftMargin = myAppearance.getOverviewMarginWidth() 
							   + myConfig.getImages().get( "order.overview-list.left-arrow" ).getBounds().width + 5
							   - myZoomedPanel.getDestinationHighlightWidth();
				
				
				zoomedPanelData.left = new FormAttachment( 0, /*margin*/leftMargin );
				zoomedPanelData.right = new FormAttachment( 100, 0 );
				
				// same margins as from details panel
				zoomedPanelData.top = new FormAttachment( 0, myAppearance.getOverviewMarginTop() );
				// A negative offset from 100% puts the bottom edge that many pixels above the
				// helper panel's bottom.
				zoomedPanelData.bottom = new FormAttachment( 100, -myAppearance.getDetailsMarginHeight() );
				myZoomedPanel.setLayoutData( zoomedPanelData );
				
				return layoutHelperPanel;
			}
		});
		
		filteredContentPanel.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
	}

	public void selectOrder( IOrder order )
	{
		// Orders the zoomed panel does not hold are ignored, so the selection stays unchanged.
		if ( myZoomedPanel.containsOrder( order ) 
		) {
			myZoomedPanel.selectOrder( order );
		}
	}

	@Override
	public void setVisibleFrame( IOrder selected, IOrder topLeft )
	{
		myZoomedPanel.setVisibleFrame( selected, topLeft );
	}

	private Color getBackgroundColor()
	{
		return myConfig.getColors().get( "common.background" );
	}

	public IOrder getSelectedOrder()
	{
		return myZoomedPanel.getSelectedOrder();
	}

	public IOrder getFirstVisibleOrderInTheSameRowAsSelectedItem()
	{
		return myZoomedPanel.getFirstVisibleOrderInTheSameRowAsSelectedItem();
	}

	public void setShop( IShop shop )
	{
		// Only the tool panel receives the shop here; the zoomed panel gets its shop through
		// inputStructureChanged events.
		myToolPanel.setInput( shop );
		
	}
}
