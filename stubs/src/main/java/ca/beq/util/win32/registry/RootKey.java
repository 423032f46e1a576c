// Stand-in for jRegistryKey's RootKey (the Windows registry's root keys).
package ca.beq.util.win32.registry;

public enum RootKey {
	HKEY_CLASSES_ROOT, HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE
}
