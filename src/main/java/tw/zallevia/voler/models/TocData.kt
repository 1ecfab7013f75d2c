/*
 * Wraps a mutable list of table-of-contents entries as one value.
 */
package tw.zallevia.voler.models

data class TocData(val toc: ArrayList<TocItemModel>)
