/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a name qualified by a namespace index (browse names).
 */

package org.opcfoundation.ua.builtintypes;

public class QualifiedName {

	public static final QualifiedName NULL = new QualifiedName(0, null);

	private final int namespaceIndex;
	private final String name;

	public QualifiedName(String name) {
		this(0, name);
	}

	public QualifiedName(int namespaceIndex, String name) {
		this.namespaceIndex = namespaceIndex;
		this.name = name;
	}

	public int getNamespaceIndex() {
		return namespaceIndex;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QualifiedName && ((QualifiedName) o).namespaceIndex == namespaceIndex && java.util.Objects.equals(((QualifiedName) o).name, name);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(namespaceIndex, name);
	}

	@Override
	public String toString() {
		return namespaceIndex == 0 ? name : namespaceIndex + ":" + name;
	}
}
