package jcf.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 한 페이지의 목록과 페이지 정보(전체 건수, 페이지 크기, 페이지 번호)를 함께 가진 List.
 */
public class PaginatedList extends ArrayList {

	private int totalSize;

	private int pageSize;

	private int pageIndex;

	public PaginatedList(Collection page, int totalSize, int pageSize, int pageIndex) {
		super(page);
		this.totalSize = totalSize;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
