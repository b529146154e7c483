/*
 * Server-side dispatcher that turns an incoming RemoteCall into a call on
 * RmiNotificationReceiverImpl. dispatch first validates the operation number against the method or
 * interface hash. It then reads an int and an Object array in that order, invokes remoteRequest,
 * and writes the returned array back as a normal result.
 */
package org.braledex.openam.sdk.internal.com.sun.jdmk.comm;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * RMI Skeleton for {@link RmiNotificationReceiverImpl}.
 */
public final class RmiNotificationReceiverImpl_Skel
    implements Skeleton {
    
    private static final Operation[] operations = {
        new Operation("java.lang.Object remoteRequest(int, java.lang.Object[])[]")
    };
    
    private final static long interfaceHash = 8523573353537790858L;
    
    public Operation[] getOperations() {
        // A copy is returned so callers cannot replace entries in the shared static array.
        return ((Operation[])operations.clone());
    }
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception {
        // A negative opnum means the caller identified the method by hash; only the hash that the
        // stubs send maps to operation 0.
        if (opnum < 0) {
            if (hash == -5203888509662801705L) {
                opnum = 0;
            } else {
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            // With an explicit opnum, the whole interface hash must match instead.
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }
        
        RmiNotificationReceiverImpl server = (RmiNotificationReceiverImpl)obj;
        switch (opnum) {
            case 0: // remoteRequest(int, java.lang.Object[])
            {
                int arg1; java.lang.Object[] arg2;
                try {
                    ObjectInput var_in = call.getInputStream();
                    // The read order must mirror the stub's argument order: the int first, then
                    // the array.
                    arg1 = var_in.readInt();
                    arg2 = ((java.lang.Object[])var_in.readObject());
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // The input stream is released even when unmarshalling fails, and always
                    // before the server method runs.
                    call.releaseInputStream();
                }
                // Exceptions thrown by the server method propagate out of dispatch unwrapped.
                java.lang.Object[] $result = server.remoteRequest(arg1, arg2);
                try {
                    // Passing true marks the reply as a normal return rather than an exception.
                    ObjectOutput var_out = call.getResultStream(true);
                    var_out.writeObject($result);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            default: {
                throw new UnmarshalException("invalid method number");
            }
        }
    }
}
