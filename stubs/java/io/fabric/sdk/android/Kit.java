// Stand-in for Fabric's kit type (Fabric is not served): what Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
