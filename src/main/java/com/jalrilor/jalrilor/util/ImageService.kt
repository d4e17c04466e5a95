package com.jalrilor.jalrilor.util

import com.jalrilor.jalrilor.Bean.Images

/** Callbacks of PostImageUtil: the upload's result, and the auth and size fields it posts. */
interface ImageService {
    fun getImageListSucc(url: Images.Body)
    fun getImageListFail(str: String)
    fun ShowToast(str: String)
    fun getAuth(): String
    fun getW(): String
    fun getH(): String
}
