/*
 * Holds a generic list of T plus total and page integers.
 */
package tw.zallevia.voler.models

data class PagedModel<T>(
    val data: List<T>,
    val total: Int,
    val page: Int,
)
