/*
 * Holds a viewport grid layout whose setters clamp each value into a fixed range. Only the
 * three-argument constructor sets columns and rows; the other two constructors leave them null.
 */
package com.ellerel.medcad.definitions.links;

import lombok.Data;

@Data
public class ViewPortsLayout {
    private Integer columns;
    private Integer rows;
    private int openIn = 0;

    public ViewPortsLayout() {

    }
    public ViewPortsLayout(int columns, int rows, int openIn) {
        setColumns(columns);
        setRows(rows);
        setOpenIn(openIn);
    }

    public ViewPortsLayout(int openIn) {
        setOpenIn(openIn);
    }

    public void setColumns(int value) {
        // Clamps to 1..8: for example, 10 becomes 8 and 0 becomes 1.
        columns = Math.max(Math.min(value, 8), 1);
    }

    public void setRows(int value) {
        // Clamps to 1..3: for example, 5 becomes 3.
        rows = Math.max(Math.min(value, 3), 1);
    }

    public void setOpenIn(int value) {
        // Clamps to 0..24: for example, -2 becomes 0.
        openIn = Math.max(Math.min(value, 24), 0);
    }
}
