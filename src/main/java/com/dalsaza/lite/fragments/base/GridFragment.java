package com.dalsaza.lite.fragments.base;

/** The grid screen under the name some screens import it by. */
public abstract class GridFragment<T> extends com.dalsaza.lite.fragments.grid.GridFragment<T> {
    public GridFragment(int perPage) {
        super(perPage);
    }
}
