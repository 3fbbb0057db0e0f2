package android.view.animation;

/**
 * Elastic easing: an exponentially damped sine wave, so the value swings past its end before it
 * settles. The type picks the curve: 0 eases in, 1 eases out, 2 eases in and out. p sets the
 * period of the swing as a fraction of the whole run, and a its amplitude (below 1 counts as 1).
 */
public class ElasticInterpolator implements Interpolator {

    private static final float TWO_PI = (float) (2 * Math.PI);

    private final byte mType;
    private float mPeriod = 0.3f;
    private float mAmplitude = 1f;

    public ElasticInterpolator(byte type) {
        mType = type;
    }

    public ElasticInterpolator p(float period) {
        mPeriod = period;
        return this;
    }

    public ElasticInterpolator a(float amplitude) {
        mAmplitude = amplitude;
        return this;
    }

    @Override
    public float getInterpolation(float t) {
        if (t <= 0) {
            return 0;
        }
        if (t >= 1) {
            return 1;
        }
        final float amplitude = Math.max(1f, mAmplitude);
        // the phase that makes the wave start at 0 and end at 1
        final float shift = mPeriod / TWO_PI * (float) Math.asin(1 / amplitude);
        switch (mType) {
            case 0:
                return -wave(amplitude, t - 1, shift, 10);
            case 1:
                return wave(amplitude, t, shift, -10) + 1;
            default:
                t = t * 2 - 1;
                if (t < 0) {
                    return -0.5f * wave(amplitude, t, shift, 10);
                }
                return 0.5f * wave(amplitude, t, shift, -10) + 1;
        }
    }

    private float wave(float amplitude, float t, float shift, int decay) {
        return amplitude * (float) Math.pow(2, decay * t)
                * (float) Math.sin((t - shift) * TWO_PI / mPeriod);
    }
}
