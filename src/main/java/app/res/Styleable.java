/*
 * Exposes ATTRS, an array of ten resource attribute ids, and NONE, a zero constant. The arrays
 * built in the static initializer are local to it, so other code can reach only ATTRS and NONE.
 */
package app.res;

public final class Styleable {
    public static final int[] ATTRS = {
            2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060
    };
    public static final int NONE = 0;

    static {

        int[] colorStateListItemAttrs = {16843173, 16843551, 2130968619};
        int[] coordinatorLayoutAttrs = {2130968957, 2130969175};
        int[] coordinatorLayoutLayoutAttrs = {16842931, 2130968964, 2130968965, 2130968966, 2130969013, 2130969023, 2130969024};
        int[] fontFamilyAttrs = {2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968893};
        int[] fontFamilyFontAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968886, 2130968894, 2130968895, 2130968896, 2130969298};
        int[] gradientColorAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        int[] gradientColorItemAttrs = {16843173, 16844052};
        int[] otherAttrs = {2130968791, 2130969080, 2130969081, 2130969082, 2130969083, 2130969102, 2130969160};
    }
}
