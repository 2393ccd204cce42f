/*
 * Holds a device's session options: the inherited session fields plus a maximum memory allocation.
 * validate normalises the two memory values, and merge fills this class's field before the
 * inherited ones.
 */
package com.ellerel.meddream.print.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.meddream.print.util.Utils;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString(callSuper = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrintSessionOptions extends PrintSessionParameters {
    private Integer maxMemoryAllocation;

    /**
     * Zero or negative values are cleared to null before the comparison. For example, an
     * allocation of 500 with a maximum of 200 becomes 200, but a maximum of -1 is dropped and
     * leaves 500 uncapped.
     */
    public void validate() {
        if (this.maxMemoryAllocation != null && this.maxMemoryAllocation <= 0) {
            this.maxMemoryAllocation = null;
        }
        if (this.memoryAllocation != null && this.memoryAllocation <= 0) {
            this.memoryAllocation = null;
        }
        if (this.memoryAllocation != null && this.maxMemoryAllocation != null
                && this.memoryAllocation > this.maxMemoryAllocation) {
            this.memoryAllocation = this.maxMemoryAllocation;
        }
    }

    /**
     * The maximum is merged here because the superclass merge handles only PrintSessionParameters
     * fields.
     */
    public void merge(PrintSessionOptions oldData) {
        if (oldData != null) {
            maxMemoryAllocation = Utils.requireNonNullElse(maxMemoryAllocation, oldData.maxMemoryAllocation);
            super.merge(oldData);
        }
    }
}
