/*
 * Draws the view's drawing cache through a warped bitmap mesh whose vertices a ValueAnimator moves
 * from 0 to 1. startMeshAnimation builds the cache if needed, lays a 21 by 31 vertex grid into
 * both mOrig and mVerts, and attaches one of two update listeners that rebuild mVerts from mOrig
 * each frame and invalidate. onDraw draws that mesh while drawCache is true and falls back to
 * normal TextView drawing otherwise. cancelMeshAnimation stops the animator, clears the Y rotation
 * and drops the cache, which returns the view to plain drawing. The geometry fields come from
 * initializeAnimation, which initMesh calls before any animator starts.
 */
package android.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.QuadInterpolator;

/**
 * A TextView that can animate its content by drawing its drawing cache
 * through a bitmap mesh.
 * @see #startMeshAnimation(AnimationType)
 */
public class AnimTextView extends TextView {
    private static final boolean DEBUG = true;
    private static final String TAG = "AnimTextView";
    private static final void echo(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    private static final Interpolator IN = new QuadInterpolator((byte) 0);
    private boolean drawCache = false;
    private Bitmap cache;
    private static final int MESH_WIDTH = 20;
    private static final int MESH_HEIGHT = 30;
    /**
     * 20 by 30 cells need 21 * 31 = 651 vertices, and each vertex takes two floats in mVerts and
     * mOrig.
     */
    private static final int MESH_COUNT = (MESH_WIDTH + 1) * (MESH_HEIGHT + 1);
    /**
     * mVerts is what drawBitmapMesh reads, while mOrig keeps the rest grid so each frame is
     * computed from it and distortions never accumulate.
     */
    private final float[] mVerts = new float[MESH_COUNT * 2];
    private final float[] mOrig = new float[MESH_COUNT * 2];

    public AnimTextView(Context context) {
        super(context, null);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isDrawCahe() {
        return drawCache;
    }

    /**
     * Returns true and sets drawCache only when a usable bitmap exists; if the first attempt gives
     * null, the view is measured unconstrained and laid out at its current left and top with that
     * size, then the build is retried.
     */
    private boolean buildCache() {
        echo("buildCache");
        // Cleared first so a failed build cannot leave an earlier bitmap in use.
        cache = null;
        buildDrawingCache();
        cache = getDrawingCache();
        if (cache == null) {
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            layout(getLeft(), getTop(), getLeft() + getMeasuredWidth(),
                    getTop() + getMeasuredHeight());
            buildDrawingCache();
            cache = getDrawingCache();
        }
        if (cache == null || cache.isRecycled()) {
            drawCache = false;
            echo("  failure.");
        } else {
            drawCache = true;
            echo("  success.");
        }
        // Needed so onDraw switches between mesh drawing and normal drawing.
        invalidate();
        return drawCache;
    }

    private void destroyCache() {
        echo("destroyCache");
        drawCache = false;
        destroyDrawingCache();
        cache = null;
        invalidate();
    }

    private static void setXY(float[] array, int index, float x, float y) {
        array[index * 2 + 0] = x;
        array[index * 2 + 1] = y;
    }

    /**
     * Requires a non-null cache. Vertices are row-major, index = y * 21 + x; for a 200 by 300
     * cache, x 10 and y 15 is index 325 at (100, 150).
     */
    private void initMesh() {
        float w = cache.getWidth();
        float h = cache.getHeight();
        int index = 0;
        for (int y = 0; y <= MESH_HEIGHT; y++) {
            float fy = h * y / MESH_HEIGHT;
            for (int x = 0; x <= MESH_WIDTH; x++) {
                float fx = w * x / MESH_WIDTH;
                setXY(mVerts, index, fx, fy);
                setXY(mOrig, index, fx, fy);
                index += 1;
            }
        }

        initializeAnimation(w, h);
    }

    /**
     * Fraction of the cache width used as the folding band; it is turned into pixels only in
     * initializeAnimation.
     */
    private float mRotateAreaWidthValue = 0.3f;
    private float mRotateAreaWidth; // how wide area for rotate
    private float mMaxDistance;
    private float mCacheWidth;
    private float mCacheHeight;
    private float mHalfWidth;
    private float mHalfHeight;

    /**
     * A negative value restores 0.3; the new value only counts when initializeAnimation runs again
     * after a cache rebuild.
     */
    public void setRotateAreaWidth(float value) {
        if (value < 0) {
            mRotateAreaWidthValue = 0.3f;
        } else {
            mRotateAreaWidthValue = value;
        }
    }

    /**
     * Example: w 200 and value 0.3 give a band of 60 and a max distance of 260, so at factor 1 the
     * band spans 200 to 260 and every vertex is back at rest.
     */
    public void initializeAnimation(float w, float h) {
        mCacheWidth = w;
        mCacheHeight = h;
        mRotateAreaWidth = mCacheWidth * mRotateAreaWidthValue;
        mMaxDistance = mCacheWidth + mRotateAreaWidth;
        mHalfWidth = mCacheWidth * 0.5f;
        mHalfHeight = mCacheHeight * 0.5f;
    }

    /**
     * startX sweeps from 0 to mMaxDistance: columns right of it are flattened onto the middle row,
     * columns left of the band keep their rest place, and inside the band rows unfold from flat to
     * full height. Example w 200, h 300, factor 0.5: startX 130, vertex (100, 0) has rotFactor 0.5
     * and diffY -150, giving about (137.1, 43.9).
     */
    private void updateMeshTweak(float factor) {
        final float[] src = mOrig;
        final float[] dst = mVerts;
        final float startX = mMaxDistance * factor;

        for (int i = 0, len = mOrig.length; i < len; i += 2) {
            float ox = src[i];
            float oy = src[i + 1];
            if (ox > startX) {
                dst[i] = ox;
                dst[i + 1] = mHalfHeight;
            } else if (ox < startX - mRotateAreaWidth) {
                dst[i] = ox;
                dst[i + 1] = oy;
            } else { // ox between startX - mRotateAreaWidth and startX
                float rotFactor = (startX - ox) / mRotateAreaWidth;
                float diffY = oy - mHalfHeight;
                dst[i]     = ox - 0.35f * diffY * FloatMath.cos(rotFactor * HALF_PI);
                dst[i + 1] = mHalfHeight + diffY * FloatMath.sin(rotFactor * HALF_PI);
            }
        }
    }

    private static final float HALF_PI = (float) Math.PI / 2;

    private void updateMeshRotate(float factor) {
        final float[] src = mOrig;
        final float[] dst = mVerts;
        // Zero while factor stays below 1, so the shift only appears when the interpolated value
        // goes past 1; factor 1.2 gives -10.
        final float adjustX = factor < 1.0f ? 0 : (factor - 1.0f) * -50;

        for (int i = 0, len = mOrig.length; i < len; i += 2) {
            float ox = src[i + 0];
            float oy = src[i + 1];
            float diffY = mHalfHeight - oy;

            // y keeps its original place and only x shifts. The shift is strongest at the left
            // edge, scaled by ((w - ox) / w)^2, and reaches 0 at the right edge. It is also weighted
            // by 1 minus IN of the row's distance from the middle as a fraction of half the height.
            dst[i + 0] = ox + adjustX
                * (mCacheWidth - ox) / mCacheWidth
                * (mCacheWidth - ox) / mCacheWidth
                * (1.0f - IN.getInterpolation(Math.abs(diffY) / mHalfHeight));
            dst[i + 1] = oy;
        }
    }

    /**
     * Duration, delay and interpolator are read only when startMeshAnimation creates the next
     * animator.
     */
    private long mDuration = 700;
    private long mStartDelay = 0;
    private TimeInterpolator mInterpolator = new LinearInterpolator();
    private ValueAnimator mAnim;

    /**
     * set mAnim duration; negative values are rejected, 0 no animated
     */
    public void setDuration(long duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " +
                    duration);
        }
        mDuration = duration;
    }

