/*
 * Holds a mutable public pair of strings, both null until set.
 */
package com.pelrofen.camcard.entity;

public class KeyValuePair
{
		public String key = null;
		public String value = null;
		public KeyValuePair(String _key, String _value)
		{
			key = _key;
			value = _value;
		}
}
