package app.platform;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * Selects the platform once per process: AndroidPlatform when android.os.Build can be loaded, this
 * base class otherwise.
 */
public class DefaultMethodPlatform {
    public static final DefaultMethodPlatform platform;

    static {
        DefaultMethodPlatform platform1;
        try {
            // Only the ClassNotFoundException from this probe decides the fallback; the loaded
            // class itself is not used.
            Class.forName("android.os.Build");

            platform1 = new AndroidPlatform();
        } catch (ClassNotFoundException e) {
            platform1 = new DefaultMethodPlatform();
        }
        platform = platform1;
    }
    public final boolean lookupSupported = true;
    public final Constructor<MethodHandles.Lookup> lookupConstructor;

    public DefaultMethodPlatform() {
        Constructor<MethodHandles.Lookup> lookupConstructor = null;
        try {
            // The private (Class, int) Lookup constructor is looked up reflectively; when it is
            // absent the field stays null and a plain lookup is used instead.
            lookupConstructor = MethodHandles.Lookup.class.getDeclaredConstructor(Class.class, Integer.TYPE);
            lookupConstructor.setAccessible(true);
        } catch (NoClassDefFoundError | NoSuchMethodException ignored) { }
        this.lookupConstructor = lookupConstructor;
    }

    public Object invokeDefaultMethod(Method method, Class<?> declaringClass, Object obj, Object... objArr) throws Throwable {
        MethodHandles.Lookup lookup;
        Constructor<MethodHandles.Lookup> constructor = this.lookupConstructor;
        if (constructor != null) {
            // Mode -1 sets every access-mode bit, so the lookup acts as declaringClass with full
            // access.
            lookup = constructor.newInstance(declaringClass, -1);
        } else {
            lookup = MethodHandles.lookup();
        }
        MethodHandles.Lookup lookup2 = lookup;
        // unreflectSpecial runs the interface's own default body instead of dispatching virtually
        // on obj; bindTo supplies obj as the receiver.
        return lookup2.unreflectSpecial(method, declaringClass)
                .bindTo(obj)
                .invokeWithArguments((Object[]) objArr);
    }

    public Executor createCallbackExecutor() {
        // Null means no callback executor outside Android.
        return null;
    }

    public static final class AndroidPlatform extends DefaultMethodPlatform {
        @Override public final Object invokeDefaultMethod(
                Method method, Class<?> cls, Object obj, Object... objArr) throws Throwable {
            // Default-method calls are refused below API 26.
            if (Build.VERSION.SDK_INT < 26) {
                throw new UnsupportedOperationException("Calling default methods on API 24 and 25 is not supported");
            }
            return super.invokeDefaultMethod(method, cls, obj, objArr);
        }

        @Override
        public final Executor createCallbackExecutor() {
            return new MainThreadExecutor();
        }

        public static final class MainThreadExecutor implements Executor {
            public final Handler handler = new Handler(Looper.getMainLooper());

            @Override public final void execute(Runnable runnable) {
                // Each runnable is posted to the main looper, so it runs later on the main thread
                // in posting order.
                handler.post(runnable);
            }
        }
    }
}
