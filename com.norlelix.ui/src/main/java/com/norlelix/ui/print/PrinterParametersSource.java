/*
 * Lazily loads and caches printer option lists as NamedBeanSource objects: cut sequences, full
 * templates and receipt-specific templates. Each list is built from a properties file in the
 * plug-in bundle and owns a fixed slot in the static sources array. Display names are looked up
 * through Messages under a key prefix for each list, and cut sequence values pass through the hex
 * translation.
 */
package com.norlelix.ui.print;

import com.norlelix.ui.Activator;
import com.norlelix.ui.config.PeppershopConfiguration;
import com.norlelix.util.FileSystem;
import com.norlelix.util.ITranslation;
import com.norlelix.util.NamedBean;
import com.norlelix.util.NamedBeanSource;
import com.norlelix.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PrinterParametersSource {
	/**
	 * Slots by index: 0 cut sequences, 1 full templates, 3 specific templates. Once a slot is
	 * filled, it is returned as it is on every later call.
	 */
	private static NamedBeanSource sources[] = new NamedBeanSource[4];

	private static HexTranslation hexTranslator = new HexTranslation();

	public static NamedBeanSource getTemplates() {
		return getNamedBeanSource(1, "TemplateDescriptionSource.PrinterTemplates.", "reports/description_map_full.properties", null);
	}

	/**
	 * Returns beans in the order of the given names and skips names with no entry. A name listed
	 * twice yields the same bean twice.
	 */
	public static List<NamedBean> getSpecificTemplates(List<String> internals) {
		NamedBeanSource source = getNamedBeanSource(3, "TemplateDescriptionSource.PrinterTemplates.", "reports/description_specific.properties", null);
		List<NamedBean> rightItems = new ArrayList<NamedBean>();

		for (String internal : internals) {
			NamedBean bean = source.getItemByInternalName(internal);

			if (bean == null) {
				continue;
			}
			rightItems.add(bean);
		}

		return rightItems;
	}

	public static NamedBeanSource getCutSequences() {
		return getNamedBeanSource(0, "CutSequenceSource.CutSequences.", "reports/cut_sequence_map.properties", hexTranslator);
	}

	/**
	 * Builds a slot's source only on first request, and an IOException while reading the map file
	 * is rethrown unchecked. Because slot 1 pulls in the configured receipts through
	 * getSpecificTemplates, loading the full list also fills slot 3.
	 */
	private static NamedBeanSource getNamedBeanSource(int index, String parameter, String mapFile, ITranslation<String, String> valueTranslator) {
		if (sources[index] == null)
			try {
				sources[index] = new NamedBeanSource(FileSystem.loadProperties(Activator.getInstance().getBundle().getResource(mapFile).openStream()),
						new PropertiesTranslation(parameter), valueTranslator);

				// The configured receipt templates are offered among the full templates only.
				if (index == 1) {
					PeppershopConfiguration configuration = PeppershopConfiguration.getInstance();
					sources[index].getItems().addAll(getSpecificTemplates(configuration.getReceipts()));
				}

			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		return sources[index];
	}

	private static class HexTranslation implements ITranslation<String, String> {
		@Override
		public String translate(String value) {
			return value != null ? StringUtil.hexToString(value) : null;
		}
	}

	private static class PropertiesTranslation implements ITranslation<String, String> {
		private String baseKey;

		public PropertiesTranslation(String baseKey) {
			this.baseKey = baseKey;
		}

		@Override
		public String translate(String value) {
			// The key is the list's prefix followed by the given value, for example
			// CutSequenceSource.CutSequences. plus the value.
			return Messages.getString(baseKey + value);
		}
	}
}
