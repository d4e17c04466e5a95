/*
 * Holds a name and phone number as one immutable value.
 */
package com.jalrilor.jalrilor.Bean

data class Contacts(
        val name: String,
        val phone: String)
