/* Stand-in for an outside runtime-permission library: the result of a request. */
package lib.permission.request;

/**
 * Told whether every requested permission is held.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied(PermissionDenial denial);
}
