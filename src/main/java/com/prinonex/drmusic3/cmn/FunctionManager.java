/*
 * Decides whether an optional feature is available by combining the model version stored in shared
 * preferences (through VersionManager) with the country of the current resource locale.
 * checkFunctionUse gathers both values and compareFunctionName maps the feature key to a result,
 * starting from false.
 */
package com.prinonex.drmusic3.cmn;

import android.content.Context;

public class FunctionManager {

    public static final String ENCRYPTION = "encryption";
    public static final String EMS = "emsMode";
    public static final String BODY_FAT = "bodyFat";



    private static final String COUNTRY_CODE_KR = "KR";

    // 3와 3s에 따라 추가 기능 설정
    public static boolean checkFunctionUse(Context context, String functionName){
        String modelVersion = VersionManager.getVersion(context);
        // Country comes from the resource configuration's locale, for example "KR" for a Korean
        // locale; it is compared as an exact, case-sensitive string.
        String countryCode = context.getResources().getConfiguration().locale.getCountry();

        return compareFunctionName(functionName, modelVersion, countryCode);
    }

    private static boolean compareFunctionName(String functionName, String modelVersion, String countryCode){
        // Any function name not matched by a case below leaves this false; a null name makes the
        // String switch throw a NullPointerException.
        boolean result = false;
        switch (functionName){
            case ENCRYPTION:
                // Encryption is reported as available only when the stored model string equals
                // DR_MUSIC_3S.
                result = modelVersion.equals(VersionManager.DR_MUSIC_3S);
                break;
            case EMS :
                if(modelVersion.equals(VersionManager.DR_MUSIC_3S)
                        && countryCode.equals(COUNTRY_CODE_KR))
                    result = false;
                break;
            case BODY_FAT :
                if(modelVersion.equals(VersionManager.DR_MUSIC_3S)
                        && countryCode.equals(COUNTRY_CODE_KR))
                    result = false;
                break;
        }

        return result;
    }
}
