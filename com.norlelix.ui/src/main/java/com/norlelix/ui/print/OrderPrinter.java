/*
 * Prints orders through JasperReports and can then send a cut command to the printer. Both print
 * overloads end in the collection one. It fills the template chosen by getFileName with a
 * JROrdersDataSource over the orders and the preference footer, picks a PrintService from the
 * PrinterName preference, and exports to it without dialogs. Afterwards the PaperCutSettings for
 * that printer decide whether cutPaper sends a raw byte sequence looked up through
 * PrinterParametersSource. Templates, subreports and cut data are all read from the plug-in bundle
 * via Activator.
 */
package com.norlelix.ui.print;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.Activator;
import com.norlelix.ui.config.UserPreferenceStore;
import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.preferences.PaperCutSettings;
import com.norlelix.util.NamedBean;
import com.norlelix.util.NamedBeanSource;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaSizeName;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;

public class OrderPrinter {
	/**
	 * Bytes that cutPaper sends when getCutSequence finds neither the requested cut sequence nor a
	 * default one.
	 */
	private static final byte[] CUTTER_SEQUENCE;
	
	static {
		CUTTER_SEQUENCE = "".getBytes();
	}
	
	/**
	 * Passed to the report as SUBREPORT_LOADER. Only get is overridden, so the map itself stores
	 * nothing. Each lookup treats the key as a bundle resource path and opens a new stream on it,
	 * giving null if opening fails.
	 */
	private class SubreportLoader extends HashMap<String, InputStream> {
		private static final long serialVersionUID = 1L;

		@Override
		public InputStream get(Object key) {
			URL resource = Activator.getInstance().getBundle().getResource((String) key);
			try {
				return resource.openStream();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	private static final String BUNDLE_NAME = "com.norlelix.ui.print.messages"; //$NON-NLS-1$
	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, new BundleControl());
	private static final String REPORT_DIR = "reports";

	public final static String ORDER_PRINT_TEMPLATE = "OrderPrintTemplate";
	public final static String PRINTER_NAME = "PrinterName";
	public final static String PRINTER_FOOTER = "PrinterFooter";
	public final static String DEFAULT_TEMPLATE = "PrintOrder.jasper";

	public void print(IOrder order) throws JRException, IOException, PrinterException {
		List<IOrder> orders = new ArrayList<IOrder>();
		orders.add(order);

		print(orders);
	}

	/**
	 * The report is filled before a printer is looked up, so template or data errors raise
	 * JRException even when no printer exists. With no service it writes to stderr and returns
	 * without printing or cutting. The export asks for A4 and one copy and turns off both dialogs.
	 * Cutting starts only after exportReport returns.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void print(Collection<IOrder> orders) throws JRException, IOException, PrinterException {
		Map parameters = new HashMap();

		parameters.put("REPORT_RESOURCE_BUNDLE", bundle);
		parameters.put("SUBREPORT_LOADER", new SubreportLoader());

		URL reportUrl = Activator.getInstance().getBundle().getResource(getFileName());
		JasperPrint print = JasperFillManager.fillReport(reportUrl.openStream(), parameters, new JROrdersDataSource(orders, getPrinterFooter()));

		PrinterJob job = PrinterJob.getPrinterJob();

		PrintService service = getPrintService();

		if (service == null) {
			System.err.println("No printers found");
			return;
		}

		job.setPrintService(service);

		PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
		printRequestAttributeSet.add(MediaSizeName.ISO_A4);
		printRequestAttributeSet.add(new Copies(1));

		JRPrintServiceExporter exporter = new JRPrintServiceExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, service);
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, service.getAttributes());
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, printRequestAttributeSet);
		exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
		exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);
		exporter.exportReport();
		

		PaperCutSettings cutSettings = getPaperCutSettings(service.getName());
		if (cutSettings.isPaperCutOn()) {
			cutPaper(service, cutSettings.getPaperCutType());
		}
	}

	/**
	 * Turns each two-character sequence backslash-n in the stored footer into a real line break,
	 * so Thanks\nBye prints on two lines. A missing preference stays null.
	 */
	private String getPrinterFooter() {
		String result = UserPreferenceStore.getInstance().getString(PRINTER_FOOTER);
		if (result != null)
			result = result.replaceAll("\\\\n", "\n");
		return result;
	}

	private PaperCutSettings getPaperCutSettings(String printerName) {
		return new PaperCutSettings(UserPreferenceStore.getInstance(), printerName);
	}

	/**
	 * Sends the cut bytes as their own print job in the US-ASCII plain-text byte-array flavor. The
	 * anonymous Doc serves the same array as print data and as a stream. A PrintException is
	 * caught here and does not reach print.
	 */
	private void cutPaper(PrintService service, String cutType) {
		System.out.println("Cutting paper");
		DocFlavor flavor = DocFlavor.BYTE_ARRAY.TEXT_PLAIN_US_ASCII;
		PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
		DocPrintJob job = service.createPrintJob();
		byte[] sequence = getCutSequence(cutType);
		if (sequence == null)
			sequence = CUTTER_SEQUENCE;
		final byte[] printData = sequence;

		Doc doc = new Doc() {
			@Override
			public Reader getReaderForText() throws IOException {
				return null;
			}

			@Override
			public InputStream getStreamForBytes() throws IOException {
				return new ByteArrayInputStream(printData);
			}

			@Override
			public Object getPrintData() throws IOException {
				return printData;
			}

			@Override
			public DocFlavor getDocFlavor() {
				return flavor;
			}

			@Override
			public DocAttributeSet getAttributes() {
				return new HashDocAttributeSet();
			}
		};

		try {
			job.print(doc, attr);
		} catch (PrintException e1) {
		}
	}

	/**
	 * Looks up the cut type by internal name and falls back to the source's default item. Converts
	 * the value with the platform default charset and returns null only when neither item exists.
	 */
	private byte[] getCutSequence(String cutType) {
		NamedBean result = PrinterParametersSource.getCutSequences().getItemByInternalName(cutType);
		if (result == null)
			result = PrinterParametersSource.getCutSequences().getDefaultItem();
		return result != null ? result.getValue().getBytes() : null;
	}

	/**
	 * With no OrderPrintTemplate preference, null or empty, the path is reports/PrintOrder.jasper.
	 * Otherwise the preference is resolved in the template source, and an unknown name falls back
	 * to the default template. The bean's value is then prefixed with reports/.
	 */
	private String getFileName() {
		String reportFile = DEFAULT_TEMPLATE;
		String reportName = UserPreferenceStore.getInstance().getString(ORDER_PRINT_TEMPLATE);

		if (reportName != null && reportName.length() > 0) {
			NamedBeanSource templates = PrinterParametersSource.getTemplates();

			NamedBean description = templates.getItemByInternalName(reportName);

			if (description == null)
				description = templates.getDefaultItem();

			reportFile = description.getValue();
		}

		return new StringBuilder(REPORT_DIR).append('/').append(reportFile).toString();
	}

	/**
	 * Matches the PrinterName preference exactly against each installed service name. A missing
	 * preference or no match gives the system default, which is null when no printer exists, the
	 * case print checks for.
	 */
	private PrintService getPrintService() {
		String serviceName = UserPreferenceStore.getInstance().getString(PRINTER_NAME);

		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null))
			if (service.getName().equals(serviceName))
				return service;

		return PrintServiceLookup.lookupDefaultPrintService();
	}
}
