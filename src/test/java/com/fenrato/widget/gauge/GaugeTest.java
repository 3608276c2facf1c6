/*
 * Renders the radial gauge, its scales and its indicators into bitmaps under Robolectric, then
 * checks pixels, child positions, animation progress and restored state. render() lays a view out
 * at an exact size and draws it onto a transparent ARGB bitmap. runFor() advances the main looper
 * so value animators move, and readField() reads private drawing fields to see where an animation
 * stands. The gauge keeps its title and subtitle ahead of its scales among its children, which the
 * getChildAt checks rely on.
 */
package com.fenrato.widget.gauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;


import com.fenrato.widget.indicators.GaugeBarIndicatorCapMode;
import com.fenrato.widget.indicators.GaugeIndicator;
import com.fenrato.widget.indicators.GaugeRadialBarIndicator;
import com.fenrato.widget.indicators.GaugeRadialNeedle;
import com.fenrato.widget.scales.GaugeRadialScale;
import com.fenrato.widget.scales.GaugeScale;
import com.fenrato.widget.scales.GaugeScaleTicksLayoutMode;
import com.fenrato.widget.segmented.RadSegmentedButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Native graphics make Canvas calls write real pixels that getPixel can read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaugeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs force the view to w by h. The new bitmap starts transparent, so any pixel left
     * untouched has alpha 0.
     */
    private static Bitmap render(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Tests alpha only: returns true if any pixel in the half-open box from left, top to right,
     * bottom is more than half opaque, whatever its colour.
     */
    private static boolean hasDarkPixel(Bitmap bitmap, int left, int top, int right, int bottom) {
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if (Color.alpha(bitmap.getPixel(x, y)) > 128)
                    return true;
        return false;
    }

    /**
     * Robolectric's paused main looper runs posted frames and animator steps only when idled, so
     * this moves animations forward by the given time.
     */
    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private RadRadialGaugeView gauge(GaugeRadialScale scale) {
        RadRadialGaugeView gauge = new RadRadialGaugeView(context);
        gauge.addScale(scale);
        return gauge;
    }

    @Test
    public void scaleFromCodeAndFromXmlAttributes() {
        GaugeRadialScale scale = new GaugeRadialScale(context);
        scale.setRange(0, 200);
        scale.setStrokeColor(Color.RED);
        scale.setStrokeWidth(6);
        // With a 135 degree start and a 270 degree sweep, 100 is halfway through 0..200, so its
        // angle is 135 + 0.5 × 270 = 270, straight up.
        assertEquals(270f, scale.getLocation(100), 0.001f);
        Bitmap bitmap = render(gauge(scale), 300, 300);
        // the arc passes straight over the centre at radius 150: 150 - 3 px from the top
        assertEquals(Color.RED, bitmap.getPixel(150, 2));
        // the label "0" sits inside the arc's start, at 135 degrees
        assertTrue(hasDarkPixel(bitmap, 55, 195, 85, 225));
        // laid out at an offset in its parent, the scale still draws about its own centre
        scale.layout(100, 50, 400, 350);
        // Clears the bitmap so the check sees only the scale's own second draw.
        bitmap.eraseColor(0);
        scale.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(150, 2));

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maximum, "50")
                .addAttribute(R.attr.startAngle, "180")
                .addAttribute(R.attr.sweepAngle, "180")
                .addAttribute(R.attr.ticksLayoutMode, "outer")
                .addAttribute(R.attr.majorTicksCount, "3")
                .build();
        GaugeRadialScale fromXml = new GaugeRadialScale(context, attrs);
        assertEquals(50f, fromXml.getMaximum(), 0f);
        assertEquals(GaugeScaleTicksLayoutMode.OUTER, fromXml.getTicksLayoutMode());
        assertEquals(3, fromXml.getMajorTicksCount());
        // From XML the angle is 180 + 25 / 50 × 180 = 270, the same top position reached through a
        // different range.
        assertEquals(270f, fromXml.getLocation(25), 0.001f);
    }

    @Test
    public void needleValueAnimatesNotifiesAndSurvivesRestore() {
        GaugeRadialScale scale = new GaugeRadialScale(context);
        GaugeRadialNeedle needle = new GaugeRadialNeedle(context);
        scale.addIndicator(needle);
        final ArrayList<GaugeIndicator> changed = new ArrayList<>();
        needle.setOnValueChangedListener(new GaugeIndicator.OnValueChangedListener() {
            @Override
            public void valueChanged(GaugeIndicator indicator) {
                changed.add(indicator);
            }
        });
        needle.setValue(40);
        // The listener fires once, passing the needle itself, for a change that is not animated.
        assertEquals(Arrays.asList((GaugeIndicator) needle), changed);

        needle.setAnimated(true);
        needle.setAnimationDuration(500);
        needle.setValue(80);
        // Once animated, the drawn value stays at 40 right after setValue(80). It reaches 80 once
        // 1000 ms of looper time has run past the 500 ms duration.
        assertEquals(40f, readDrawValue(needle), 0.001f);
        runFor(1000);
        assertEquals(80f, readDrawValue(needle), 0.001f);

        // an animated needle from XML has its animator, and animateGauge drives it to its value
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.animated, "true")
                .addAttribute(R.attr.value, "60")
                .build();
        GaugeRadialNeedle fromXml = new GaugeRadialNeedle(context, attrs);
        RadRadialGaugeView gauge = gauge(new GaugeRadialScale(context));
        gauge.getScales().get(0).addIndicator(fromXml);
        // animateGauge starts the XML needle's animator toward 60.
        gauge.animateGauge();
        runFor(2000);
        assertEquals(60f, readDrawValue(fromXml), 0.001f);

        // Hierarchy state is saved and restored by view id, so both needles get id 7.
        needle.setId(7);
        SparseArray<Parcelable> state = new SparseArray<>();
        needle.saveHierarchyState(state);
        GaugeRadialNeedle restored = new GaugeRadialNeedle(context);
        restored.setId(7);
        restored.restoreHierarchyState(state);
        assertEquals(80f, restored.getValue(), 0f);
        // The restored needle draws 80 at once, with no animation.
        assertEquals(80f, readDrawValue(restored), 0f);
    }

    private static float readDrawValue(GaugeRadialNeedle needle) {
        return readField(needle, "drawValue");
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, so the declaring class is
     * chosen by indicator kind; a missing field fails the test with AssertionError.
     */
    private static float readField(Object indicator, String name) {
        try {
            Class<?> type = indicator instanceof GaugeRadialNeedle ? GaugeRadialNeedle.class : com.fenrato.widget.indicators.GaugeBarIndicator.class;
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.getFloat(indicator);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void radialBarDrawsItsRangeAnimatesAndSurvivesRestore() {
        GaugeRadialScale scale = new GaugeRadialScale(context);
        scale.setStrokeColor(Color.TRANSPARENT);
        scale.setTicksVisible(false);
        scale.setLabelsVisible(false);
        GaugeRadialBarIndicator bar = new GaugeRadialBarIndicator(context);
        bar.setFillColor(Color.GREEN);
        bar.setBarWidth(20);
        // In a 300 px gauge, location 0.8 puts the bar at radius 0.8 × 150 = 120.
        bar.setLocation(0.8f);
        bar.setCap(GaugeBarIndicatorCapMode.EDGE);
        bar.setRange(0, 50);
        scale.addIndicator(bar);
        Bitmap bitmap = render(gauge(scale), 300, 300);
        // 0..50 sweeps 135 → 270 degrees: lower left to the top, at radius 120
        assertEquals(Color.GREEN, bitmap.getPixel(30, 150));
        // (30, 150) is 120 px left of the centre at 180 degrees, and (65, 65) is about 120 px out
        // at 225 degrees, both inside 135..270. (270, 150) lies at 0 degrees, outside that range.
        assertEquals(Color.GREEN, bitmap.getPixel(65, 65));
        assertEquals(0, Color.alpha(bitmap.getPixel(270, 150)));

        bar.setAnimated(true);
        bar.setAnimationDuration(300);
        // A maximum of 100 stretches the bar to 135 + 270 = 405 degrees, past 360, so the pixel at
        // 0 degrees turns green once the animation runs; before the looper moves it is still
        // clear.
        bar.setMaximum(100);
        bitmap = render(scale.getOwner(), 300, 300);
        assertEquals(0, Color.alpha(bitmap.getPixel(270, 150)));
        runFor(1000);
        bitmap = render(scale.getOwner(), 300, 300);
        assertEquals(Color.GREEN, bitmap.getPixel(270, 150));

        bar.setId(3);
        SparseArray<Parcelable> state = new SparseArray<>();
        bar.saveHierarchyState(state);
        GaugeRadialBarIndicator restored = new GaugeRadialBarIndicator(context);
        restored.setId(3);
        restored.restoreHierarchyState(state);
        // Both ends of the range come back from the saved state.
        assertEquals(0f, restored.getMinimum(), 0f);
        assertEquals(100f, restored.getMaximum(), 0f);
    }

    @Test
    public void titleSubtitleAndBackgroundAreShown() {
        RadRadialGaugeView gauge = gauge(new GaugeRadialScale(context));
        gauge.setFillColor(Color.YELLOW);
        gauge.getTitle().setText("Speed");
        TextView subtitle = new TextView(context);
        subtitle.setText("km/h");
        gauge.setSubtitle(subtitle);
        // An offset of -40 moves the title's centre from 150 to 110, and the subtitle's +10 moves
        // its centre from 150 to 160.
        gauge.setTitleVerticalOffset(-40);
        gauge.setSubtitleHorizontalOffset(10);
        // The title is child 0, and the subtitle set here takes child 1.
        assertSame(subtitle, gauge.getChildAt(1));

        Bitmap bitmap = render(gauge, 300, 300);
        assertEquals(Color.YELLOW, bitmap.getPixel(150, 150));
        TextView title = gauge.getTitle();
        assertTrue(title.getWidth() > 0);
        assertEquals(150, (title.getLeft() + title.getRight()) / 2, 1);
        assertEquals(110, (title.getTop() + title.getBottom()) / 2, 1);
        assertEquals(160, (subtitle.getLeft() + subtitle.getRight()) / 2, 1);
        // The subtitle sits directly below the title, within one pixel.
        assertEquals(title.getBottom(), subtitle.getTop(), 1);
    }

    @Test
    public void scalesAndIndicatorsAreAddedRemovedAndAnimated() {
        RadRadialGaugeView gauge = new RadRadialGaugeView(context);
        GaugeRadialScale first = new GaugeRadialScale(context);
        GaugeRadialScale second = new GaugeRadialScale(context);
        gauge.addScale(first);
        // Index 0 puts second first in getScales(). Among the children it follows the title and
        // subtitle at 2, ahead of first at 3.
        gauge.addScale(0, second);
        assertEquals(Arrays.asList(second, first), gauge.getScales());
        assertSame(second, gauge.getChildAt(2));
        assertSame(first, gauge.getChildAt(3));
        // Removing a scale detaches it from both the view tree and the gauge.
        gauge.removeScale(0);
        assertNull(second.getParent());
        assertNull(second.getOwner());

        GaugeRadialNeedle old = new GaugeRadialNeedle(context);
        first.addIndicator(old);
        GaugeRadialNeedle needle = new GaugeRadialNeedle(context);
        GaugeRadialBarIndicator bar = new GaugeRadialBarIndicator(context);
        // setIndicators replaces the whole list: the earlier needle loses its parent and scale,
        // and the scale then holds only the two new views.
        first.setIndicators(new ArrayList<GaugeIndicator>(Arrays.asList(needle, bar)));
        assertNull(old.getParent());
        assertNull(old.getScale());
        assertEquals(2, first.getChildCount());

        needle.setAnimated(true);
        needle.setValue(70);
        bar.setAnimated(true);
        bar.setMaximum(30);
        // Lets both first animations finish, so animateGauge below is seen starting over.
        runFor(5000);
        // animateGauge restarts the needle from this start value and the bar's drawn maximum from
        // 0; another 5000 ms brings them to 70 and 30.
        needle.setAnimationStartValue(10);
        gauge.animateGauge();
        assertEquals(10f, readDrawValue(needle), 0.001f);
        assertEquals(0f, readField(bar, "drawMaximum"), 0.001f);
        runFor(5000);
        assertEquals(70f, readDrawValue(needle), 0.001f);
        assertEquals(30f, readField(bar, "drawMaximum"), 0.001f);
    }

    @Test
    public void indicatorsJoinAShownGaugeOrAnXmlLayoutAndTheTitleIsOptional() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GaugeRadialScale scale = new GaugeRadialScale(context);
        scale.setStrokeColor(Color.TRANSPARENT);
        scale.setTicksVisible(false);
        scale.setLabelsVisible(false);
        RadRadialGaugeView gauge = gauge(scale);
        activity.setContentView(gauge);
        // Lets the shown activity lay the gauge out before the needle is added.
        runFor(100);
        GaugeRadialNeedle needle = new GaugeRadialNeedle(context);
        needle.setCircleFillColor(Color.RED);
        scale.addIndicator(needle);
        gauge.setTitle(null);
        gauge.setSubtitle(null);
        runFor(100);
        // A needle added to a gauge already on screen still gets the scale's full width once the
        // looper runs.
        assertEquals(scale.getWidth(), needle.getWidth());
        Bitmap bitmap = Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(bitmap));
        // With no title or subtitle left, the needle's red centre circle shows in the middle of
        // the gauge.
        assertEquals(Color.RED, bitmap.getPixel(gauge.getWidth() / 2, gauge.getHeight() / 2));
        // Like the scale, a needle laid out at an offset still draws about its own centre.
        needle.layout(100, 50, 100 + gauge.getWidth(), 50 + gauge.getHeight());
        bitmap.eraseColor(0);
        needle.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(gauge.getWidth() / 2, gauge.getHeight() / 2));
        GaugeRadialScale second = new GaugeRadialScale(context);
        gauge.addScale(0, second);
        // With the title and subtitle removed, index 0 among the scales is also child 0.
        assertSame(second, gauge.getChildAt(0));

        // The layout resource declares a gauge with one scale holding two indicators, and
        // inflation sets the owner and scale links with no extra code.
        RadRadialGaugeView fromXml = (RadRadialGaugeView) LayoutInflater.from(context).inflate(R.layout.example_gauge, null);
        GaugeScale declared = fromXml.getScales().get(0);
        assertSame(fromXml, declared.getOwner());
        assertEquals(2, declared.getIndicators().size());
        assertSame(declared, declared.getIndicators().get(1).getScale());
        render(fromXml, 300, 300);
        // After a 300 px render, the indicator spans the gauge's full width.
        assertEquals(300, declared.getIndicators().get(1).getWidth());
    }

    @Test
    public void segmentedButtonDrawsIconByGravityAndDescribesItself() {
        ColorDrawable icon = new ColorDrawable(Color.BLUE);
        RadSegmentedButton button = new RadSegmentedButton(context, icon, 20, 10);
        button.setText("Day");
        button.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        render(button, 100, 60);
        // Bottom and horizontal-centre gravity in 100 by 60 place the 20 by 10 icon at left (100 −
        // 20) / 2 = 40 and top 60 − 10 = 50.
        assertEquals(40, icon.getBounds().left);
        assertEquals(50, icon.getBounds().top);
        button.setGravity(Gravity.CENTER);
        render(button, 100, 60);
        // Centre gravity moves the icon's top to (60 − 10) / 2 = 25.
        assertEquals(25, icon.getBounds().top);

        AccessibilityNodeInfo info = button.createAccessibilityNodeInfo();
        // The description joins the class's simple name and the button text with a tab.
        assertEquals("RadSegmentedButton\tDay", info.getContentDescription().toString());
        assertNotNull(info);
    }
}
