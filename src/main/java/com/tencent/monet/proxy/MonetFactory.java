/*
 * Creates the Monet pipeline objects: a processor, surface input and output streams, and
 * single-input modules loaded by class name. Modules are found by reflection in the package of
 * MonetModuleInner, so callers pass a simple class name. The context is passed to both stream
 * constructors but is not used when building a module.
 */
package com.tencent.monet.proxy;

import com.tencent.monet.api.IMonetProcessor;
import com.tencent.monet.api.MonetContext;
import com.tencent.monet.api.inputstream.IMonetSurfaceInputStream;
import com.tencent.monet.api.module.IMonetSingleInputModule;
import com.tencent.monet.api.outputstream.IMonetSurfaceOutputStream;
import com.tencent.monet.input.MonetSurfaceInput;
import com.tencent.monet.output.MonetSurfaceOutput;
import com.tencent.monet.processor.MonetProcessorImpl;
import com.tencent.monet.log.MonetLogger;
import com.tencent.monet.module.MonetModuleInner;

import java.lang.reflect.Constructor;

public class MonetFactory {
    private static final String TAG = "MonetFactory";

    public static IMonetProcessor createMonetProcessor() {
        return new MonetProcessorImpl();
    }

    public static IMonetSingleInputModule createSingleInputModule(MonetContext context, String moduleName) {
        try {
            String projName = MonetModuleInner.class.getPackage().getName();
            // For a moduleName of "X", the class loaded is the MonetModuleInner package name plus
            // ".X". It needs a public no-argument constructor and must implement
            // IMonetSingleInputModule, or the cast fails.
            Class<?> clazz = Class.forName(projName + "." + moduleName);
            Constructor<?> constructor = clazz.getConstructor();
            return (IMonetSingleInputModule) constructor.newInstance();
        } catch (Exception e) {
            // Every failure is logged and becomes a null return: a missing class, no public no-arg
            // constructor, a throwing constructor or the wrong type.
            MonetLogger.log(TAG, "createSingleInputModule failed, ex=" + e.toString());
        }
        return null;
    }

    public static IMonetSurfaceInputStream createSurfaceInputStream(MonetContext context) {
        return new MonetSurfaceInput(context);
    }

    public static IMonetSurfaceOutputStream createSurfaceOutputStream(MonetContext context) {
        MonetSurfaceOutput surfaceOutput = new MonetSurfaceOutput(context);
        // An output that reports it is not ready is dropped, so callers must null-check the
        // result.
        if (surfaceOutput.isReady()) {
            return surfaceOutput;
        }
        return null;
    }
}
