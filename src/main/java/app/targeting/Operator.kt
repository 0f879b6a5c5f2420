/*
 * The two comparisons the targeting code uses: equal and not equal.
 */
package app.targeting

enum class Operator {
    EQUAL,
    NOT_EQUAL,
}
