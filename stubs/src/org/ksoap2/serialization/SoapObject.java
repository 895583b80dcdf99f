/*
 * Stand-in for the ksoap2 SOAP client library: an element with child elements (the request's
 * operation, or a complex value of the reply), its children kept in order as properties.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo property) {
		properties.add(property);
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** The value of the first child of that local name. */
	public Object getProperty(String name) {
		PropertyInfo property = find(name);
		if (property == null)
			throw new RuntimeException("illegal property: " + name);
		return property.value;
	}

	/**
	 * A null defaultValue throws a NullPointerException here, where ksoap2 returns an empty
	 * string.
	 */
	public String getPropertySafelyAsString(String name, Object defaultValue) {
		PropertyInfo property = find(name);
		if (property == null)
			return defaultValue.toString();
		return property.value == null ? "" : property.value.toString();
	}

	private PropertyInfo find(String name) {
		for (PropertyInfo property : properties) {
			if (property.name.equals(name))
				return property;
		}
		return null;
	}

	/** "anyType{}" for an empty element. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("anyType{");
		for (PropertyInfo property : properties)
			text.append(property.name).append('=').append(property.value).append("; ");
		return text.append('}').toString();
	}
}
