package com.star.sdk.data.bean

/** The device's public IP and where it is. */
class IpInfoBean(
    var ip: String? = null,
    var country: String? = null
)
