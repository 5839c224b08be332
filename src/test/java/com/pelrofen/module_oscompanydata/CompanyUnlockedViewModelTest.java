/*
 * Checks the sort state held by the unlocked company list's view model, under Robolectric. A new
 * model starts with an empty order, and every toggle after that flips it.
 */
package com.pelrofen.module_oscompanydata;

import static org.junit.Assert.assertEquals;

import com.pelrofen.module_oscompanydata.viewmodel.state.CompanyUnlockedViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unlocked list's sort button: default, then descending and ascending in turn. */
@RunWith(RobolectricTestRunner.class)
public class CompanyUnlockedViewModelTest {
    @Test
    public void toggleGoesFromDefaultToDescendingThenAlternates() {
        CompanyUnlockedViewModel model = new CompanyUnlockedViewModel();
        assertEquals("", model.getSortOrder().getValue());
        // The first toggle from the empty start goes to "desc", not "asc". Later toggles alternate
        // between the two.
        model.toggleSortOrder();
        assertEquals("desc", model.getSortOrder().getValue());
        model.toggleSortOrder();
        assertEquals("asc", model.getSortOrder().getValue());
        model.toggleSortOrder();
        assertEquals("desc", model.getSortOrder().getValue());
    }
}
