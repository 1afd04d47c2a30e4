/* Stand-in for the auto image slider's view (not served here): a ViewPager that shows the adapter's
   pages one at a time and, while cycling, moves to the next page every few seconds. */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {
    private static final long CYCLE_MILLIS = 4000;

    private final ViewPager pager;
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 0) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, CYCLE_MILLIS);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        pager.setAdapter(adapter);
    }

    public void startAutoCycle() {
        removeCallbacks(nextPage);
        postDelayed(nextPage, CYCLE_MILLIS);
    }

    /** This stand-in draws no page indicator. */
    public void setIndicatorAnimation(IndicatorAnimationType type) {
    }

    /** Pages slide in plainly; no other transformation is drawn. */
    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
