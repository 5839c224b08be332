/*
 * Groups a list of page summaries under an id and name, with null-safe, bounds-checked access.
 */
package com.pelrofen.camcard.entity;

import java.util.ArrayList;

public class PageGroup {

	private ArrayList<ContactSummary> pages;

	private String name;

	private long id;

	public PageGroup(long id, String name, ArrayList<ContactSummary> pages,
			boolean multiSided) {
		this.id = id;
		this.name = name;
		this.pages = pages;
	}

	public ContactSummary getPage(int index) {
		if (pages != null && index < pages.size() && index >= 0)
			return pages.get(index);
		return null;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<ContactSummary> getPages() {
		return pages;
	}

	public int getPageCount() {
		if (pages != null)
			return pages.size();
		return 0;
	}

	/**
	 * True only when the list is non-null, non-empty and every page is selected; an empty or null
	 * list gives false.
	 */
	public boolean allPagesDone() {
		boolean allDone = false;
		if (pages != null) {
			for (ContactSummary page : pages) {
				if (page.isSelected())
					allDone = true;
				else
					return false;
			}
		}
		return allDone;
	}

}
