/*
 * Receives PostImageUtil's upload results: stored path, failure text, toast text, hide request.
 */
package com.jalrilor.jalrilor.module.postimage

interface ImageService {
    fun getImageListSucc(url:String)//修改成功

    fun getImageListFail(msg:String)//修改失败

    fun ShowToast(msg:String)

    fun hide()
}
