/*
 * Stand-in for the access-management server's single sign-on session token. The steps only hand
 * it on, so it has no members; the host (or an example) supplies one.
 */
package com.meltatra.sso;

/**
 * A session token of an authenticated (admin) user.
 */
public interface SSOToken {
}
