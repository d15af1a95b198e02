package com.evronor.rxdocumenter.utils

import android.content.Context
import android.provider.Telephony
import com.evronor.rxdocumenter.models.Sms
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SmsUtils {

    /**
     * Writes the body and date of every inbox message to a new file, named with the time of the
     * backup, in the SMS log folder from settings, else RxDocumenter/SMS_Logs.
     */
    fun backupAllSms(context: Context) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val messages = arrayListOf<Sms>()
        context.contentResolver.query(Telephony.Sms.Inbox.CONTENT_URI,
                arrayOf(Telephony.Sms.BODY, Telephony.Sms.DATE), null, null,
                Telephony.Sms.DEFAULT_SORT_ORDER)?.use { cursor ->
            while (cursor.moveToNext()) {
                messages.add(Sms(cursor.getString(0) ?: "", dateFormat.format(Date(cursor.getLong(1)))))
            }
        }

        val folder = SharedPrefUtils.settingsData?.smsLogFolderPath?.takeIf { it.isNotBlank() }?.let { File(it) }
                ?: File(Utils.getRxDocumenterFolder(), "SMS_Logs")
        folder.mkdirs()
        val backupTime = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        File(folder, "sms_backup_$backupTime.txt").writeText(
                messages.joinToString("") { "${it.date}\t${it.message}\n" })
    }
}
