package com.norlelix.ui.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/** In the order a user goes: the login first, the work views after it. */
@RunWith(Suite.class)
@SuiteClasses({ LoginTest.class, OrdersTest.class, LiveOrdersTest.class, ProductsTest.class,
        EmergencyTest.class, PreferencesTest.class })
public class AllTests {
}
