/*
 * Checks that MapFile entries survive in the file: every new MapFile reads back what setMap and
 * setValue wrote, and a rewrite leaves comments and other lines as they were.
 */
package com.norlelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void valuesSurviveANewInstance() {
		String path = new File(folder.getRoot(), "sub/user.properties").getPath();
		// Neither the file nor its sub folder exists yet, which gives an empty map.
		assertTrue(new MapFile(path, "=").getMap().isEmpty());
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("PrintFooter", "  Thank you\nSee you soon");
		// Values with leading spaces, a line break, backslashes, a non-ASCII letter and the
		// separator itself must come back unchanged.
		values.put("Template", "C:\\reports\\Z\u00fcrich=1");
		new MapFile(path, "=").setMap(values);
		new MapFile(path, "=").setValue("Login", "shop");
		MapFile reread = new MapFile(path, "=");
		assertEquals("  Thank you\nSee you soon", reread.getValue("PrintFooter"));
		assertEquals("C:\\reports\\Z\u00fcrich=1", reread.getValue("Template"));
		assertEquals("shop", reread.getValue("Login"));
		values.remove("Template");
		reread.setMap(values);
		// setMap replaces all entries: only PrintFooter is left, so Template and Login are both
		// gone.
		assertEquals(1, new MapFile(path, "=").getMap().size());
	}

	@Test
	public void commentsContinuedLinesAndUntouchedEntriesStay() throws Exception {
		File file = folder.newFile("config.ini");
		String bundles = "osgi.bundles=a.jar@2:start,\\" + System.lineSeparator() + "  b.jar";
		Files.write(file.toPath(), ("#Product Runtime Configuration File" + System.lineSeparator() + bundles
				+ System.lineSeparator() + "osgi.nl=de").getBytes(StandardCharsets.ISO_8859_1));
		MapFile config = new MapFile(file.getPath(), "=");
		// The trailing backslash joins the next line, whose leading spaces are dropped:
		// "a.jar@2:start," + "b.jar".
		assertEquals("a.jar@2:start,b.jar", config.getValue("osgi.bundles"));
		config.setValue("osgi.nl", "fr_CH");
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		assertEquals("#Product Runtime Configuration File" + System.lineSeparator() + bundles + System.lineSeparator()
				+ "osgi.nl=fr_CH" + System.lineSeparator(), text);
	}
}
