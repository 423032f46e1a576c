/*
 * Builds a JUnit suite with one test per numbered scenario file in testfiles/scenarios. Each test
 * replays the operations stored in the scenario's input.bin through a CommandSaverTestInteraction
 * run against the matching .tsc file. It adds no result checks of its own.
 */
package com.norlelix.ui.product.command;

import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.saver.IInterfaceOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestSuite;

/**
 * Лежащие в testfiles каталоге сценарии можно загрузить из каталога, выполнить их и
 * проверить выходные данные. 
 */
public class TestSavedScenarios extends CommandSaverTestBase
{
    /**
     * Scenario name without extension, also used as the test name and as the folder holding
     * input.bin.
     */
    private String nameBase;

    public static TestSuite suite()
    {
        TestSuite suite = new TestSuite();
        for (String scenarioName : getScenarioNames())
        {
            suite.addTest(new TestSavedScenarios(scenarioName));
        }
        return suite;
    }

    private static List<String> getScenarioNames()
    {
        List<String> result = new ArrayList<>();
        File scenarioDir = new File("testfiles/scenarios/");
        for (String fileName : scenarioDir.list())
        {
            // Only one digit is allowed: scenario3.tsc matches, scenario12.tsc does not.
            if (fileName.matches("scenario\\d\\.tsc"))
            {
                // Strips the extension, so "scenario3.tsc" becomes "scenario3".
                result.add(fileName.replaceAll(".tsc$", ""));
            }
        }
        // Sorted so the suite runs scenarios in a fixed name order.
        Collections.sort(result);
        return result;
    }

    public TestSavedScenarios(String nameBase)
    {
        this.nameBase = nameBase;
    }

    @Override
    protected void runTest() throws Throwable
    {
        // Sets the inherited TIMEOUT to 15000 before each scenario runs.
        TIMEOUT = 15000;
        doTest();
    }

    @Override
    public String getName()
    {
        return nameBase;
    }

    public void doTest() throws Throwable
    {
        new CommandSaverTestInteraction() {
            @Override
            protected void checkResults()
            {
            }

            @Override
            protected Iterable<IInterfaceOperation> getOperation(List<Item> items)
            {
                try (FileInputStream fileIn = new FileInputStream("testfiles/scenarios/" + nameBase + "/input.bin");
                    ObjectInputStream in = new ObjectInputStream(fileIn))
                {
                    // The file holds the operation list first, then the cache read by
                    // restoreCache; reading must follow that order.
                    Object obj = in.readObject();
                    List<IInterfaceOperation> result = (List<IInterfaceOperation>) obj;
                    restoreCache(in);
                    in.close();
                    return result;
                }
                catch (IOException e)
                {
                    // Checked exceptions are wrapped because getOperation declares none.
                    throw new RuntimeException(e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }.run("testfiles/scenarios/" + nameBase + ".tsc");
    }
}
