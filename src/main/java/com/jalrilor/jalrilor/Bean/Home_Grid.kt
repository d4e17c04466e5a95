/*
 * Plain holder of an id, a service name and an integer icon.
 */
package com.jalrilor.jalrilor.Bean

class Home_Grid(val id: Int, val serviceName: String, val icon: Int)
