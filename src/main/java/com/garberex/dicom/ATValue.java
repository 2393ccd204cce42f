package com.garberex.dicom;

import java.io.Serializable;

/**
 * Class to represent the type AT (attribute tag).
 */
public class ATValue implements Serializable {
    private static final long serialVersionUID = 1L;
    private int group;
    private int element;

    /**
     * construct an at element
     *
     * @param group   the group part of the at element
     * @param element the element part of the at data element.
     */
    public ATValue(int group, int element) {
        this.group = group;
        this.element = element;
    }

    /**
     * return the group of the at element
     *
     * @return the group of this at element
     */
    public int getGroup() {
        return group;
    }

    /**
     * return the element of the at element
     *
     * @return the element of this at element
     */
    public int getElement() {
        return element;
    }

    public boolean equals(Object o)	{
        if (o == null)
            return false;
        if (!(o instanceof ATValue))
            return false;
        ATValue atValue = (ATValue) o;
        return atValue.group == this.group && atValue.element == this.element;
    }

    public int hashCode() {
        // Equal tags always hash equal because both fields are used, but distinct tags can
        // collide: group 1 element 0 and group 0 element 255 both hash to 255.
        return (255 * group + element);
    }

}
