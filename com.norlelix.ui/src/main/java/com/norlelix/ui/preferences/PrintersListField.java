/*
 * Offers the installed print services as printer choices and keeps per-printer paper cut settings
 * for the paper cut check box and list attached through setPaperCutControls. getItems measures
 * each printer's default paper width and caches whether it is narrow. Selection changes use that
 * cache to show or hide the paper cut controls and to swap the settings object they edit.
 * performOk validates the displayed settings, and doStore writes the printer choice and every
 * settings object kept in the map.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.MessageDialog;
import com.norlelix.util.LogUtil;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.eclipse.swt.widgets.Composite;

/**
 * Combo box with printer names. Specific for printers.
 * <p>
 * This field also saves paper cut specific options for each printer. 
 * The detail settings class is {@link PaperCutSettings}.
 * </p>
 *
 */
public class PrintersListField extends ListField {

    /**
     * Maps a printer name to whether its default paper is narrow; getItems fills it and
     * isSmallPrinter(String) reads it.
     */
    private Map<String, Boolean> paperSizes = new HashMap<String, Boolean>();
    
    private PaperCutCheck myPaperCutCheck;
    
    private PaperCutListField myPaperCutListField;
    
    /**
     * Settings currently shown in the paper cut controls, or null when the selected printer is not
     * narrow; saveDisplayedPaperCutSettings writes only into this object.
     */
    private PaperCutSettings myCurrentPaperCutSettings;
    
    /**
     * Set of paper cut settings loaded from preferences and for changing currently.
     */
    private Map<String, PaperCutSettings> myPrinter2PaperCutSettings = new HashMap<String, PaperCutSettings>();
    
    public PrintersListField(String name, String labelText, Composite parent, AmsterdamConfig config) {
        super(name, labelText, parent, config);
    }

    /**
     * Must be called before doLoad or any selection change, because selectionChanged calls methods
     * on both controls.
     */
    public void setPaperCutControls(PaperCutCheck paperCutCheck, PaperCutListField paperCutListField) {
        myPaperCutCheck = paperCutCheck;
        myPaperCutListField = paperCutListField;
    }
    
    /* (non-Javadoc)
     * @see com.norlelix.ui.preferences.ListField#getDefaultItem()
     */
    @Override
    protected String getDefaultItem() {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        // Empty string when the platform reports no default print service.
        return service == null ? "" : service.getName(); 
    }
    
    /* (non-Javadoc)
     * @see com.norlelix.ui.preferences.ListField#getItems()
     */
    @Override
    protected List<String> getItems() {
        List<String> result = new ArrayList<String>();
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            try {
                // The width is measured before the name is added, so a printer whose paper size
                // lookup throws is logged and left out of the list.
                boolean isSmall = isSmallPrinter(service);
                result.add(service.getName());
                paperSizes.put(service.getName(), isSmall);
            } catch (PrinterException e) {
                LogUtil.error("Error while getting default paper size for printer " + service.getName(), e);
            }
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.norlelix.ui.preferences.ListField#selectionChanged(java.lang.String)
     */
    @Override
    protected void selectionChanged(String printerName) {
        // store to settings of previous printer and show settings for current one
        saveDisplayedPaperCutSettings();
        // A printer name not seen by getItems counts as not narrow and hides the controls.
        boolean showPaperCutControls = isSmallPrinter(printerName);
        myPaperCutCheck.setVisible(showPaperCutControls);
        myPaperCutListField.setVisible(showPaperCutControls);
        if (showPaperCutControls) {
            // The first visit to a printer creates its settings object, which stays in the map and
            // is later stored by doStore even if left unchanged.
            if (!myPrinter2PaperCutSettings.containsKey(printerName)) {
                myPrinter2PaperCutSettings.put(printerName, new PaperCutSettings(printerName));
            }
            myCurrentPaperCutSettings = myPrinter2PaperCutSettings.get(printerName);
            myPaperCutCheck.setValue(myCurrentPaperCutSettings.isPaperCutOn());
            myPaperCutListField.resetList();
            myPaperCutListField.setValue(myCurrentPaperCutSettings.getPaperCutType());
        } else {
            myCurrentPaperCutSettings = null;
        }
    }
    
    /**
     * Store info about displayed paper cut settings into set of settings
     * <p>
     * The method required to not lose data if another printer selected. 
     * </p>
     */
    private void saveDisplayedPaperCutSettings() {
        if (myCurrentPaperCutSettings != null) {
            myCurrentPaperCutSettings.setPaperCutOn(myPaperCutCheck.getBooleanValue());
            myCurrentPaperCutSettings.setPaperCutType(myPaperCutListField.getValueToStore());
        }
    }
    
    public boolean performOk() {
        saveDisplayedPaperCutSettings();
        // Only the displayed printer is checked: paper cut switched on with an empty cut type
        // shows a warning and returns false to reject the OK.
        if (myCurrentPaperCutSettings != null && myCurrentPaperCutSettings.isPaperCutOn() &&
                "".equals(myCurrentPaperCutSettings.getPaperCutType()) ) {
            MessageDialog.showWarningMessage(getLabelControl().getShell(), 
                    Messages.getString("PrintersListField.WarningMessage")); //$NON-NLS-1$
            return false;
        } else {
            return true;
        }
    }
    
    private boolean isSmallPrinter(String printerName) {
        Boolean result = paperSizes.get(printerName);
        return result == null ? false : result.booleanValue();
    }
    
    private boolean isSmallPrinter(PrintService service) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintService(service);
        // The width comes from the printer job's default page in points of 1/72 inch; for example,
        // an A4 sheet at about 595 points is not narrow.
        if (job.defaultPage().getPaper().getWidth() < 500) {      //~= 17.64 cm 
            return true;
        }
        return false;
    }
    
    @Override
    protected void doLoad() {
        super.doLoad();
        // Runs the selection logic for the loaded printer so the paper cut controls match it.
        selectionChanged(getCurrentItem());
    }
    
    @Override
    protected void doStore() {
        super.doStore();
        // Captures edits still shown in the controls before every stored settings object is
        // written.
        saveDisplayedPaperCutSettings();
        for (PaperCutSettings paperCutSettings : myPrinter2PaperCutSettings.values()) { 
            paperCutSettings.store();
        }
    }
}
