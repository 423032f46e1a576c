package com.norlelix.model;

/**
 * Model side of an order; the resource framework's order narrows {@link #getBuyer()}.
 */
public interface IOrderCore {
	IBuyerCore getBuyer();
}
