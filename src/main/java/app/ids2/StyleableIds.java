/*
 * Holds integer constants and int arrays of attribute identifiers, all assigned once in the static
 * initializer. The style and variant constants are small indexes starting at 0, and each array
 * lists its values in ascending order.
 */
package app.ids2;

// Styleable IDs
public final class StyleableIds {
    // All Style IDs for use within the app.
    public final static int STYLE_PRIMARY;
    public final static int STYLE_SECONDARY;
    public final static int STYLE_TERTIARY;


    /**
     * These reuse the values 0 and 1 of the style constants, so a style and a variant cannot be
     * told apart by value alone.
     */
    public final static int VARIANT_DEFAULT;
    public final static int VARIANT_ALT;

    public final static int[] ATTRS_DEFAULT;

    public final static int[] ATTRS_EXTENDED;

    public final static int[] ATTRS_THEME;

    public final static int[] ATTRS_LAYOUT;

    public final static int[] ATTRS_ITEM;

    public final static int[] ATTRS_WIDGET;

    public final static int[] ATTRS_TEXT;

    static {
        STYLE_PRIMARY = 0;
        STYLE_SECONDARY = 1;
        STYLE_TERTIARY = 2;


        VARIANT_DEFAULT = 0;
        VARIANT_ALT = 1;

        // The first value here also opens ATTRS_TEXT.
        ATTRS_DEFAULT = new int[]{
                16843173,
                16843551,
                16844359,
                2130903087,
                2130903256,
        };

        // Seven consecutive values.
        ATTRS_EXTENDED = new int[]{
                2130903221,
                2130903222,
                2130903223,
                2130903224,
                2130903225,
                2130903226,
                2130903227,
        };

        ATTRS_THEME = new int[]{
                16844082,
                16844083,
                16844095,

                16844143,
                16844144,

                2130903219,

                2130903228,
                2130903229,
                2130903230,

                2130903442,
        };

        // ATTRS_ITEM repeats the first and last values of this array.
        ATTRS_LAYOUT = new int[]{
                16842755,
                16842960,
                16842961,
        };

        ATTRS_ITEM = new int[]{
                16842755,
                16842961,
        };

        ATTRS_WIDGET = new int[]{
                16843165,
                16843166,
                16843169,
                16843170,
                16843171,
                16843172,
                16843265,
                16843275,
                16844048,
                16844049,
                16844050,
                16844051,
        };

        ATTRS_TEXT = new int[]{
                16843173,
                16844052,
        };
    }
}
