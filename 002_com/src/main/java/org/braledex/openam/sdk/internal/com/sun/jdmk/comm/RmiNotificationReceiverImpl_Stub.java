/*
 * Client-side proxy for RmiNotificationReceiver that sends each remoteRequest call through the
 * RemoteRef held by RemoteStub. The static initializer looks up the interface Method once.
 * remoteRequest hands that Method, the boxed arguments and the method hash to ref.invoke and casts
 * the reply to Object[].
 */
package org.braledex.openam.sdk.internal.com.sun.jdmk.comm;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * RMI Stub for {@link RmiNotificationReceiverImpl}.
 */
public final class RmiNotificationReceiverImpl_Stub
    extends RemoteStub
    implements RmiNotificationReceiver, Remote {
    
    private static final long serialVersionUID = 3764620070646386208L;
    
    private static Method $method_remoteRequest_0;
    
    static Class objectArrayClass;
    static Class rmiNotificationReceiverClass;
    
    static {
        try {
            // The null checks cache each loaded Class, so every name is resolved once.
            $method_remoteRequest_0 = (rmiNotificationReceiverClass == null ? (rmiNotificationReceiverClass = loadClass("org.braledex.openam.sdk.internal.com.sun.jdmk.comm.RmiNotificationReceiver")) : rmiNotificationReceiverClass).getMethod("remoteRequest", new Class[]{int.class, objectArrayClass == null ? (objectArrayClass = loadClass("[Ljava.lang.Object;")) : objectArrayClass});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    // constructors
    public RmiNotificationReceiverImpl_Stub(RemoteRef ref) {
        super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of remoteRequest(int, java.lang.Object[])
    public Object[] remoteRequest(int arg1, Object[] arg2)
        throws Exception {
        // This hash equals the one RmiNotificationReceiverImpl_Skel maps to operation 0.
        Object $result = ref.invoke(this, $method_remoteRequest_0, new Object[]{new Integer(arg1), arg2}, -5203888509662801705L);
        return ((Object[])$result);
    }
    
    // class loading helper routine
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A ClassNotFoundException is rethrown as a linkage error, with the original as its
            // cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
