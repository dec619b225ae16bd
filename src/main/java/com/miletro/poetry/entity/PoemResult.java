/*
 * Result carrying one PoemItem on top of what BaseResult holds.
 */
package com.miletro.poetry.entity;

public class PoemResult extends BaseResult{
    private PoemItem items;


    public PoemItem getItems() {
        return items;
    }

    public void setItems(PoemItem items) {
        this.items = items;
    }
}
