// Stand-in for the OkSpin SDK's error value: a code and a message.
package com.spin.ok.gp.utils

class Error(val code: Int, val message: String?) {
    override fun toString() = "Error(code=$code, message=$message)"
}
