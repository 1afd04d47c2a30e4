/*
 * Kinds of slider entry; each constant's name equals its string.
 */
package xyz.selrovex.express_app

enum class SliderType(val type: String) {
    normal("normal"),
    social("social"),
    url("url"),
    business("business")
}
