/*
 * Runs a runtime permission request from a headless fragment and removes itself when done.
 * newInstance puts the permission names in the arguments under "Permissions" and passes the
 * callback through a field. onActivityCreated drops permissions that are already granted.
 * requestPermissions then either reports denial at once or asks the system, and
 * onRequestPermissionsResult turns the answer into granted() or denied(). Every path ends in
 * remove().
 */
package com.wellebex.permission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

class PermissionsFragment : Fragment() {

    companion object {

        @JvmStatic
        fun newInstance(
            permissions: Array<String>,
            iPermissionsCallback: IPermissionsCallback
        ): PermissionsFragment {
            val args = Bundle()
            args.putStringArray("Permissions", permissions)
            val fragment = PermissionsFragment()
            fragment.arguments = args
            // The callback lives only in this field, not in the Bundle, so a fragment re-created
            // from its arguments has a null callback and the ?. calls report nothing.
            fragment.mPermissionsCallback = iPermissionsCallback
            return fragment
        }
    }

    private var mPermissionsCallback: IPermissionsCallback? = null

    /**
     * Only results carrying this code become callbacks; a result with any other code still removes
     * the fragment.
     */
    private val REQUEST_CODE_REQUEST_PERMISSIONS = 10001

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val arguments = arguments
        // Missing arguments or an empty list remove the fragment without calling granted() or
        // denied().
        if (arguments == null) {
            remove()
        } else {
            val permissions =
                arguments.getStringArray("Permissions")
            if (permissions.isNullOrEmpty()) {
                remove()
            } else {
                val deniedPermissions: MutableList<String> = ArrayList()
                permissions.forEach { permission ->
                    if (ActivityCompat.checkSelfPermission(
                            requireActivity(),
                            permission
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {

                        deniedPermissions.add(permission)
                    }
                }

                // Example: for [CAMERA, RECORD_AUDIO] with only CAMERA granted, deniedPermissions
                // is [RECORD_AUDIO], and only that is requested.
                if (deniedPermissions.isEmpty()) {
                    mPermissionsCallback?.granted()
                    remove()
                } else {
                    requestPermissions(deniedPermissions)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSIONS) {
            val deniedPermissions: MutableList<String> = ArrayList()
            for (i in permissions.indices) {
                // -1 is PackageManager.PERMISSION_DENIED; grantResults is read at the same index
                // as permissions.
                if (grantResults[i] == -1) {
                    deniedPermissions.add(permissions[i])
                }
            }
            // An empty grantResults, as when the request is interrupted, counts as denial and
            // reports an empty array.
            if (grantResults.isNotEmpty() && deniedPermissions.isEmpty()) {
                mPermissionsCallback?.granted()
            } else {
                mPermissionsCallback?.denied(deniedPermissions.toTypedArray())
            }
        }
        remove()
    }

    private fun remove() {
        // Throws if the fragment has no manager; commitAllowingStateLoss lets the removal go
        // through even after the activity has saved its state.
        fragmentManager!!
            .beginTransaction()
            .remove(this@PermissionsFragment)
            .commitAllowingStateLoss()
    }

    private fun requestPermissions(permissions: List<String>) {

        val rawDeniedPermissions = mutableListOf<String>()
        val prohibitedPermissions = mutableListOf<String>()

        // If the rationale check returns false or throws, the permission goes into
        // rawDeniedPermissions. If it returns true, the permission goes into prohibitedPermissions
        // and, while still not granted, into rawDeniedPermissions too.
        permissions.forEach { permission ->

            val isProhibited = try {
                !shouldShowRequestPermissionRationale(permission)
            } catch (e: Exception) {
                true
            }

            if (isProhibited) {
                rawDeniedPermissions.add(permission)
            } else {
                prohibitedPermissions.add(permission)
            }

            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                if (shouldShowRequestPermissionRationale(permission)) {
                    rawDeniedPermissions.add(permission)
                }
            }

        }

        // denied() gets prohibitedPermissions only when rawDeniedPermissions stayed empty;
        // otherwise the whole input list goes to the system request.
        if (rawDeniedPermissions.isEmpty()) {
            mPermissionsCallback?.denied(prohibitedPermissions.toTypedArray())
            remove()
        } else {

            requestPermissions(
                permissions.toTypedArray(),
                REQUEST_CODE_REQUEST_PERMISSIONS
            )
        }
    }
}
