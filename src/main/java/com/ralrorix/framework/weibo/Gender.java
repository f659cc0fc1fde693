/*
 * Two genders. valueOf maps each to a one-letter code. A null argument throws NullPointerException
 * at the switch.
 */
package com.ralrorix.framework.weibo;

/**
 * 性別を表す Enum
 */
public enum Gender {
    MALE, FEMALE;

    public static String valueOf(Gender gender) {
        switch (gender) {
            case MALE:
                return "m";
            case FEMALE:
                return "f";
            default:
                return "f";
        }
    }
}
