// Stand-in for ImagePicker's ImageGridActivity (com.lzy.imagepicker 0.6.x), which the registries don't serve:
// a grid of the device's pictures to pick up to ImagePicker.selectLimit, or the camera when EXTRAS_TAKE_PICKERS is set.
package com.lzy.imagepicker.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import java.io.File

class ImageGridActivity : Activity() {
    companion object {
        const val EXTRAS_TAKE_PICKERS = "TAKE"
    }

    private val images = ArrayList<ImageItem>()
    private val selected = ArrayList<ImageItem>()
    private var take = false
    private var photo: File? = null
    private lateinit var done: Button
    private lateinit var adapter: BaseAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        take = intent.getBooleanExtra(EXTRAS_TAKE_PICKERS, false)
        photo = savedInstanceState?.getString("photo")?.let { File(it) }
        if (!take) buildGrid() else if (photo != null) return
        val permission = if (take) Manifest.permission.CAMERA else Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) start()
        else ActivityCompat.requestPermissions(this, arrayOf(permission), 1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photo?.let { outState.putString("photo", it.path) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) start()
        else {
            toast("没有权限，无法" + if (take) "拍照" else "读取图片")
            finish()
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    private fun start() = if (take) takePicture() else loadImages()

    private fun takePicture() {
        val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir, "IMG_${System.currentTimeMillis()}.jpg")
        photo = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.provider", file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            startActivityForResult(intent, 1)
        } catch (e: ActivityNotFoundException) {
            toast("没有可用的相机")
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val file = photo
        if (resultCode == RESULT_OK && file != null && file.length() > 0)
            finishWith(arrayListOf(ImageItem().apply { path = file.absolutePath }))
        else finish()
    }

    private fun finishWith(items: ArrayList<ImageItem>) {
        setResult(ImagePicker.RESULT_CODE_ITEMS, Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items))
        finish()
    }

    private fun loadImages() {
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { c ->
            while (c.moveToNext()) {
                val path = c.getString(0) ?: continue
                if (File(path).length() > 0) images.add(ImageItem().also { it.path = path })
            }
        }
        if (images.isEmpty()) toast("没有找到图片")
        adapter.notifyDataSetChanged()
    }

    private fun buildGrid() {
        val dp = resources.displayMetrics.density
        val cellSize = resources.displayMetrics.widthPixels / 3
        val bar = LinearLayout(this)
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setBackgroundColor(Color.rgb(51, 51, 51))
        bar.addView(Button(this).apply { text = "返回"; setOnClickListener { finish() } })
        bar.addView(TextView(this).apply { text = "选择图片"; textSize = 18f; setTextColor(Color.WHITE); gravity = Gravity.CENTER },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        done = Button(this)
        done.setOnClickListener { finishWith(ArrayList(selected)) }
        bar.addView(done)
        adapter = object : BaseAdapter() {
            override fun getCount() = images.size
            override fun getItem(position: Int) = images[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val cell = convertView as FrameLayout? ?: FrameLayout(this@ImageGridActivity).apply {
                    layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize)
                    addView(ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })
                    addView(TextView(context).apply { gravity = Gravity.CENTER; setTextColor(Color.WHITE) },
                            FrameLayout.LayoutParams((28 * dp).toInt(), (28 * dp).toInt(), Gravity.TOP or Gravity.END))
                }
                Glide.with(this@ImageGridActivity).load(File(images[position].path)).centerCrop().into(cell.getChildAt(0) as ImageView)
                val n = selected.indexOf(images[position])
                (cell.getChildAt(1) as TextView).apply {
                    text = if (n >= 0) "${n + 1}" else ""
                    setBackgroundColor(if (n >= 0) Color.rgb(26, 173, 25) else Color.argb(102, 0, 0, 0))
                }
                return cell
            }
        }
        val grid = GridView(this)
        grid.numColumns = 3
        grid.adapter = adapter
        grid.setOnItemClickListener { _, _, position, _ -> toggle(images[position]) }
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.BLACK)
        root.addView(bar)
        root.addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        updateDone()
    }

    private fun toggle(item: ImageItem) {
        val limit = ImagePicker.getInstance().selectLimit
        if (!selected.remove(item)) {
            if (selected.size >= limit) return toast("最多选择${limit}张图片")
            selected.add(item)
        }
        adapter.notifyDataSetChanged()
        updateDone()
    }

    private fun updateDone() {
        done.text = "完成(${selected.size}/${ImagePicker.getInstance().selectLimit})"
        done.isEnabled = selected.isNotEmpty()
    }
}
