/*
 * Stand-in for the LOCKUP lock provider, which wraps that lock maker's SDK (its door locks, sign-in
 * and key service; none can be had here). It runs the shared LockProviderStandIn.
 */
package com.solrebex.digitalkey.Providers;

public class DigitalKeyLockUpManager extends LockProviderStandIn {
}
