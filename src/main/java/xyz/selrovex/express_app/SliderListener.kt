/*
 * Callback contract for reacting when a slider item is tapped.
 */
package xyz.selrovex.express_app

interface SliderListener{
    fun sliderClicked(slider : SliderItem)
}
