package com.norlelix.resourcefw.test;

/**
 * Makes the answers of a scenario line; named by class in the scenario, built by its no-arg
 * constructor.
 */
public interface UrlGenerator
{
	String getNextValue();

	boolean isDone();
}
