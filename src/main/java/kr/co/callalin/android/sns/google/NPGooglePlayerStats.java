/*
 * Public mutable fields with no logic: the probabilities, percentiles and averages are floats, the
 * counts and days are ints.
 */
package kr.co.callalin.android.sns.google;

/**
 * The player's statistics as NPGoogleGame writes them as JSON.
 */
public class NPGooglePlayerStats {
    public float averageSessionLength;
    public float churnProbability;
    public int daysSinceLastPlayed;
    public float highSpenderProbability;
    public int numberOfPurchases;
    public int numberOfSessions;
    public float sessionPercentile;
    public float spendPercentile;
    public float spendProbability;
    public float totalSpendNext28Days;
}
