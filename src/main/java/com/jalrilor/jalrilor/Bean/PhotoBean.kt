/*
 * Pairs a Header with a Body holding an image url and its thumb.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class PhotoBean(val header:Header,val body: Body){
    data class Body(val url:String,val thumb:String)
}