    /**
     * if interpolator is valid, use it else use default
     */
    public void setInterpolator(TimeInterpolator value) {
        if (value != null) {
            mInterpolator = value;
        } else {
            mInterpolator = new LinearInterpolator();
        }
    }

    /**
     * Values of 0 or below are not applied to the animator.
     */
    public void setStartDelay(long startDelay) {
        mStartDelay = startDelay;
    }

    private ValueAnimator.AnimatorUpdateListener mTweakUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = ((Float) animation.getAnimatedValue()).floatValue();
            updateMeshTweak(value);
            invalidate();
        }
    };

    private ValueAnimator.AnimatorUpdateListener mRotateUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = ((Float) animation.getAnimatedValue()).floatValue();
            // Turns from 70 degrees to 0 as the value goes from 0 to 1, about the right-edge pivot
            // set for ROTATE.
            setRotationY(70 * (1 - value));
            updateMeshRotate(value);
            invalidate();
        }
    };

    /**
     * can only start one AnimationType at a time, before use
     * setInterpolator(), setDuration(), setStartDelay()
     */
    public enum AnimationType {
        TWEAK, ROTATE,
    }

    /**
     * start mAnim, after the start delay if one is set;
     *
     * you can call cancelMeshAnimation() to cancel mAnim
     */
    public void startMeshAnimation(AnimationType type) {
        // Cancelled so two animators never write mVerts at once.
        if (mAnim != null && mAnim.isStarted()) {
            mAnim.cancel();
        }

        // While drawCache stays true the old mesh and geometry are reused, so size or band changes
        // need cancelMeshAnimation before the next start.
        if (!isDrawCahe()) {
            if (buildCache()) {
                initMesh();
            } else {
                // Nothing is animated, and onDraw keeps normal drawing.
                return; // can't build mesh animation
            }
        }

        mAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        mAnim.setDuration(mDuration);
        mAnim.setInterpolator(mInterpolator);
        if (mStartDelay > 0) {
            mAnim.setStartDelay(mStartDelay);
        }
        // TWEAK pivots on the centre; ROTATE pivots on the right edge at mid height.
        switch (type) {
            case TWEAK:
                setPivotX(mHalfWidth);
                setPivotY(mHalfHeight);
                mAnim.addUpdateListener(mTweakUpdateListener);
                break;
            case ROTATE:
                setPivotX(mCacheWidth);
                setPivotY(mHalfHeight);
                mAnim.addUpdateListener(mRotateUpdateListener);
                break;
        }
        mAnim.start();
    }

    public void cancelMeshAnimation() {
        if (mAnim != null && mAnim.isStarted()) {
            mAnim.cancel();
        }
        // Runs even with no animator; an animation that ended alone leaves its last mesh frame
        // drawn until this is called.
        mAnim = null;
        setRotationY(0);
        destroyCache();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawCache) {
            // Mesh sizes of 20 and 30 mean (20 + 1) * (30 + 1) * 2 floats are read from mVerts,
            // the full array.
            canvas.drawBitmapMesh(cache, MESH_WIDTH, MESH_HEIGHT, mVerts, 0,
                    null, 0, null);
        } else {
            super.onDraw(canvas);
        }
    }
}
