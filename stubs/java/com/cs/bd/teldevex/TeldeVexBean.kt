// Stand-in for the attribution SDK's result bean. A fresh install is organic; a test sets the
// vars to simulate a paid channel.
package com.cs.bd.teldevex

class TeldeVexBean {
    var teldeVex: String = ""
    var channelType: Int = 0
    var userType: String = "organic"
    var channelSource: String = "organic"
}
