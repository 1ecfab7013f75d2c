/*
 * Groups the list of banners that a banners response carries as its payload.
 */
package tw.zallevia.voler.protocols

data class TclBannersPayloadItem(
    val banners: List<TclBannerItem>
)
