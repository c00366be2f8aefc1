/*
 * Lists the push categories, each paired with a lowercase key string that toString returns.
 */
package it.called.android.models.gcm;

public enum PushType {
    PROFILE("profile"),
    COMMENT("comment"),
    OTP("otp"),
    OTHER("other"),
    LEVELUP("levelup"),
    PREDICTION("prediction"),
    AUTOCALL("autocall");

    private String mTypeStr;

    private PushType(String _pushType) {
        this.mTypeStr = _pushType;
    }

    @Override
    public String toString() {
        return this.mTypeStr;
    }

    /**
     * Matches without regard to case, so "LevelUp" gives LEVELUP; null or an unmatched string such
     * as "news" falls back to OTHER rather than null.
     */
    public static PushType stringToPushType(String pushTypeStr) {
        if (pushTypeStr != null) {
            for (PushType pushType : PushType.values()) {
                if (pushType.toString().toLowerCase().equalsIgnoreCase(pushTypeStr.toLowerCase())) {
                    return pushType;
                }
            }
        }
        return PushType.OTHER;
    }
}
