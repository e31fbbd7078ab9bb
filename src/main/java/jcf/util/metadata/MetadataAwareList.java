/*
 * A List view that forwards each element operation to the list it wraps and carries a
 * ResultSetMetaData alongside it. The metadata stays null until setMetadata is called.
 */
package jcf.util.metadata;

import java.sql.ResultSetMetaData;
import java.util.AbstractList;
import java.util.List;

/**
 * 주어진 List 위에서 동작하며 컬럼 메타데이터를 함께 가진 List.
 */
public class MetadataAwareList extends AbstractList implements MetadataAware {

	private final List list;

	private ResultSetMetaData metadata;

	public MetadataAwareList(List list) {
		this.list = list;
	}

	public ResultSetMetaData getMetadata() {
		return metadata;
	}

	public void setMetadata(ResultSetMetaData metadata) {
		this.metadata = metadata;
	}

	/**
	 * AbstractList builds iteration and the other List operations on these five methods, so
	 * changes made through the view reach the wrapped list.
	 */
	public Object get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	public Object set(int index, Object element) {
		return list.set(index, element);
	}

	public void add(int index, Object element) {
		list.add(index, element);
	}

	public Object remove(int index) {
		return list.remove(index);
	}
}
