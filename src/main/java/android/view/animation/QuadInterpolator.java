package android.view.animation;

/**
 * Quadratic easing. The type picks the curve: 0 eases in, 1 eases out, 2 eases in and out.
 */
public class QuadInterpolator implements Interpolator {

    private final byte mType;

    public QuadInterpolator(byte type) {
        mType = type;
    }

    @Override
    public float getInterpolation(float t) {
        switch (mType) {
            case 0:
                return t * t;
            case 1:
                return t * (2 - t);
            default:
                return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
        }
    }
}
