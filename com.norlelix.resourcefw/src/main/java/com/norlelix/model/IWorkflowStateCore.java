package com.norlelix.model;

/**
 * Model side of a workflow state; the resource framework's workflow state extends it.
 */
public interface IWorkflowStateCore {
}
