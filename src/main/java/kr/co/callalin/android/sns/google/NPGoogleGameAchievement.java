package kr.co.callalin.android.sns.google;

/**
 * One achievement as NPGoogleGame writes it into its JSON list.
 */
public class NPGoogleGameAchievement {
    public String achievementID;
    public String name;
    public int type;
    public int state;
    public int currentSteps;
    public int totalSteps;
}
