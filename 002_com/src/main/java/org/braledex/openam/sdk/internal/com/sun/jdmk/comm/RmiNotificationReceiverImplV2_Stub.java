/*
 * Client-side proxy that forwards remoteRequest calls to a remote object through the RemoteRef
 * inherited from RemoteStub. The static initializer resolves the remoteRequest(int, Object[])
 * Method from NotificationBackConnector once, at class load. Each call passes that Method, the
 * arguments and a fixed method hash to ref.invoke. A missing class or method fails class
 * initialization.
 */
package org.braledex.openam.sdk.internal.com.sun.jdmk.comm;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * RMI Stub for {@link RmiNotificationReceiverImplV2}.
 */
public final class RmiNotificationReceiverImplV2_Stub
    extends RemoteStub
    implements NotificationBackConnector, Remote {
    
    private static final long serialVersionUID = -3693540194404831872L;
    
    private static Method $method_remoteRequest_0;
    
    static Class objectArrayClass;
    static Class notificationBackConnectorClass;
    
    static {
        try {
            // Both class fields are filled only when null, so each name goes through loadClass at
            // most once.
            $method_remoteRequest_0 = (notificationBackConnectorClass == null ? (notificationBackConnectorClass = loadClass("org.braledex.openam.sdk.internal.com.sun.jdmk.comm.NotificationBackConnector")) : notificationBackConnectorClass).getMethod("remoteRequest", new Class[]{int.class, objectArrayClass == null ? (objectArrayClass = loadClass("[Ljava.lang.Object;")) : objectArrayClass});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    // constructors
    public RmiNotificationReceiverImplV2_Stub(RemoteRef ref) {
        super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of remoteRequest(int, java.lang.Object[])
    public Object[] remoteRequest(int arg1, Object[] arg2)
        throws Exception {
        // The int is boxed because invoke takes an Object array; the long is the hash that the
        // skeleton's dispatch accepts as operation 0.
        Object $result = ref.invoke(this, $method_remoteRequest_0, new Object[]{new Integer(arg1), arg2}, -5203888509662801705L);
        return ((Object[])$result);
    }
    
    
    // class loading helper routine
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
