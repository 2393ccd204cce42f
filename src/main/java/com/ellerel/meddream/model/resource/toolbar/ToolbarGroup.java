/*
 * A named group of toolbar actions of one action type, checked by Bean Validation and compared by
 * field values.
 */
package com.ellerel.meddream.model.resource.toolbar;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode
@NoArgsConstructor
public class ToolbarGroup<T extends ToolbarAction> {
	@NotNull
	public ToolbarButtonGroupName uniqueName;

	@Valid
	public List<T> actions = new ArrayList<>();

	public ToolbarGroup(ToolbarButtonGroupName uniqueName) {
		this.uniqueName = uniqueName;
	}

	public ToolbarGroup(ToolbarButtonGroupName uniqueName, T... actions) {
		this.uniqueName = uniqueName;
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size, so later
		// adds to actions would fail.
		this.actions = new ArrayList<>(Arrays.asList(actions));
	}
}
