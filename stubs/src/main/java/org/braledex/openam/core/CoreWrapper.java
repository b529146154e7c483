/*
 * Stand-in for the access-management server's core wrapper: identity look-up in the in-memory
 * identity repository. Called members only.
 */
package org.braledex.openam.core;

import com.sun.identity.idm.AMIdentity;
import com.sun.identity.idm.IdType;

/** Server calls wrapped for nodes. */
public class CoreWrapper {

    /** The user identity of the name in the realm. */
    public AMIdentity getIdentity(String username, String realm) {
        return new AMIdentity(null, username, IdType.USER, realm, null);
    }
}
