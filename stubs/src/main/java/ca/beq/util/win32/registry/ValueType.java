// Stand-in for jRegistryKey's ValueType (the Windows registry's value types).
package ca.beq.util.win32.registry;

public enum ValueType {
	REG_SZ
}
