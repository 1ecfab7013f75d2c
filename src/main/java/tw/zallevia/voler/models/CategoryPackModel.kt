/*
 * Holds a list of category nodes as a single data-class value.
 */
package tw.zallevia.voler.models

import tw.zallevia.voler.protocols.TclCategoriesNodeModel

/**
 * Equality compares the node lists element by element.
 */
data class CategoryPackModel(
    val nodes: List<TclCategoriesNodeModel>,
)
