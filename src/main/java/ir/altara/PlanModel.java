/*
 * Holds a plan's name, remaining time and user count as strings, for display.
 */
package ir.altara;

public class PlanModel {
    public String planName;
    public String remainingTime;
    public String userCount;

    /**
     * Each getter returns an empty string instead of null when the field was never set, so callers
     * can use the value directly as text.
     */
    public String getUserCount() {
        if (userCount == null)
            return "";
        return userCount;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    public String getRemainingTime() {
        if (remainingTime == null)
            return "";
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getPlanName() {
        if (planName == null)
            return "";
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }
}
