package com.alriria.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Util class containing math helper methods
 *
 */
public class MathUtil {
    private static final String LOG_TAG = "MathUtil";


    /**
     * Converts degree value to radians.
     *
     * @param degreeValue Degree value to be converted.
     * @return Degree value converted to radians.
     */
    public static float degreesToRadians(float degreeValue) {
    	// The factor is pi/180; e.g. 90 degrees gives about 1.5708.
    	float radianValue = (float)(degreeValue * 0.017453292519943295);

    	return radianValue;
    }

    /**
     * Converts radian value to degrees cast as a float value.
     *
     * @param radianValue Radian value to be converted.
     * @return Radian value converted to degrees.
     */
    public static float radiansToDegrees(float radianValue) {
    	// The factor is 180/pi; e.g. pi radians gives 180.
    	float degreeValue = (float)(radianValue * 57.29577951308232);

    	return degreeValue;
    }

    /**
     * Variance of non-cyclic data.
     *
     * @param _mean Mean value.
     * @param _n Number of values.
     * @param _sumX Sum of values.
     * @param _sumSqrX Sum of values squared.
     * @return Variance value.
     */
    static double varnc(double _mean, int _n, double _sumX, double _sumSqrX) {
        // Expands the sum of (x - mean)^2 as n*mean^2 - 2*mean*sumX + sumSqrX, the variance times
        // n without dividing.
        return _mean * ( _n * _mean - 2.0 * _sumX ) + _sumSqrX;
    }

    /**
     * Circular variance of cyclic data in a lower range
     * truncated at 180 degrees.
     *
     * @param _mean Mean value.
     * @param _n Number of values.
     * @param _sumX Sum of values.
     * @param _sumSqrX Sum of values squared.
     * @param _nc Number of lower values that were added to the data.
     * @param _sumC Sum of lower values that were added to the data.
     * @return Circular variance value.
     */
    static double varlc(double _mean, int _n, double _sumX, double _sumSqrX, int _nc, double _sumC) {
        // Same sum after the nc smallest values are shifted up by 360: each adds 720*x + 129600
        // (360^2) - 720*mean.
        return _mean * (_n * _mean-2.0 * _sumX) + _sumSqrX + 720.0 * _sumC + _nc * (-720.0 * _mean + 129600.0);
    }

    /**
     * Circular variance of cyclic data in an upper range
     * truncated at 180 degrees.
     *
     * @param _mean Mean value.
     * @param _n Number of values.
     * @param _sumX Sum of values.
     * @param _sumSqrX Sum of values squared.
     * @param _nc Number of upper values that were added to the data.
     * @param _sumC Sum of upper values that were added to the data.
     * @return Circular variance value.
     */
    static double varuc(double _mean, int _n, double _sumX, double _sumSqrX, int _nc, double _sumC) {
        // Same sum after the nc largest values are shifted down by 360, mirroring varlc.
        return _mean * (_n * _mean-2.0 * _sumX) + _sumSqrX - 720.0 * _sumC + _nc*(720.0 * _mean + 129600.0);
    }

