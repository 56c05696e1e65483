package com.wellebex.permission;

/** Result of a runtime-permission request made through PermissionUtils. */
public interface IPermissionsCallback {
    /** Every requested permission is granted. */
    void granted();

    /** At least one permission was refused; the refused ones are passed. */
    void denied(String[] permissions);
}
