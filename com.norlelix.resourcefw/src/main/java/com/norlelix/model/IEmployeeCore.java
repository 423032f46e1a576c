package com.norlelix.model;

/**
 * Model side of a employee; the resource framework's employee extends it.
 */
public interface IEmployeeCore {
}
