/*
 * Describes one planned edit of a DICOM element: a value supplier and flags for creating, removing
 * or, for sequences, emptying it first. Constructors that take a plain Object wrap it in a
 * supplier that ignores its arguments.
 */
package com.ellerel.dicom.library.dcm4che;

import lombok.Getter;
import lombok.Setter;

import org.dcm4che3.data.Attributes;

public class ChangeTag {

	/**
	 * Computes the new value from the attributes being edited and the tag number, so a value can
	 * depend on the element's current content.
	 */
	public interface TagValue {
		Object getValue(Attributes attr, int tag);
	}

	@Getter
	@Setter
	private TagValue value;
	@Getter
	@Setter
	private boolean create;
	@Getter
	@Setter
	private boolean remove;
	@Getter
	@Setter
	private boolean mustBeEmpty;

	/**
	 * Resolves to the four-flag Object constructor, leaving all flags false.
	 */
	public ChangeTag(Object value) {
		this(value, false, false, false);
	}

	public ChangeTag(Object value, boolean createIfNotExist) {
		this(value, createIfNotExist, false, false);
	}

	/**
	 * Here the third argument is mustBeEmpty, not remove; remove stays false.
	 */
	public ChangeTag(Object value, boolean createIfNotExist, boolean mustBeEmpty) {
		this((attr, tag) -> value, createIfNotExist, false, mustBeEmpty);
	}

	public ChangeTag(TagValue value) {
		this(value, false, false, false);
	}

	public ChangeTag(TagValue value, boolean createIfNotExist) {
		this(value, createIfNotExist, false, false);
	}

	public ChangeTag(TagValue value, boolean createIfNotExist, boolean mustBeEmpty) {
		this(value, createIfNotExist, false, mustBeEmpty);
	}

	/**
	 * The supplier yields null; with remove true, updateTag deletes the element without reading
	 * it.
	 */
	public ChangeTag(boolean remove) {
		this((attr, tag) -> null, false, remove, false);
	}

	public ChangeTag(Object value, boolean createIfNotExist, boolean remove, boolean mustBeEmpty) {
		this((attr, tag) -> value, createIfNotExist, remove, mustBeEmpty);
	}

	public ChangeTag(TagValue value, boolean createIfNotExist, boolean remove, boolean mustBeEmpty) {
		this.value = value;
		this.remove = remove;
		this.create = createIfNotExist;
		this.mustBeEmpty = mustBeEmpty;
	}

	@Override
	public String toString() {
		return "{create=" + create + ", remove=" + remove + ", mustBeEmpty=" + mustBeEmpty + "}";
	}
}
