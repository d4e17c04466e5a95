/*
 * Keeps one shared instance that finds the device position and turns it into place names.
 * getLocation picks GPS if it is enabled, otherwise network, and opens the location settings when
 * neither is on. It shows the cached fix if there is one, and registers for updates every 5000 ms
 * or 10 m. Every fix, cached or live, goes through showLocation to getAddress, which
 * reverse-geocodes it and prints the address lines. getLocation must run before
 * removeLocationUpdatesListener, because only getLocation sets the LocationManager that
 * unregisters the listener.
 */
package com.jalrilor.jalrilor.util

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import java.io.IOException
import java.util.HashMap
import java.util.Locale

/**
 * The constructor is private, so instances come only from getInstance, and the Context from the
 * first call is kept while the singleton lives.
 */
class MyLocationUtil private constructor(private val mContext: Context) {
    /**
     * Stays null until getLocation runs, and while it is null removeLocationUpdatesListener does
     * nothing.
     */
    private var locationManager: LocationManager? = null

    /**
     * This one listener is passed to both requestLocationUpdates calls and to removeUpdates.
     */
    private val locationListener = object : LocationListener {

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

        }

        override fun onProviderEnabled(provider: String) {

        }

        override fun onProviderDisabled(provider: String) {

        }

        // Each live fix takes the same reverse-geocoding path as the cached fix.
        override fun onLocationChanged(location: Location) {
            println("==onLocationChanged==")
            showLocation(location)
        }
    }

    fun getLocation() {
        // 获取系统的LocationManager服务
        locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // getProviders(true) lists only enabled providers, so the checks below test whether GPS or
        // network location is switched on.
        val providers = locationManager!!.getProviders(true)
        val locationProvider: String//位置
        // GPS wins when both are enabled, and network is used only when GPS is off.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //手机是否开启位置服务
            println("=====GPS_PROVIDER=====")
            locationProvider = LocationManager.GPS_PROVIDER
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            println("=====NETWORK_PROVIDER=====")
            locationProvider = LocationManager.NETWORK_PROVIDER
        } else {
            println("=====NO_PROVIDER=====")
            Toast.makeText(mContext, "No location provider to use", Toast.LENGTH_SHORT).show()
            // With no enabled provider, the user is sent to the system location settings and no
            // updates are requested.
            val intent = Intent()
            intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
            mContext.startActivity(intent)
            return
        }

        //  获取Location
        val location = locationManager!!.getLastKnownLocation(locationProvider)

        // A cached fix is shown at once. With none, the network fallback also registers for
        // updates, on top of the request below.
        if (location != null) {
            // 不为空,显示地理位置经纬度
            println("==显示当前设备的位置信息==")
            showLocation(location)
        } else {
            // Google服务被墙的解决办法
            println("==Google服务被墙的解决办法==")
            getLngAndLatWithNetwork()
        }
        //监视地理位置变化
        locationManager!!.requestLocationUpdates(locationProvider, 5000, 10f, locationListener)
    }

    /**
     * 根据经纬度获取地址信息
     */
    private fun showLocation(location: Location) {
        // Latitude goes first and longitude second, matching the parameter order of getAddress.
        val pointy = location.latitude
        val pointx = location.longitude
        getAddress(pointy, pointx)
    }

    /**
     * Asks for at most one Address and stores the province, city and district names in a local
     * map; any of them may be null.
     */
    private fun getAddress(latitude: Double, longitude: Double) {
        val map = HashMap<String, String?>()
        //获取当前城市详细信息
        var adminArea: String? = null
        var locality: String? = null
        var subAdminArea: String? = null
        var addressLine: String? = null
        // The Geocoder uses the device's default locale, so the names come back in the user's
        // language.
        val gc = Geocoder(mContext, Locale.getDefault())
        try {
            // getFromLocation does network I/O and throws IOException when the service is
            // unreachable, and the catch below absorbs that.
            val locationList = gc.getFromLocation(latitude, longitude, 1)
            if (locationList != null && locationList.isNotEmpty()) {
                val address = locationList[0]
                address.countryName //国家
                address.countryCode //国家代号
                adminArea = address.adminArea //省名
                locality = address.locality //城市名
                subAdminArea = address.subAdminArea   //区
                address.featureName
                var i = 0
                // getAddressLine returns null past the last index, so the loop walks 0, 1, 2 and
                // so on. With two lines, addressLine ends holding index 1.
                while (address.getAddressLine(i) != null) {
                    addressLine = address.getAddressLine(i)
                    println("addressLine=====" + addressLine!!)
                    i++
                }

                map.put("adminArea", adminArea)
                map.put("locality", locality)
                map.put("subAdminArea", subAdminArea)

            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * 移除LocationUpdatesListener
     */
    fun removeLocationUpdatesListener() {
        // Clearing the singleton means the next getInstance builds a fresh instance around
        // whatever Context it is given.
        if (locationManager != null) {
            uniqueInstance = null
            locationManager!!.removeUpdates(locationListener)
        }
    }

    /**
     * Registers the shared listener for network updates with the same 5000 ms and 10 m thresholds,
     * then shows the network's cached fix if one exists.
     */
    private fun getLngAndLatWithNetwork() {
        val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10f, locationListener)
        val location: Location? = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (location != null) {
            showLocation(location)
        }
    }

    companion object {
        /**
         * The field is volatile, so the double-checked read in getInstance sees a fully built
         * instance.
         */
        @Volatile private var uniqueInstance: MyLocationUtil? = null

        /**
         * The unlocked check skips the monitor once an instance exists, and the locked re-check
         * stops two threads from both constructing one. While an instance exists, the context
         * argument is ignored.
         */
        fun getInstance(context: Context): MyLocationUtil? {
            if (uniqueInstance == null) {
                synchronized(MyLocationUtil::class.java) {
                    if (uniqueInstance == null) {
                        uniqueInstance = MyLocationUtil(context)
                    }
                }
            }
            return uniqueInstance
        }
    }
}
