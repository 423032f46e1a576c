/*
 * Keeps configuration key/value pairs from a properties file under the local store. The file is
 * loaded into memory once, when the single instance is first created. getReceipts reads a
 * comma-separated entry, and reset replaces the whole configuration and writes it back to the same
 * file.
 */
package com.norlelix.ui.config;

import com.norlelix.ui.util.FileUtils;
import com.norlelix.util.LocalStoreUtil;
import com.norlelix.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Gatekeper for PepperShop configuration data.
 * 
 *
 */
public class PeppershopConfiguration {
	private static PeppershopConfiguration instance = null;
	
	private static final String STORE_FILE = "peppershop_configuration.properties";

	private static final String RECEIPTS = "receipts";
	
	private Properties properties;
	
	private String path = LocalStoreUtil.getLocalStorePath() + File.separator + STORE_FILE;
	
	public static PeppershopConfiguration getInstance() {
		if (instance == null) {
			instance = new PeppershopConfiguration();
		}
		return instance;
	}
	
	private PeppershopConfiguration() {
		properties = new Properties();
		// A missing file leaves the properties empty, so getReceipts then returns an empty list.
		if (FileUtils.fileExists(path)) {
			try (FileReader reader = new FileReader(path)) {
				properties.load(reader);
			} catch (FileNotFoundException e) {
				LogUtil.error("Cannot load peppershop configuration", e);
			} catch (IOException e) {
				LogUtil.error("Cannot load peppershop configuration", e);
			}
		}
	}
	
	public List<String> getReceipts() {
		List<String> result = new ArrayList<String>();
		String rawList = properties.getProperty(RECEIPTS);
		if (rawList != null) {
			// Splits on commas and any spaces around them, so "a , b,c" gives a, b and c; an empty
			// value yields one empty item.
			String[] items = rawList.split(" *, *");
			for (String item : items) {
				result.add(item);
			}
			return result;
		} else {
			return result;
		}
	}
	
	public void reset(Map<String, String> configuration) {
		// Clearing first drops every key absent from the given map; a null map saves an empty
		// configuration.
		properties.clear();
		if (configuration != null) {
			properties.putAll(configuration);
		}
		// Failures are only logged, so the in-memory values stay replaced even when the file was
		// not written.
		try (FileOutputStream out = new FileOutputStream(path)) {
			properties.store(out, "");
		} catch (FileNotFoundException e) {
			LogUtil.error("Cannot save peppershop configuration", e);
		} catch (IOException e) {
			LogUtil.error("Cannot save peppershop configuration", e);
		}
		
	}
}
