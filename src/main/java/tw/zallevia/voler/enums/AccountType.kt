/*
 * Account kinds, each stored as a one-letter code, with None using X.
 */
package tw.zallevia.voler.enums

enum class AccountType(val code: String) {
    Google("G"),
    Apple("A"),
    Facebook("F"),
    Local("L"),
    None("X"),
}
