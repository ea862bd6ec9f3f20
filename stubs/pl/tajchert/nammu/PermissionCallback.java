// Stand-in for Nammu's pl.tajchert.nammu.PermissionCallback (see Nammu.java).
package pl.tajchert.nammu;

public interface PermissionCallback {

    void permissionGranted();

    void permissionRefused();
}
