/*
 * The two device kinds the targeting code names: phone and tablet.
 */
package app.targeting

enum class Device {
    PHONE,
    TABLET,
}
