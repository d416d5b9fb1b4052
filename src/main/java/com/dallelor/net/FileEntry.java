/*
 * Plain mutable holder that directory-listing parsing fills field by field.
 */
package com.dallelor.net;

/**
 * One entry of a parsed directory listing.
 */
public class FileEntry {
	public String name;
	public int size;
	public long modified;
	public boolean directory;
}
