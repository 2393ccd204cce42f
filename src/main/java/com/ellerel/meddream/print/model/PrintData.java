/*
 * Mutable print request that names its target device by id and carries its settings and an ordered
 * page list, which starts empty rather than null.
 */
package com.ellerel.meddream.print.model;

import com.ellerel.meddream.print.model.options.PrintPriorityOption;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@ToString
public class PrintData {
    private String deviceId;
    private PrintPriorityOption priority;
    private int numOfCopies;
    private boolean colorPrint;
    private String filmSessionLabel;
    private List<PrintPage> pages = new ArrayList<>();
}
