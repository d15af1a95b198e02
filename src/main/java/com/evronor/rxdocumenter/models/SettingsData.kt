package com.evronor.rxdocumenter.models

import java.io.Serializable

/**
 * Everything the settings screen saves. Intervals that were never set stay -1; the separator is
 * stored as a word ("underscore", "dash", "space" or "none").
 */
data class SettingsData(
    var cameraPackageName: String = "",
    var cameraName: String = "",
    var imageFolderPath: String = "",
    var isNewFolderForNewSet: Boolean = false,
    var deviceId: String = "",
    var fileNameSeparator: String = "underscore",
    var imageQuality: Int = 90,
    var imageWidth: Int = 0,
    var imageHeight: Int = 0,
    var storageLocation: String = "",
    var isSmsLoggerActive: Boolean = false,
    var smsLogTimeInterval: Int = -1,
    var smsLogFolderPath: String = "",
    var isFtpSectionActive: Boolean = false,
    var ftpTimeInterval: Int = -1,
    var ftpHostIp: String = "",
    var ftpPort: String = "",
    var ftpUserName: String = "",
    var ftpPassword: String = "",
    var ftpDestinationFoldePath: String = "",
    var ftpFileProtocol: String = "",
    var ftpEncryption: String = ""
) : Serializable
