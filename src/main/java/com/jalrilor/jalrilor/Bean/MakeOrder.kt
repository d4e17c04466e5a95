/*
 * Mutable holder for an integer icon and four text values, editable after construction.
 */
package com.jalrilor.jalrilor.Bean

class MakeOrder(var icon: Int, var name: String, var number: String, var amount: String, var distance: String)
