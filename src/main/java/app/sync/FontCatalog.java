/*
 * Static catalog of the reader's fonts and of the font faces loaded from bundled assets. FONTS
 * lists three fonts, and only the last carries a custom face. The static block flattens those
 * faces into CUSTOM_FACES and collects their asset names into CUSTOM_FACE_ASSETS.
 */
package app.sync;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import tw.zallevia.voler.models.FontModel;
import tw.zallevia.voler.models.ReaderFontFace;

public abstract class FontCatalog {

    public static final List<FontModel> FONTS = CollectionsKt.listOf(new FontModel[]{
            new FontModel("\u5b8b\u9ad4", "NotoSerifTC", CollectionsKt.emptyList()),
            new FontModel("\u9ed1\u9ad4", "NotoSansTC", CollectionsKt.emptyList()),
            new FontModel("\u82ab\u837d", "Iansui",
                    CollectionsKt.listOf(new ReaderFontFace("Iansui", "Iansui-Regular.ttf", "normal", "normal")))});

    public static final ArrayList CUSTOM_FACES;

    public static final Set<String> CUSTOM_FACE_ASSETS;

    static {
        // FONTS is initialized first because it appears above this block. Moving the block before
        // it would iterate a null list.
        ArrayList faces = new ArrayList();
        for (FontModel fontModel : FONTS) {
            CollectionsKt.addAll(faces, (Iterable) fontModel.getCustomFaces());
        }
        CUSTOM_FACES = faces;
        // The list is presized to the face count, so the default of 10 is used only when the size
        // is unknown.
        ArrayList assetNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(CUSTOM_FACES, 10));
        Iterator it = CUSTOM_FACES.iterator();
        while (it.hasNext()) {
            assetNames.add(((ReaderFontFace) it.next()).getAssetName());
        }
        // toSet drops repeated asset names; with the current list, the set holds only
        // Iansui-Regular.ttf.
        CUSTOM_FACE_ASSETS = CollectionsKt.toSet(assetNames);
    }
}
