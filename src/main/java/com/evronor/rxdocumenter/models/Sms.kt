/*
 * Immutable pair of a message text and its date, both held as strings.
 */
package com.evronor.rxdocumenter.models

data class Sms(val message: String, val date: String)
