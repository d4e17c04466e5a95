/*
 * Shared helpers for the profile tests' tap timing and photo picking. pickPhoto prepares
 * permissions, storage and FileProvider, then opens the screen's photo dialog. It checks that the
 * right picker was requested, writes a picture file and hands it back as the picker's result. The
 * screen then carries on as if the user had chosen that picture.
 */
package com.jalrilor.jalrilor.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.TextView
import com.jalrilor.jalrilor.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Lets the guarded buttons (ClickUtils, 500 ms) take another tap. */
fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** Picks a picture through the screen's photo dialog: from the album, or taken into [camera] (the file HeaderPresenter names). */
fun pickPhoto(activity: Activity, opener: View, camera: String? = null, write: (File) -> Unit = ::png) {
    // Grants camera and storage permissions and mounts external storage, so both the album and
    // camera paths can run.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    // FileProvider keeps the roots it found first; each Robolectric test has its own storage directory.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    // later() comes first, so a tap right after an earlier one passes the click guard.
    later(); opener.performClick()
    ShadowDialog.getLatestDialog().findViewById<TextView>(if (camera == null) R.id.tv_select_photo else R.id.tv_take_photo).performClick()
    val pick = shadowOf(activity).nextStartedActivityForResult
    // An album pick must use ACTION_PICK with request code 2, and a camera shot
    // ACTION_IMAGE_CAPTURE with code 3. On failure, the message carries the latest toast to show
    // why.
    check(pick != null && if (camera == null) pick.intent.action == Intent.ACTION_PICK && pick.requestCode == 2
        else pick.intent.action == MediaStore.ACTION_IMAGE_CAPTURE && pick.requestCode == 3) { "no picker: " + ShadowToast.getTextOfLatestToast() }
    // Album pictures go to a temp file; camera shots are written to the named file on external
    // storage, where the screen reads the capture.
    val file = if (camera == null) File.createTempFile("photo", ".png") else File(Environment.getExternalStorageDirectory(), camera)
    write(file)
    // The camera result carries no data intent, because the picture is already in the file; the
    // album result points at the file's Uri.
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, if (camera == null) Intent().setData(Uri.fromFile(file)) else null)
}

/**
 * Writes a 40x30 solid blue PNG, with use closing the stream.
 */
fun png(file: File) { file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) } }