    /**
     * Circular average.
     * Notes: The angle values cannot contain NAN.
     *
     * @param _angles Values to use in determining circular average
     * @return Array containing the candidate average angles with the smallest circular variance.
     */
    public static double[] averageAngles(double[] _angles) {
        double[] averageAngles_ = null;
        double sumAngles = 0.0;
        double sumSqrAngles = 0.0;
        double lower = 180.0;
        double upper = 180.0;
        double sumLC = 0.0;
        double sumUC = 0.0;
        List<Double> lowerAngles_ = new LinkedList<Double>();
        List<Double> upperAngles_ = new LinkedList<Double>();
        double[] lowerAngles;
        Iterator<Double> lowerAnglesIter;
        int i;
        double[] upperAngles;
        Iterator<Double> upperAnglesIter;
        double averageAngle;
        List<Double> averageAngles = new LinkedList<Double>();
        double x;
        double varianceMin;

        // Initialize positional accumulators.
        for (double angle : _angles) {
            sumAngles += angle;
            sumSqrAngles += angle * angle;

            // Generate cyclic lists of angles within plus-minus 180 degrees (truncated).
            if (angle < 180.0) {
                lowerAngles_.add(angle);
            } else if (angle > 180.0) {
                upperAngles_.add(angle);
            }
        }

        Collections.sort(lowerAngles_);
        // Ascending lower and descending upper order means the i-th step shifts the i values
        // farthest from the far side.
        Collections.sort(upperAngles_, Collections.reverseOrder());

        lowerAngles = new double[lowerAngles_.size()];
        lowerAnglesIter = lowerAngles_.iterator();

        for (i = 0; i < lowerAngles_.size(); i++) {
            lowerAngles[i] = lowerAnglesIter.next();
        }

        upperAngles = new double[upperAngles_.size()];
        upperAnglesIter = upperAngles_.iterator();

        for (i = 0; i < upperAngles_.size(); i++) {
            upperAngles[i] = upperAnglesIter.next();
        }

        // Generate averageAngle candidates.
        averageAngles.add(180.0);
        varianceMin = varnc(180.0, _angles.length, sumAngles, sumSqrAngles);

        // Traverse lower angles.
        for (i = 0; i < lowerAngles.length; i++) {
            // Mean after the first i lower angles are moved up by 360; it is clamped to the angle
            // itself when that mean is more than 180 away.
            averageAngle = (sumAngles + i *(+360.0 )) / _angles.length;

            if (averageAngle > 180.0 + lowerAngles[i]) {
                averageAngle = lowerAngles[i];
            }

            // A candidate is scored only if it lies past the previous lower angle, keeping each
            // shift count to its own interval.
            if (averageAngle > lower) {
                x = varlc(averageAngle, _angles.length, sumAngles, sumSqrAngles, i, sumLC);

                // Ties add a candidate, so the result can hold several equally good means.
                if (x < varianceMin) {
                    averageAngles.clear();
                    averageAngles.add(averageAngle);

                    varianceMin = x;
                } else if (x == varianceMin) {
                    averageAngles.add(averageAngle);
                }
            }

            lower = lowerAngles[i];
            sumLC += lowerAngles[i];
        }

        averageAngle = (sumAngles + lowerAngles.length *(+360.0 )) / _angles.length;

        if (averageAngle < 360.0 && averageAngle > lower) {
            x = varlc(averageAngle, _angles.length, sumAngles, sumSqrAngles, lowerAngles.length, sumLC);

            if (x < varianceMin) {
                averageAngles.clear();
                averageAngles.add(averageAngle);

                varianceMin = x;
            } else if (x == varianceMin) {
                averageAngles.add(averageAngle);
            }
        }

        // Traverse upper angles.
        for (i = 0; i < upperAngles.length; i++) {
            // Mean after the first i upper angles (largest first) are moved down by 360.
            averageAngle = (sumAngles + i *(-360.0 )) / _angles.length;

            if (averageAngle < upperAngles[i] - 180.0) {
                averageAngle = upperAngles[i];
            }

            if (averageAngle < upper) {
                x = varuc(averageAngle, _angles.length, sumAngles, sumSqrAngles, i, sumUC);

                if (x < varianceMin) {
                    averageAngles.clear();
                    averageAngles.add(averageAngle);

                    varianceMin = x;
                } else if (x == varianceMin) {
                    averageAngles.add(averageAngle);
                }
            }

            upper = upperAngles[i];
            sumUC += upper;
        }

        averageAngle = (sumAngles + upperAngles.length *(-360.0))/_angles.length;

        // Values below 0 are clamped to 0 so the candidate stays on the 0..360 range.
        if (averageAngle < 0.0) {
            averageAngle = 0.0;
        }

        if (averageAngle < upper) {
            // Add new circular average to conditional list.
            x = varuc(averageAngle, _angles.length, sumAngles, sumSqrAngles, upperAngles.length, sumUC);
            // varianceMin is not updated here as this is the last comparison.
            if (x < varianceMin) {
                averageAngles.clear();
                averageAngles.add(averageAngle);
            } else if (x == varianceMin) {
                averageAngles.add(averageAngle);
            }
        }

        // Copy candidates into the result array.
        averageAngles_ = new double[averageAngles.size()];

        Iterator<Double> averageAnglesIter = averageAngles.iterator();

        for (i = 0; i < averageAngles_.length; i++) {
            averageAngles_[i] = averageAnglesIter.next();
        }

        // Output results.
        return averageAngles_;
    }
}
