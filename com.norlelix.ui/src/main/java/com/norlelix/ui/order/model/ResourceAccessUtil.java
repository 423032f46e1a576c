/*
 * Empty base class of OrderUtil; it declares no members.
 */
package com.norlelix.ui.order.model;

public class ResourceAccessUtil {
}
