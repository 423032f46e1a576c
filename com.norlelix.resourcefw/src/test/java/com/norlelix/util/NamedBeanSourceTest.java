package com.norlelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.junit.Test;

public class NamedBeanSourceTest {
	@Test
	public void beansComeFromTheMapWithTranslatedNamesAndValues() {
		Properties map = new Properties();
		map.setProperty("Star", "1B69");
		map.setProperty("Epson", "1D5601");
		NamedBeanSource source = new NamedBeanSource(map, key -> "Cut " + key, StringUtil::hexToString);
		NamedBean epson = source.getItemByInternalName("Epson");
		assertEquals("Cut Epson", epson.getDisplayName());
		assertEquals("\u001dV\u0001", epson.getValue());
		assertEquals("Epson", source.getDefaultItem().getInternalName());
		assertNull(source.getItemByInternalName("Citizen"));
	}

	@Test
	public void valuesStayAsWrittenWithoutValueTranslation() {
		Properties map = new Properties();
		map.setProperty("PrintOrder", "PrintOrder.jasper");
		NamedBeanSource source = new NamedBeanSource(map, key -> key, null);
		source.getItems().add(new NamedBean("Receipt", "Receipt", "Receipt.jasper"));
		assertEquals("PrintOrder.jasper", source.getItemByInternalName("PrintOrder").getValue());
		assertEquals("Receipt.jasper", source.getItemByInternalName("Receipt").getValue());
		assertNull(new NamedBeanSource(new Properties(), key -> key, null).getDefaultItem());
	}
}
