/*
 * Returns the delivery tax rate for an order's buyer country as a string. It is read from
 * reports/taxes.properties in the plug-in bundle under COUNTRY.delivery, and 5.5 is the fallback.
 */
package com.norlelix.ui.print;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.Activator;
import com.norlelix.util.LogUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class TaxRateSource {

	private final static String DEFAULT_COUNTRY = "";
	private final static String DEFAULT_DELIVERY = "5.5";

	public String getTaxRate(IOrder order) {
		String country = order.getBuyer().getCountry();
		if (country == null) country = DEFAULT_COUNTRY;
		// The country is upper-cased before building the key, so a buyer country de looks up
		// DE.delivery.
		country = country.toUpperCase();
		String key = country + ".delivery";
		// The properties file is loaded again on every call, and nothing is cached.
		Properties properties = new Properties();
		URL resource = Activator.getInstance().getBundle().getResource("reports/taxes.properties");
		String taxRate = null;

		try {
			properties.load(resource.openStream());
			taxRate = properties.getProperty(key);
		} catch (IOException e) {
			LogUtil.error("Error while reading taxes", e);
		}

		// A missing, empty or whitespace-only entry, or a read failure, all give the 5.5 default.
		if (taxRate == null || taxRate.trim().matches("")) taxRate = DEFAULT_DELIVERY;

		return taxRate;
	}
}
