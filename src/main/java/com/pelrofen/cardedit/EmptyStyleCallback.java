/*
 * Ignores the toggle result, for commits whose outcome nothing awaits.
 */
package com.pelrofen.cardedit;

class EmptyStyleCallback implements BaseCardStyleEditFragment.ToggleListener {
    @Override
    public void onToggle(boolean enable) {
    }
}
