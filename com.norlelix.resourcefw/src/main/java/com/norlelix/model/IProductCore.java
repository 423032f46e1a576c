package com.norlelix.model;

/**
 * Model side of a product; the resource framework's product extends it.
 */
public interface IProductCore {
}
