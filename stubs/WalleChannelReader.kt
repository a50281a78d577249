// Small working replacement for the Walle channel reader, which no registry serves: reads the
// channel that is written into the APK's signing block as the pair with ID 0x71777777, whose value
// is JSON with "channel".
package com.meituan.android.walle

import android.content.Context
import org.json.JSONObject
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

object WalleChannelReader {

    private const val CHANNEL_BLOCK_ID = 0x71777777

    /** The APK's channel; null where it has none or can't be read. */
    fun getChannel(context: Context): String? = try {
        RandomAccessFile(context.applicationInfo.sourceDir, "r").use { readChannel(it) }
    } catch (e: Exception) {
        null
    }

    private fun readChannel(apk: RandomAccessFile): String? {
        // End of central directory: the last record signed 0x06054b50, before a comment of up to
        // 65535 bytes; at its offset 16, where the central directory starts.
        val tail = read(apk, maxOf(0L, apk.length() - 0xFFFF - 22), minOf(apk.length(), 0xFFFF + 22L).toInt())
        val eocd = (tail.limit() - 22 downTo 0).first { tail.getInt(it) == 0x06054b50 }
        val centralDirectory = tail.getInt(eocd + 16).toLong() and 0xFFFFFFFFL
        // The signing block ends right before it: its size, then the magic "APK Sig Block 42".
        val footer = read(apk, centralDirectory - 24, 24)
        if (String(footer.array(), 8, 16, Charsets.US_ASCII) != "APK Sig Block 42") return null
        val size = footer.getLong(0)
        // The ID-value pairs, each a length, an ID and its value, lie between the two sizes.
        val pairs = read(apk, centralDirectory - size, (size - 24).toInt())
        while (pairs.remaining() >= 12) {
            val length = pairs.getLong().toInt()
            val start = pairs.position()
            if (pairs.getInt() == CHANNEL_BLOCK_ID) {
                return JSONObject(String(pairs.array(), start + 4, length - 4, Charsets.UTF_8))
                    .optString("channel", null)
            }
            pairs.position(start + length)
        }
        return null
    }

    private fun read(apk: RandomAccessFile, offset: Long, size: Int): ByteBuffer {
        val bytes = ByteArray(size)
        apk.seek(offset)
        apk.readFully(bytes)
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    }
}
