/*
 * Stand-in for the library com.github.mmin18:realtimeblurview (RealtimeBlurView), which no
 * reachable registry serves. It does the library's job in its plainest form: before each frame it
 * draws the window content that lies behind the view into a small bitmap (scaled down by the
 * downsample factor), box-blurs it, and draws it scaled up with filtering under a translucent
 * overlay colour. While capturing, the view stops the window's drawing when it reaches itself,
 * so neither the view nor anything drawn above it ends up in the capture.
 */
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class RealtimeBlurView extends View {

    private static final int OVERLAY_COLOR = 0xAAFFFFFF;
    private static final int BLUR_RADIUS = 2;

    /** Thrown from draw() to stop the window's drawing once the capture reaches this view. */
    private static final RuntimeException STOP_CAPTURE = new RuntimeException();
    /** How many blur views are capturing now (a blur view is not drawn into another's capture). */
    private static int capturingCount;

    private float downsampleFactor = 4f;
    private boolean capturing;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private int[] pixels;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final int[] location = new int[2];
    private final int[] rootLocation = new int[2];

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        capture();
        return true;
    };

    /**
     * This stub ignores the XML attributes, so the blur radius and overlay colour stay fixed; the
     * library reads realtimeBlurRadius and realtimeOverlayColor from them.
     */
    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownsampleFactor(float factor) {
        if (factor <= 0) throw new IllegalArgumentException("Downsample factor must be greater than 0.");
        if (downsampleFactor != factor) {
            downsampleFactor = factor;
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        bitmap = null;
        bitmapCanvas = null;
        super.onDetachedFromWindow();
    }

    private void capture() {
        View root = getRootView();
        if (capturingCount > 0 || root == this || !isShown() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int w = Math.max(1, (int) (getWidth() / downsampleFactor));
        int h = Math.max(1, (int) (getHeight() / downsampleFactor));
        boolean newBitmap = bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h;
        if (newBitmap) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            pixels = new int[w * h];
        }

        getLocationInWindow(location);
        root.getLocationInWindow(rootLocation);
        bitmap.eraseColor(0);
        int saveCount = bitmapCanvas.save();
        bitmapCanvas.scale((float) w / getWidth(), (float) h / getHeight());
        bitmapCanvas.translate(rootLocation[0] - location[0], rootLocation[1] - location[1]);
        capturing = true;
        capturingCount++;
        try {
            root.draw(bitmapCanvas);
        } catch (RuntimeException e) {
            if (e != STOP_CAPTURE) throw e;
        } finally {
            capturing = false;
            capturingCount--;
            bitmapCanvas.restoreToCount(saveCount);
        }

        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, true);
        boxBlur(pixels, w, h, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        // The frame being prepared draws the updated bitmap; a new bitmap needs a new draw.
        if (newBitmap) invalidate();
    }

    /** One pass of a box blur along rows (horizontal) or columns. */
    private static void boxBlur(int[] px, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = px[horizontal ? l * w + i : i * w + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                px[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (capturing) {
            throw STOP_CAPTURE;
        }
        if (capturingCount > 0) {
            return;
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            dstRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
        canvas.drawColor(OVERLAY_COLOR);
    }
}
