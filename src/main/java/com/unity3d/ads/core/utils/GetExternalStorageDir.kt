/*
 * Finds the root directory of external storage, using the StorageManager primary volume on Android
 * R and newer and the deprecated Environment lookup below that, and returns null when none is
 * available.
 */
package com.unity3d.ads.core.utils

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import androidx.annotation.RequiresApi
import java.io.File

fun getExternalStorageDir(context: Context): File? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        primaryStorageVolumeDir(context)
    } else {
        legacyExternalStorageDir()
    }
}

@Suppress("DEPRECATION")
fun legacyExternalStorageDir(): File? {
    return when (Environment.getExternalStorageState()) {
        // Read-only mounts still return a directory, so callers may get one they cannot write to;
        // every other state yields null.
        Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY -> {
            Environment.getExternalStorageDirectory()
        }

        else -> {
            null
        }
    }
}

@RequiresApi(Build.VERSION_CODES.R)
fun primaryStorageVolumeDir(context: Context): File? {
    // Null when the StorageManager service is missing or the primary volume has no directory.
    return context.getSystemService(StorageManager::class.java)?.primaryStorageVolume?.directory
}
