package com.ellerel.medcad.definitions.modal;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Defines a form input property that is represented as a checkbox or dropdown.
 * Value of the form input will be of class {@link SwitchInput.Selection#getValue()}.
 * 
 * @see SwitchInput.Selection
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SwitchInput extends BaseInput {
  /**
   * Values to be displayed to the user in checkboxes or options in selector.
   */
  private List<Selection> selections;

  /**
   * Determines how selected values should be displayed in the form.
   * 
   * If multiSelection == false:
   *   should display as selector
   *   should disable selection locking while any value is selected
   * else:
   *   should display as group of checkboxes
   */
  private Boolean multiSelection;

  /**
   * Leaves multiSelection null rather than false, unlike the public constructors, and starts with
   * an empty mutable list; it can be reached only from inside the class or by reflection.
   */
  private SwitchInput() {
    this(new ArrayList<>(), null);
  }

  /**
   * Constructs a switch input with default values
   * 
   * @param selections list of selectable values
   */
  public SwitchInput(List<Selection> selections) {
    // Defaults to single selection, so the input shows as a selector.
    this(selections, false);
  }

  /**
   * Constructs a switch input
   * 
   * @param selections     list of selectable values
   * @param multiSelection whether or not multiple values should be selectable
   */
  public SwitchInput(List<Selection> selections, Boolean multiSelection) {
    super(InputType.SWITCH);

    // The list is stored as passed, not copied, so later changes by the caller show through here.
    this.selections = selections;
    this.multiSelection = multiSelection;
  }

  /**
   * Value to be displayed in the form for a switch
   */
  @Data
  @NoArgsConstructor(access = AccessLevel.PRIVATE)
  public static class Selection {
    /**
     * Whether or not value is selected
     */
    private Boolean selected;

    /**
     * Shown to user
     */
    private String translation;

    /**
     * Actual value that should be sent to plugin if it is selected
     */
    private Object value;

    /**
     * Constructs a selection with default values
     * 
     * @param translation translation to be used for the selection
     * @param value       value that will be used for the selection
     */
    public Selection(String translation, Object value) {
      // New selections start unselected.
      this(translation, value, false);
    }

    /**
     * Constructs a selection
     * 
     * @param translation translation to be used for the selection
     * @param value       value that will be used for the selection
     * @param selected    whether or not value is selected
     */
    public Selection(String translation, Object value, Boolean selected) {
      this.translation = translation;
      this.value = value;
      this.selected = selected;
    }
  }
}
