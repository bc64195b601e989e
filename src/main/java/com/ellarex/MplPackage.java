/*
 * Registers the native module with a React Native host. Each call to createNativeModules builds a
 * fresh list holding one new MplModule bound to the given context, and no view managers are
 * offered.
 */
package com.ellarex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers MplModule (PecManager) with the React Native host; it has no views.
 */
public class MplPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // The module added here is the list's only entry, at index 0.
        modules.add(new MplModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
