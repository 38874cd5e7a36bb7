/*
 * Callback interface reporting a selected page by its index.
 */
package com.belberix.baby.inteface;

public interface OnPageSelectListener {
    public void select(int index);
}
