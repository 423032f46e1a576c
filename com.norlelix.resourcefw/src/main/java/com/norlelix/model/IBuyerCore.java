package com.norlelix.model;

/**
 * Model side of a buyer; the resource framework's buyer narrows it.
 */
public interface IBuyerCore {
}
