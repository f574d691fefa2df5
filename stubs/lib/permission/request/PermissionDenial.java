/* Stand-in for an outside runtime-permission library: the permissions a request did not get. */
package lib.permission.request;

/**
 * The permissions that were not held.
 */
public class PermissionDenial {
    public final String[] permissions;

    public PermissionDenial(String[] permissions) {
        this.permissions = permissions;
    }
}
