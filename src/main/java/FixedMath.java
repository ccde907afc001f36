/**
 * Fixed-point math on int values with precisionBits fractional bits; constants and scaled
 * coefficients are set once in the static block.
 */
public abstract class FixedMath
{
    private static int precisionBits = 13;
    private static int shift = 0;
    private static int mask = 0;
    private static int decimalDigits = 0;
    private static int scale10 = 0;

    // Fixed-point one, one half, pi, pi/2 and 2pi
    public static int one = 0;
    public static int half = 0;
    public static int pi = 0;
    private static int halfPi = 0;
    public static int twoPi = 0;

    // Sine series coefficients
    private final static int[] sinCoefs =
    { 16342350, 356589659 };

    // Scaled coefficients
    private static int[] sinScaled = new int[sinCoefs.length];

    // Cosine series coefficients
    private final static int[] cosCoefs =
    { -20110432, 79737141, 227756102, 1686557206 };

    // Scaled coefficients
    private static int[] cosScaled = new int[cosCoefs.length];

    // Atangent series coefficients
    private final static int[] atanCoefs =
    { 1431655765, 858993459, 613566760, 477218077, 390489238, 328862160,
            317788895 };

    // Scaled coefficients
    private static int[] atanScaled = new int[atanCoefs.length];

    // Square root series coefficients
    private final static int[] sqrtCoefs =
    { 357913941, -5965232, 142029, -3550, 88 };

    // Scaled coefficients
    private static int[] sqrtScaled = new int[sqrtCoefs.length];

    static
    {
        int i;

        if (precisionBits <= 30 && precisionBits >= 0)
        {
            shift = precisionBits;

            // The pi constant carries 29 fractional bits and is shifted to precisionBits.
            pi = (precisionBits <= 29 ? 1686629713 >> (29 - precisionBits) : 1686629713 << (precisionBits - 29));
            halfPi = (pi >> 1);
            twoPi = pi << 1;
            // With 13 bits, one is 8192, half is 4096 and mask is 8191.
            one = (1 << precisionBits);
            half = one >> 1;
            // initialize scaled series coefficients
            for (i = 0; i < sinCoefs.length; i++)
            {
                sinScaled[i] = (precisionBits <= 31 ? sinCoefs[i] >> (31 - precisionBits) : sinCoefs[i] << (precisionBits - 31));
            }
            // Cosine coefficients are stored with 30 fractional bits
            for (i = 0; i < cosCoefs.length; i++)
            {
                cosScaled[i] = (precisionBits <= 30 ? cosCoefs[i] >> (30 - precisionBits) : cosCoefs[i] << (precisionBits - 30));
            }
            for (i = 0; i < atanCoefs.length; i++)
            {
                // Use the same technique as sin
                atanScaled[i] = (precisionBits <= 31 ? atanCoefs[i] >> (31 - precisionBits) : atanCoefs[i] << (precisionBits - 31));
            }
            for (i = 0; i < sqrtCoefs.length; i++)
            {
                // Use the same technique as sin
                sqrtScaled[i] = (precisionBits <= 31 ? sqrtCoefs[i] >> (31 - precisionBits) : sqrtCoefs[i] << (precisionBits - 31));
            }

            // initialize mask
            mask = one - 1;
            // Find the largest power of ten that fits the fractional range
            int maxTest = 1 << (30 - precisionBits);
            // scale10 becomes the largest power of ten not above 2^(30 - precisionBits), so l *
            // one in parseFixed stays within int. With 13 bits: maxTest 131072, scale10 100000,
            // decimalDigits 5.
            scale10 = 1;
            decimalDigits = 0;
            while (scale10 <= maxTest)
            {
                scale10 *= 10;
                decimalDigits++;
            }
            // Adjust to never exceed maximum fractional resolution available.
            scale10 /= 10;
            decimalDigits--;
        }
    }

    /**
     * Negative values are shifted as magnitudes, so results are symmetric around zero;
     * shiftDown(-1) gives 0, not -1.
     */
    public static int shiftUp(int a)
    {
        if (a < 0) { return -(-a << shift); }
        return (a << shift);
    }

