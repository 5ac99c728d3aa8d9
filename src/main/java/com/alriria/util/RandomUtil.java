package com.alriria.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Helper class used for random number generation.
 *
 */
public class RandomUtil {
	private static final String LOG_TAG = "RandomUtil";

	// Random generator instance.
	private static Random random = new SecureRandom();

	 /**
     * Helper method which returns random int value in the specified range
     *
     * @param minValue Min Range for value
     * @param maxValue Max Range for value
     * @return Random int value
     */
    public static int getRandomInt(int minValue, int maxValue) {
        return getRandomInt(minValue, maxValue, random);
    }

    /**
     * Helper method which returns random int value in the specified range
     *
     * @param minValue Min Range for value
     * @param maxValue Max Range for value
     * @param randomGen Random Generator
     * @return Random int value
     */
    public static int getRandomInt(int minValue, int maxValue, Random randomGen) {
        int randomNo;
        int size = maxValue - minValue;
        // A max below or equal to min yields range size 0, so the result for max <= min is min.
        size = (size < 0 ) ? 0 :size;
        // Adding 1 makes maxValue inclusive, e.g. 0..100 draws nextInt(101) for 0..100.
        size = size+1; //lets assume 0..100, nextInt(100) to return 0..99

        randomNo = randomGen.nextInt(size);
        randomNo += minValue;

        return randomNo;
    }

    /**
     * Helper method which returns random float value in the specified range
     *
     * @param minValue Min Range for value
     * @param maxValue Max Range for value
     * @return Random float value
     */
    public static float getRandomFloat(float minValue, float maxValue) {
        return getRandomFloat(minValue, maxValue, random);
    }

    /**
     * Helper method which returns random float value in the specified range
     *
     * @param minValue Min Range for value
     * @param maxValue Max Range for value
     * @param randomGen Random Generator
     * @return Random float value
     */
    public static float getRandomFloat(float minValue, float maxValue, Random randomGen) {
        float randomNo;
        // nextFloat is in [0,1), so the result lies in [minValue, maxValue).
        float range = maxValue;
        float offset = 0.0f;

        // If negative, then set range to positive and offset to negative of offset.
        if (minValue < 0 ) {
            // e.g. -5..10 gives range 15 and then adding -5 yields -5..10.
            range += Math.abs(minValue);
        } else {
            range -= minValue;
            offset = minValue;
        }

        randomNo = randomGen.nextFloat();
        randomNo = randomNo * range;

        // If negative value, then adjust.
        if (minValue < 0.0f) {
            randomNo += minValue;
        } else {
            randomNo += offset;
        }

        return randomNo;
    }

    /**
     * Helper method used to get an averaged random integer value within the passed in bounds.
     *
     * @param minValue Minimum value.
     * @param maxValue Maximum value.
     * @param numberOfRandoms Number of randoms to use in average.
     * @return Random value within the given bounds.
     */
    public static int getAveragedRandomInt(int minValue, int maxValue, int numberOfRandoms) {
    	int average;

    	if (numberOfRandoms > 0) {
	    	int sum = 0;

	    	for (int i = 0; i < numberOfRandoms; i++) {
	    		sum += RandomUtil.getRandomInt(minValue, maxValue);
	    	}

	    	// Integer division truncates toward zero, e.g. a sum of 7 over 2 draws gives 3.
	    	average = sum / numberOfRandoms;
    	} else {
    		// A count of zero or less falls back to a single draw instead of dividing by zero.
    		average = RandomUtil.getRandomInt(minValue, maxValue);
    	}

    	return average;
    }

    /**
     * Helper method used to get an averaged random float value within the passed in bounds.
     *
     * @param minValue Minimum value.
     * @param maxValue Maximum value.
     * @param numberOfRandoms Number of randoms to use in average.
     * @return Random value within the given bounds.
     */
    public static float getAveragedRandomFloat(float minValue, float maxValue, int numberOfRandoms) {
        return getAveragedRandomFloat(minValue, maxValue, numberOfRandoms, false);

    }

    /**
     * Helper method used to get an averaged random float value within the passed in bounds.
     *
     * @param minValue Minimum value.
     * @param maxValue Maximum value.
     * @param numberOfRandoms Number of randoms to use in average.
     * @return Random value within the given bounds.
     */
    public static float getAveragedRandomFloat(float minValue, float maxValue, int numberOfRandoms, boolean useSkillzRandom) {
    	float average = 0;

    	if (numberOfRandoms > 0) {
	    	float sum = 0;

	    	for (int i = 0; i < numberOfRandoms; i++) {
	    		sum += RandomUtil.getRandomFloat(minValue, maxValue);
	    	}

	    	average = sum / numberOfRandoms;
    	} else {
    		average = RandomUtil.getRandomFloat(minValue, maxValue);
    	}

    	return average;
    }
}
