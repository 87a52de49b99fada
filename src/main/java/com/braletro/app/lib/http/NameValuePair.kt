package com.braletro.app.lib.http

/**
 * One name-value pair of a form or multipart request; for a file the value is its path.
 */
data class NameValuePair(var name: String, var value: String)
