/*
 * Compiles every JasperReports .jrxml template under the reportTemplates directory, found relative
 * to the working directory, into .jasper files in a mirrored reports tree. main calls run, which
 * starts the recursive compileDir walk, and a JRException ends the walk and is printed.
 */
package com.norlelix.ui.print;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

public class CompileTemplates {
    private static final String TEMPLATES_DIR = "reportTemplates";
    private static final String REPORTS_DIR = "reports";

    public static void main(String[] args) {
        try {
            new CompileTemplates().run();
        } catch (JRException e) {
            e.printStackTrace();
        }
    }

    public void run() throws JRException {
        File reportsDir = new File(TEMPLATES_DIR);
        compileDir(reportsDir);
    }

    private void compileDir(File dir) throws JRException {
        // Replacing the leading directory name mirrors the path, so reportTemplates/orders becomes
        // reports/orders.
        File resultDir = new File(dir.getPath().replaceAll("^" + TEMPLATES_DIR,
            REPORTS_DIR));
        for (File item: dir.listFiles()) {
            if (item.isDirectory())
                compileDir(item);
            else if (item.getName().endsWith(".jrxml")) {
                // The directory is created only when a template is present, so folders without
                // templates get no output directory.
                resultDir.mkdirs();
                String resultName = resultDir + "/"
                        + item.getName().replaceAll("\\.jrxml$", ".jasper");
                System.out.println("Compiling " + resultName + "...");
                JasperCompileManager.compileReportToFile(item.getAbsolutePath(),
                    resultName);
            }
        }
    }
}
