/*
 * Serializable holder of two public strings, a type code and name.
 */
package com.torrono.imusic.kalaok.util;

public class WorksType implements java.io.Serializable {

	public String m_typeCode;
	public String m_typeName;
}
