/* Stand-in for the auto image slider's indicator animations (not served here). */
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    COLOR
}
