/*
 * Robolectric's shadow API for the door stand-ins (QdDoor, TelvozoDoor), called by reflection since
 * stubs/ compiles without the test jars.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class RobolectricShadows {
    /** What a door does when a phone connects to it. */
    interface Connection {
        void accept(BluetoothGatt gatt) throws Exception;
    }

    private RobolectricShadows() { }

    static Object shadow(Object real) throws ReflectiveOperationException {
        return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, real);
    }

    static Method method(Object shadow, String name, int parameters) throws NoSuchMethodException {
        for (Method m : shadow.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == parameters) return m;
        }
        throw new NoSuchMethodException(name);
    }

    /** Hands each GATT connection the phone makes to the device (its shadow) to the door. */
    static void interceptConnections(Object device, Connection door) throws ReflectiveOperationException {
        Method intercept = method(device, "setGattConnectionInterceptor", 1);
        Class<?> type = intercept.getParameterTypes()[0];
        intercept.invoke(device, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, m, args) -> {
                    if (m.getDeclaringClass() == Object.class) return m.invoke(door, args);
                    door.accept((BluetoothGatt) args[0]);
                    return null;
                }));
    }
}
