/*
 * Picks one platform object when the class loads: the Android subclass if android.os.Build can be
 * loaded, otherwise this base class. Its main job is calling an interface's default method on a
 * receiver through a MethodHandles.Lookup, either built with Lookup's private (Class, int)
 * constructor or taken from this class's own MethodHandles.lookup(). The Android subclass rejects
 * that call below API level O. It also supplies an executor that posts callbacks to the main
 * thread, where the base class returns null.
 */
package app.platform;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class DefaultMethodPlatform {
    public static final DefaultMethodPlatform platform;

    static {
        DefaultMethodPlatform selected;
        try {
            // Succeeds only where the Android framework classes are present, and that is what
            // selects AndroidPlatform.
            Class.forName("android.os.Build");

            selected = new AndroidPlatform();
        } catch (ClassNotFoundException e) {
            selected = new DefaultMethodPlatform();
        }
        platform = selected;
    }
    public final boolean lookupSupported = true;
    public final Constructor<MethodHandles.Lookup> lookupConstructor;

    public DefaultMethodPlatform() {
        Constructor<MethodHandles.Lookup> lookupConstructor = null;
        try {
            // This is Lookup's private constructor; if it is absent the field stays null and
            // invokeDefaultMethod falls back to MethodHandles.lookup().
            lookupConstructor = MethodHandles.Lookup.class.getDeclaredConstructor(Class.class, Integer.TYPE);
            lookupConstructor.setAccessible(true);
        } catch (NoClassDefFoundError | NoSuchMethodException ignored) { }
        this.lookupConstructor = lookupConstructor;
    }

    public Object invokeDefaultMethod(Method method, Class<?> declaringClass, Object receiver, Object... args) throws Throwable {
        MethodHandles.Lookup lookup;
        if (lookupConstructor != null) {
            // Mode -1 sets every access bit, giving a lookup with private access in
            // declaringClass, which unreflectSpecial needs to call its default body.
            lookup = lookupConstructor.newInstance(declaringClass, -1);
        } else {
            lookup = MethodHandles.lookup();
        }
        // unreflectSpecial runs the interface's own default body instead of dispatching virtually
        // on receiver; bindTo supplies it as the receiver.
        return lookup.unreflectSpecial(method, declaringClass)
                .bindTo(receiver)
                .invokeWithArguments(args);
    }

    public Executor createCallbackExecutor() {
        return null;
    }

    public static final class AndroidPlatform extends DefaultMethodPlatform {
        @Override public final Object invokeDefaultMethod(
                Method method, Class<?> declaringClass, Object receiver, Object... args) throws Throwable {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                throw new UnsupportedOperationException("Calling default methods on API 24 and 25 is not supported");
            }
            return super.invokeDefaultMethod(method, declaringClass, receiver, args);
        }

        @Override
        public final Executor createCallbackExecutor() {
            return new MainThreadExecutor();
        }

        public static final class MainThreadExecutor implements Executor {
            public final Handler handler = new Handler(Looper.getMainLooper());

            @Override public final void execute(Runnable runnable) {
                handler.post(runnable);
            }
        }
    }
}
