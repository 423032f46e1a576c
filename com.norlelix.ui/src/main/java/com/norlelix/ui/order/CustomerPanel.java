/*
 * Shows a buyer as rows of selectable text: the full name as a link to the activation listener,
 * the email as a mail link where the desktop supports it, a composed address line, optional
 * remarks and optional delivery notes. setInput stores the buyer. setContentVisible then either
 * hides every row or fills each one from the buyer before refreshing the text. The rows are
 * created once in fillContentPanel, and afterwards only their text and visibility change.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.CustomerActivationListener;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.model.CustomerUtil;
import com.norlelix.util.Address;
import com.norlelix.util.LogUtil;
import com.norlelix.util.PhoneNumber;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.widgets.Composite;

public class CustomerPanel extends SelectableTextPanel 
		implements AmsterdamColors.OrderConfig.Customer 	{
	
	private static final int MARGIN_HEIGHT = 0;
	private static final int MARGIN_WIDTH = 6;
	private static final String MAILTO_URI_SCHEME = "mailto";

	private SelectableTextContributionImpl myFullNameContribution;
	private SelectableTextContributionImpl myEmailContribution;
	private SelectableTextContributionImpl myAddressContribution;
	private SelectableTextContributionImpl myRemarksLabelContribution;
	private SelectableTextContributionImpl myRemarksContribution;
	private SelectableTextContributionImpl myDeliveryNotesContribution;

	private IShop myShop = null;
	private IBuyer myCustomer = null;
	private CustomerActivationListener myCustomerActivationListener = 
		CustomerActivationListener.NULL;

	private final AmsterdamConfig myConfig;
		
	public CustomerPanel(Composite parent, AmsterdamConfig config) {
		super(parent, config, MARGIN_WIDTH, MARGIN_HEIGHT);		
		myConfig = config;
		setFont(myConfig.getFonts().get("amsterdam.fonts.smallText"));
		setForeground(myConfig.getColors().get("orders.customer.text"));		
		fillContentPanel();
		// Content starts hidden; the false branch touches only visibility, so it needs no buyer.
		setContentVisible(false);
	}
	
	protected void fillContentPanel() {
		addContribution(myFullNameContribution = 
			new SelectableTextContributionImpl(SelectableTextContributionStyle.NORMAL) {
			// Passes whichever buyer is current at click time; the listener is
			// CustomerActivationListener.NULL until one is set.
			public void onLinkActivated() {
				myCustomerActivationListener
						.activationPerformed(myCustomer);
			}
		});
		
		// The style is fixed at construction: LINK only when java.awt.Desktop is available and
		// supports the MAIL action, plain text otherwise.
		addContribution(myEmailContribution = 
			new SelectableTextContributionImpl(Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported(Desktop.Action.MAIL) ? 
							SelectableTextContributionStyle.LINK : 
								SelectableTextContributionStyle.NORMAL) {
			public void onLinkActivated() {
				try {
					// The three-argument URI constructor takes the address as the scheme-specific
					// part and quotes illegal characters; both failures are logged rather than
					// thrown.
					Desktop.getDesktop().mail(new URI(MAILTO_URI_SCHEME, myCustomer.getEmail(), null));
				} catch (URISyntaxException ex) {
					LogUtil.error("Customer email opening error", ex);
				} catch (IOException ex) {
					LogUtil.error("Customer email opening error", ex);
				}
			}
		});
		
		addContribution(myAddressContribution = 
			new SelectableTextContributionImpl(SelectableTextContributionStyle.NORMAL));
		
		addContribution(myRemarksLabelContribution = 
			new SelectableTextContributionImpl(SelectableTextContributionStyle.BOLD));
		
		// The remarks heading text is set once; only its visibility follows the buyer's remarks.
		myRemarksLabelContribution.setText(Messages.getString("CustomerPanel.remarks_label"));
		
		addContribution(myRemarksContribution = 
				new SelectableTextContributionImpl(SelectableTextContributionStyle.NORMAL));

		addContribution(myDeliveryNotesContribution = 
			new SelectableTextContributionImpl(SelectableTextContributionStyle.NORMAL));
		
	}

	public void setInput(IShop shop, IBuyer customer) {
		myShop = shop;
		myCustomer = customer;
		updateCustomer();
	}
	
	public void updateCustomer() {		
		setContentVisible(myCustomer != null); // make visible or not
	}
	
	private void setRemarksVisible(boolean visible) {
		myRemarksLabelContribution.setVisible(visible);
		myRemarksContribution.setVisible(visible);
	}
	
	private void setContentVisible(boolean aVisible) {
		myFullNameContribution.setVisible(aVisible);
		myEmailContribution.setVisible(aVisible);
		myAddressContribution.setVisible(aVisible);
		
		// Name, email and address rows follow the flag directly, while remarks and notes are only
		// forced hidden here and otherwise depend on the buyer.
		if (!aVisible) { // also hide remarks and delivery notes
			setRemarksVisible(false);
			myDeliveryNotesContribution.setVisible(false);
		} else {
			myFullNameContribution.setText(CustomerUtil.getFullName(myCustomer));
			myEmailContribution.setText(myCustomer.getEmail());
			PhoneNumber phoneNumber = myCustomer.getPhoneNumber();
			String company = 
					myCustomer.getCompanyName() == null ? "" : myCustomer.getCompanyName();
			// Building, floor and door are each formatted by their own message and joined with the
			// placeSeparator message; null or empty parts are skipped.
			StringBuffer place = new StringBuffer();
			addPlacePart(place, myCustomer.getBuilding(), "CustomerPanel.building");
			addPlacePart(place, myCustomer.getFloor(), "CustomerPanel.floor");
			addPlacePart(place, myCustomer.getDoor(), "CustomerPanel.door");
			String fullCompany;
			// When both company and place exist they go through the fullCompany message; otherwise
			// at most one is non-empty, so concatenation yields that one or "".
			if (!"".equals(company) && place.length() != 0) {
				fullCompany = Messages.getString("CustomerPanel.fullCompany", company, place.toString());
			} else {
				fullCompany = company + place.toString();
			}
			String addressText = formatBuyerAddress(myCustomer.getAddress());
            String deliveryZone = myCustomer.getDeliveryZone();
            if (deliveryZone != null && !deliveryZone.equals("")) {
                addressText = addressText + Messages.getString("CustomerPanel.deliveryZone", deliveryZone);
            }
			// Chooses the message with or without the company part; the phone number object is
			// dereferenced in both cases, so the buyer must have one.
			String fullAddress = 
					"".equals(fullCompany) ? Messages.getString("CustomerPanel.addressAndPhone",
							addressText, phoneNumber.getPhoneNumber()) :
						Messages.getString("CustomerPanel.addressAndPhonePlusFullCompany", 
								addressText, 
								phoneNumber.getPhoneNumber(), 
								fullCompany);
			myAddressContribution.setText(fullAddress);
			
			String remarks = myCustomer.getRemarks();
			// Null and empty remarks are treated alike: both remark rows are hidden.
			boolean hasRemarks = !(remarks == null || "".equals(remarks));
			setRemarksVisible(hasRemarks);
			if (hasRemarks) {
				myRemarksContribution.setText(remarks);	
			}
			String deliveryNotes = myCustomer.getDeliveryInformation();
			boolean hasDeliveryNotes = !(deliveryNotes == null || "".equals(deliveryNotes));
			myDeliveryNotesContribution.setVisible(hasDeliveryNotes);
			if (hasDeliveryNotes) {
				myDeliveryNotesContribution.setText(
						Messages.getString("CustomerPanel.deliveryNotes", deliveryNotes));
			}
		}
		
		// Runs after the text and visibility changes of either branch.
		updateText();
	}

    /**
     * Uses address1 and address2 on two lines when either is set, otherwise the single address
     * field. The result is wrapped in the street-number message when a number exists, and then
     * always in the postal-code-and-city message. Example: address1 "Main St", no address2 and
     * number "5" give the street-number message for "Main St" and "5", with postal code and city
     * added next.
     */
    private String formatBuyerAddress(Address address) {
        String strAddress = "";

        if (isEmpty(address.getAddress1()) && isEmpty(address.getAddress2())) { // fall back to the single address field
            strAddress = safeText(address.getAddress());
        } else {
            strAddress = address.getAddress1() +
                    (isEmpty(address.getAddress2()) ? "" : ("\n" + address.getAddress2()));
        }
        if (!isEmpty(address.getStreetNumber())) {
            strAddress = Messages.getString("CustomerPanel.addressWithStreetNumber",
                    strAddress,
                    address.getStreetNumber());
        }

        strAddress = Messages.getString("CustomerPanel.addressWithPostalCodeAndCity",
                strAddress,
                address.getPostalCode(),
                address.getCity());

        return strAddress;
    }

    private boolean isEmpty (String text) {
        if ((text == null) || "".equals(text)) {
            return true;
        }
        return false;
    }

    private String safeText (String text) {
        return (text == null) ? "" : text;
    }

	/**
	 * Example: building "B" followed by floor "2" gives the building message for "B", then the
	 * separator, then the floor message for "2"; a null part adds nothing.
	 */
	private void addPlacePart(StringBuffer place, String part, String partMessageID) {
		String partText = part == null ? "" : part;
		if (!"".equals(partText)) {
			if (place.length() != 0) {
				place.append(Messages.getString("CustomerPanel.placeSeparator"));
			}
			place.append(Messages.getString(partMessageID, partText));
		}
	}
	
	public void setCustomerActivationListener(
			CustomerActivationListener customerActivationListener) {
		myCustomerActivationListener = customerActivationListener;
	}
	
}
