package com.norlelix.ui.workbench.presentation;

/**
 Makes part take up the entire allotted presentation area.
 */
public interface IFullSizeRequestor {

}
