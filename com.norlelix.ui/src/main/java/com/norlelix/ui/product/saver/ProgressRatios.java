/*
 * Shared progress fractions, each between 0 and 1; TRIPLE_STEP_1 and TRIPLE_STEP_2 are both 0.4.
 */
package com.norlelix.ui.product.saver;

public interface ProgressRatios {
    double SAVER_INITIALIZATION = 0.1;
    double RELOAD = 0.03;

    double ACTIVE_PART = 0.8;
    double TRIPLE_STEP_1 = 0.4;
    double TRIPLE_STEP_2 = 0.4;
    double ATTACHER_CREATION = 0.6;
}
