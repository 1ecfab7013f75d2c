/*
 * Holds eleven static int arrays and no other state or behaviour; each array lists its values in
 * ascending order.
 */
package app.theme;

public abstract class ThemeStyleables {

    /**
     * Only the array references are final; elements can still be written, and any write is seen by
     * every user of that array.
     */
    public static final int[] themeA = new int[]{16843247, 16843248, 16843249, 2130903453, 2130904194, 2130904195};

    public static final int[] themeB = new int[]{16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130903446, 2130903447, 2130903448, 2130903452, 2130903962, 2130904021};

    public static final int[] themeC = new int[]{2130904386};

    /**
     * themeE holds themeD's first four values without its last one, and themeC holds only that
     * last value.
     */
    public static final int[] themeD = new int[]{16842930, 16843256, 2130903512, 2130903513, 2130904386};

    public static final int[] themeE = new int[]{16842930, 16843256, 2130903512, 2130903513};

    public static final int[] themeF = new int[]{16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130903090, 2130903092, 2130903439, 2130903442, 2130903496, 2130903498, 2130903614, 2130903644, 2130903649, 2130903677, 2130903708, 2130903719, 2130903977, 2130904004, 2130904087, 2130904105, 2130904128, 2130904193, 2130904330, 2130904404};

    public static final int[] themeG = new int[]{16843239, 2130903671, 2130903978};

    public static final int[] themeH = new int[]{16843039, 16843040, 2130903883, 2130903888};

    public static final int[] themeI = new int[]{16842994, 16843062, 2130903083, 2130903895, 2130904084, 2130904116, 2130904381};

    /**
     * themeJ and themeK hold identical values in the same order but are separate arrays, so
     * writing one leaves the other unchanged; all six values of themeA also appear in themeJ.
     */
    public static final int[] themeJ = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130903453, 2130904194, 2130904195, 2130904202, 2130904203};

    public static final int[] themeK = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130903453, 2130904194, 2130904195, 2130904202, 2130904203};

    public ThemeStyleables() {
    }

}
