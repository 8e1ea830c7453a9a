package com.telmetro.app.diagnostics

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.util.Log
import com.telmetro.app.BuildConfig
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.AppExitReport
import java.io.File
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Captures two kinds of failures and reports them through [AppRepository.reportAppExit].
 *
 * 1. In-process crashes (`Throwable`s reaching the default handler): the
 *    uncaught-exception handler writes a report to disk, which survives the
 *    process dying. Reports are sent later by [sendPending].
 * 2. Process deaths recorded by the system (crash, native crash, ANR): we read
 *    those records via [ApplicationExitInfo] and turn new CRASH/CRASH_NATIVE/ANR
 *    entries into reports, tracking a watermark so each exit is saved once.
 *    Only available on API 30 and above.
 */
object CrashReporter {

    private const val PREFS = "diagnostics"
    private const val KEY_LAST_EXIT = "last_exit_timestamp"
    private const val DIR = "crash-reports"

    fun install(context: Context) {
        // This holds the application context so the handler does not keep an activity alive.
        val appContext = context.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching {
                save(
                    appContext,
                    reason = "crash",
                    description = "${error::class.java.name}: ${error.message}",
                    trace = "Thread: ${thread.name}\n${Log.getStackTraceString(error)}",
                )
            }
            // This chains to the previous handler even when saving fails, so the platform's normal
            // crash handling still runs.
            previous?.uncaughtException(thread, error)
        }
    }

    /** Record any new system-observed exits, then upload up to ten pending reports, oldest name first. */
    suspend fun sendPending(context: Context, repository: AppRepository) = withContext(Dispatchers.IO) {
        runCatching { recordExitReasons(context.applicationContext) }
        val dir = File(context.filesDir, DIR)
        // Names embed epoch millis, so name order is time order while timestamps share a digit
        // count.
        for (file in dir.listFiles()?.sortedBy { it.name }?.take(10).orEmpty()) {
            val json = runCatching { JSONObject(file.readText()) }.getOrNull()
            // Unparseable files are dropped so they never hold one of the ten slots.
            if (json == null) { file.delete(); continue }
            val report = AppExitReport(
                reason = json.optString("reason", "unknown"),
                description = json.optString("description").takeIf { it.isNotBlank() },
                trace = json.optString("trace").takeIf { it.isNotBlank() },
                occurredAt = json.optString("occurred_at").takeIf { it.isNotBlank() },
                appVersion = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
                device = "${Build.MANUFACTURER} ${Build.MODEL}",
                androidVersion = Build.VERSION.SDK_INT,
            )
            // Files that fail to upload stay on disk and are retried on the next call.
            if (repository.reportAppExit(report) is ApiResult.Ok) file.delete()
        }
    }

    /**
     * Read new process-death records since the last watermark. For each one,
     * harvest the crashed process's own log from the ring buffers and attach
     * the system's trace record (ANR text or the readable parts of a native
     * crash record).
     */
    internal fun recordExitReasons(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val lastReportedAt = prefs.getLong(KEY_LAST_EXIT, 0L)
        val manager = context.getSystemService(ActivityManager::class.java) ?: return
        var newest = lastReportedAt
        // At most ten records are read, so older new exits beyond ten are never seen.
        for (info in manager.getHistoricalProcessExitReasons(context.packageName, 0, 10)) {
            if (info.timestamp <= lastReportedAt) continue
            // The watermark advances before the reason filter, so exits of other kinds are also
            // passed over for good rather than re-read each time.
            newest = maxOf(newest, info.timestamp)
            val reason = when (info.reason) {
                ApplicationExitInfo.REASON_CRASH_NATIVE -> "native_crash"
                ApplicationExitInfo.REASON_ANR -> "anr"
                ApplicationExitInfo.REASON_CRASH -> "crash_system_record"
                else -> continue
            }
            val processLog = processLog(info.pid)
            val trace = when (info.reason) {
                ApplicationExitInfo.REASON_ANR -> runCatching {
                    info.traceInputStream?.bufferedReader()?.use { it.readText() }
                }.getOrNull()
                ApplicationExitInfo.REASON_CRASH_NATIVE -> runCatching {
                    info.traceInputStream?.use { readableParts(it.readBytes()) }
                }.getOrNull()
                else -> null
            }
            val full = buildString {
                // This keeps the end of the log, which is nearest the death. MAX_LOG is below
                // MAX_TRACE, leaving room for the system record.
                if (processLog.isNotBlank()) append("--- log of the crashed process ---\n").append(processLog.takeLast(MAX_LOG)).append('\n')
                if (!trace.isNullOrBlank()) append("--- system record ---\n").append(trace)
            }
            save(
                context,
                reason = reason,
                description = (info.description ?: "") + " | importance=${info.importance} pss=${info.pss}kB",
                trace = full,
                occurredAt = info.timestamp,
            )
        }
        // This is written only after the loop finishes. If a save throws partway, the same exits
        // are read again next time and overwrite their files, since file names come only from
        // timestamp and reason.
        if (newest > lastReportedAt) prefs.edit().putLong(KEY_LAST_EXIT, newest).apply()
    }

    /** The dying process's own logcat, from the main, system and crash ring buffers. */
    private fun processLog(pid: Int): String = runCatching {
        val process = ProcessBuilder(
            "logcat", "-d", "-v", "threadtime", "-b", "main", "-b", "system", "-b", "crash", "--pid=$pid",
        ).redirectErrorStream(true).start()
        val text = process.inputStream.bufferedReader().use { it.readText() }
        // The output is read fully before waiting, so a full pipe cannot block the logcat process.
        process.waitFor()
        text
    }.getOrDefault("")

    // Native crash records are binary; keep only runs of at least six printable
    // ASCII characters, one per line, stopping once the output is long enough.
    private fun readableParts(bytes: ByteArray): String = buildString {
        val current = StringBuilder()
        for (byte in bytes) {
            // Byte is signed, so masking gives 0..255.
            val value = byte.toInt() and 0xff
            if (value in 0x20..0x7e) current.append(value.toChar())
            else {
                if (current.length >= 6) appendLine(current)
                current.setLength(0)
                // The limit is checked only when a run ends, so output can pass MAX_TRACE by one
                // run. [save] trims it.
                if (length >= MAX_TRACE) break
            }
        }
        if (current.length >= 6) append(current)
    }

    private fun save(appContext: Context, reason: String, description: String, trace: String, occurredAt: Long = System.currentTimeMillis()) {
        val dir = File(appContext.filesDir, DIR).apply { mkdirs() }
        val json = JSONObject()
            .put("reason", reason)
            .put("description", description.take(MAX_DESCRIPTION))
            .put("trace", trace.take(MAX_TRACE))
            .put("occurred_at", Instant.ofEpochMilli(occurredAt).toString())
        File(dir, "report-$occurredAt-$reason.json").writeText(json.toString())
    }

    private const val MAX_DESCRIPTION = 900
    private const val MAX_TRACE = 28_000
    private const val MAX_LOG = 18_000
}
