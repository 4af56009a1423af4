/*
 * Bridge module that lets React Native JavaScript open RTMapHomeActivity for a building, passing
 * the building id and, in one variant, a destination floor and shop as intent extras.
 */
package com.reactlibrary;

import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.veltara.mapkit.RTMapHomeActivity;

public class RNRtmapModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public RNRtmapModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods under this module name.
        return "RNRtmap";
    }

    @ReactMethod
    public void loadController(String buildingId){
        Intent intent = new Intent(reactContext, RTMapHomeActivity.class);
        // The activity reads these extras by key, so key names must match what it expects.
        intent.putExtra("buildingId",buildingId);
        intent.putExtra("isShowAlias",true);
        reactContext.getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void loadControllerWithDestinationPOI(String buildingId,String floor,String shopName){
        Intent intent = new Intent(reactContext, RTMapHomeActivity.class);
        intent.putExtra("buildingId",buildingId);
        // Floor is reordered first, e.g. "1F" becomes "F1" and "3a2B" becomes "B32".
        intent.putExtra("floor",newStr(floor));
        intent.putExtra("isShowAlias",true);
        // A null or empty shop name leaves the extra out entirely.
        if (!TextUtils.isEmpty(shopName)) {
            intent.putExtra("shopName",shopName);
        }
        reactContext.getCurrentActivity().startActivity(intent);
    }

    // Moves the last ASCII letter of the floor to the front, dropping any other letters
    private String newStr(String floor) {
        StringBuilder stringBuilder = new StringBuilder();
        String str = "";
        for (int i = 0; i < floor.length(); i++) {
            char c = floor.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                str = String.valueOf(c);
            }else {
                stringBuilder.append(c);
            }
        }
        // A floor with no letters comes back unchanged because str stays empty.
        return str + stringBuilder.toString();
    }
}