    public static int shiftDown(int a)
    {
        if (a < 0) { return -(-a >> shift); }
        return (a >> shift);
    }

    /**
     * Accepts an optional leading minus, a whole part and up to decimalDigits fraction digits;
     * extra digits are cut off. With 13 bits, "1.5" gives 8192 + 50000 * 8192 / 100000 = 12288. An
     * empty string throws.
     */
    public static int parseFixed(String s)
    {
        int idx = 0;

        int result;
        int k;
        int l = 0;

        String fract = null;

        boolean isNegative = false;

        // handle negative numbers
        if (s.charAt(0) == '-')
        {
            isNegative = true;
            s = s.substring(1, s.length());
        }

        idx = s.indexOf('.');

        // first, find out the whole part of the number:
        if (idx < 0)
        {
            result = Integer.parseInt(s);
        } else if (idx == 0)
        {
            result = 0;
            fract = s.substring(1, s.length());
        } else if (idx == s.length() - 1)
        {
            result = Integer.parseInt(s.substring(0, idx));
        } else
        {
            // the number had both the fractional and whole parts
            result = Integer.parseInt(s.substring(0, idx));
            fract = s.substring(idx + 1, s.length());
        }

        // now process the fractional part, if any
        if (fract != null)
        {
            // truncate the fract if it has too many digits
            if (fract.length() > decimalDigits)
            {
                // dump the excess
                fract = fract.substring(0, decimalDigits);
            }
            if (fract.length() > 0)
            {
                // Padding to decimalDigits places puts l in units of 1/scale10, so "5" becomes
                // 50000.
                l = Integer.parseInt(fract);

                // Adjust the fractional component:
                for (k = 0; k < (decimalDigits - fract.length()); k++)
                {
                    l *= 10;
                }
            }
        }
        result = (result << shift) + (l * one / scale10);
        if (isNegative)
        {
            result = -result;
        }
        return result;
    }

    public static int multiply(int a, int b)
    {
        boolean aSign = false;
        boolean bSign = false;
        if (a == 0 || b == 0) { return 0; }

        if (a < 0)
        {
            aSign = true;
            a = -a;
        }
        if (b < 0)
        {
            bSign = true;
            b = -b;
        }

        // Whole and fraction parts are multiplied separately, so the full product a * b is never
        // formed. With 13 bits, 1.5 * 2.0 = 16384 + 8192 = 24576, which is 3.0.
        int result = ((a >> shift) * (b >> shift) << shift)
                + ((a & mask) * (b >> shift)) + ((a >> shift) * (b & mask))
                + ((a & mask) * (b & mask) >> shift);
        // Negative if the eXclusive Or says so
        if (aSign ^ bSign)
        {
            result = -result;
        }
        return result;
    }

    /**
     * Divide two numbers. A problem to avoid is overflowing the capacity of the
     * intermediate product.
     */
    public static int divide(int a, int b)
    {
        // A zero numerator returns 0 before b is checked; a zero divisor gives plus or minus
        // Integer.MAX_VALUE by the sign of a.
        if (a == 0) return 0;
        if (b == 0)
        {
            if (a < 0) { return -Integer.MAX_VALUE; }
            return Integer.MAX_VALUE;
        }

        boolean aSign = false;
        boolean bSign = false;
        if (a < 0)
        {
            aSign = true;
            a = -a;
        }
        if (b < 0)
        {
            bSign = true;
            b = -b;
        }

        // Number base normalize for correct precision
        int i = 0;
        int j = 0;
        // i counts the shifts that bring a's top set bit to bit 30, j counts b's trailing zero
        // bits; both loops end only because a and b are nonzero here.
        for (i = 0; ((a & (1 << (30 - i))) == 0); i++)
            ;
        for (j = 0; ((b & (1 << j)) == 0); j++)
            ;
        // Adjust precision if neccessary
        int deltaPrecision = shift - (i + j);

        int result;
        // The quotient is off by 2^(i+j), which deltaPrecision corrects. With 13 bits, 1.0 / 2.0:
        // i 17, j 14, 2^30 / 1 shifted right 18 gives 4096, which is 0.5.
        result = (a << i) / (b >> j);
        // Normalize is always positive:
        if (deltaPrecision > 0)
        {
            result <<= deltaPrecision;

        } else
        {
            result >>= -deltaPrecision;
        }
        // negative if the eXclusive Or says so
        if (aSign ^ bSign)
        {
            result = -result;
        }
        return result;
    }

