// Stand-in for jRegistryKey's RegistryValue: a named, typed value of a registry key.
package ca.beq.util.win32.registry;

public class RegistryValue {
	final String name;
	final Object data;

	/** Only REG_SZ exists here, so the type adds nothing: every value is kept as text. */
	public RegistryValue(String name, ValueType type, Object data) {
		this.name = name;
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public String getStringValue() {
		return data == null ? null : data.toString();
	}
}
