/*
 * A LinkBinding identified only by categoryId: two CategoryKey objects are equal, and hash alike,
 * exactly when their categoryId strings match.
 */
package app.sync

class CategoryKey(val categoryId: String) : LinkBinding() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CategoryKey) return false
        if (categoryId != other.categoryId) return false
        return true
    }

    override fun hashCode(): Int = categoryId.hashCode()

    override fun toString(): String = "Category(categoryId=$categoryId)"
}