    /**
     * Sine of a fixed-point angle, using a series on the angle reduced to the
     * first quadrant.
     */
    public static int sin(int a)
    {
        int asquared;
        int accumulator;

        // Fit argument to quadrant
        int sign = 1;
        // Java % keeps the dividend's sign, so negative angles are moved into [0, twoPi).
        if ((a = a % twoPi) < 0)
        {
            a = twoPi + a;
        }

        // Folds into [0, halfPi] and keeps the sign, using sin(pi - x) = sin(x) and sin(x + pi) =
        // -sin(x).
        if ((a > halfPi) && (a <= pi))
        {
            a = pi - a;
        } else if ((a > pi) && (a <= pi + halfPi))
        {
            a = a - pi;
            sign = -1;
        } else if (a > pi + halfPi)
        {
            a = twoPi - a;
            sign = -1;
        }
        // Computation series:
        asquared = FixedMath.multiply(a, a);

        // Evaluates a * (1 - a^2 * (s1 - s0 * a^2)) in Horner form.
        accumulator = sinScaled[0];
        accumulator = FixedMath.multiply(accumulator, asquared);
        accumulator -= sinScaled[1];
        accumulator = FixedMath.multiply(accumulator, asquared);
        accumulator += FixedMath.one;
        accumulator = FixedMath.multiply(accumulator, a);

        return sign * accumulator;
    }

    /**
     * Simply argument shift sin() by pi/2
     */
    public static int cos(int a)
    {
        // Uses cos(a) = sin(pi/2 - a).
        return FixedMath.sin(halfPi - a);
    }

    /**
     * Perform vector subtract on arrays
     */
    public static void subtract(int[] a, int[] b)
    {
        // Works in place on a; b must be at least as long as a.
        for (int i = 0; i < a.length; i++)
        {
            a[i] -= b[i];
        }
    }

    /**
     * Perform vector add on arrays
     */
    public static void add(int[] a, int[] b)
    {
        for (int i = 0; i < a.length; i++)
        {
            a[i] += b[i];
        }
    }

    /**
     * Compute Vector Norm
     */
    public static int norm(int[] a)
    {
        int accumulator = 0;
        for (int i = 0; i < a.length; i++)
        {
            accumulator += FixedMath.multiply(a[i], a[i]);
        }
        // Initial estimate for the square root
        int x_0 = accumulator;
        // Newton's method from (x + one) / 2 runs a fixed eight rounds with no convergence test.
        int x_i = (accumulator + one) >> 1;

        // Use Newton's method
        for (int i = 0; i < 8; i++)
        {
            // x_i+1 = (x_i + x_0 / x_i) / 2
            x_i = (x_i + FixedMath.divide(x_0, x_i)) >> 1;
        }
        accumulator = x_i;

        return accumulator;
    }

    public static void scale(int[] a, int scaler)
    {
        for (int i = 0; i < a.length; i++)
        {
            a[i] = FixedMath.multiply(a[i], scaler);
        }
    }

    // Copy argument 1 into argument 0
    public static void copy(int[] a, int[] b)
    {
        // b must be at least as long as a.
        for (int i = 0; i < a.length; i++)
        {
            a[i] = b[i];
        }
    }

    // Normalize vector (fixed norm)
    public static void normalize(int[] a)
    {
        // Divides each component by the vector's length, in place.
        int normal = norm(a);
        for (int i = 0; i < a.length; i++)
        {
            a[i] = divide(a[i], normal);
        }
    }
}
