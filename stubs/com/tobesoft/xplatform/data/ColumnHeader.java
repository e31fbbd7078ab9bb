/*
 * Stand-in for com.tobesoft.xplatform.data.ColumnHeader of the XPlatform server library, which no package
 * registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.xplatform.data;

/**
 * A dataset column: name, type (2 string, 3 int, 5 big whole number, 7 decimal, 9 date, 12 binary)
 * and size.
 */
public class ColumnHeader {

	private final String name;

	private final int type;

	private final int size;

	ColumnHeader(String name, int type, int size) {
		this.name = name;
		this.type = type;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	int getType() {
		return type;
	}

	int getSize() {
		return size;
	}
}
