package com.bratalor.interfaces;

/**
 * Told of taps in the side menu. Returning true marks the tapped row as selected.
 */
public interface SideDrawerListener {
    boolean onItemClick(int id);

    boolean onLoginClick();
}
