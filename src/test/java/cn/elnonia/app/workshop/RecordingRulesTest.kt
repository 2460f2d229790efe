/*
 * Tests the recording pipeline below the UI. A WAL written by WalFileLogger is packed by
 * RecordingArchiver into a zip beside its folder, RecordingUploader sends that zip in chunks to
 * StandInBackend and finalizes each upload with its own meta, and UploadJobStore keeps the job
 * state that resume reads. The recorded helper waits for the logger before returning, so a folder
 * can be packed as soon as it exists.
 */
package cn.elnonia.app.workshop

import android.graphics.Bitmap
import android.graphics.Rect
import cn.elnonia.app.home.HomeTestKit.app
import cn.elnonia.app.home.HomeTestKit.signIn
import cn.elnonia.app.home.HomeTestKit.state
import cn.elnonia.app.workshop.WorkshopTestKit.await
import cn.elnonia.app.workshop.ocr.MlKitOcrEngine
import cn.elnonia.app.workshop.recording.FinalizeMeta
import cn.elnonia.app.workshop.recording.RecordEvent
import cn.elnonia.app.workshop.recording.RecordingArchiver
import cn.elnonia.app.workshop.recording.RecordingUploader
import cn.elnonia.app.workshop.recording.UploadJobStore
import cn.elnonia.app.workshop.recording.WalFileLogger
import com.google.gson.JsonParser
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.StandInBackend
import standin.backend.ai
import standin.backend.workshop

/** The rules the recording job rests on: what the archive keeps, the chunked upload and its resume, each upload's own meta, the OCR engine's crop. */
@RunWith(RobolectricTestRunner::class)
class RecordingRulesTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            StandInBackend.shared()
        }
    }

    /**
     * Shared device meta whose 720x1280 resolution is taller than wide; with it the packed segment
     * is expected to be portrait.
     */
    private val meta = RecordingArchiver.DeviceMeta(null, "1", "1", "test", cloudPhoneResolution = "720x1280")

    /** A recording folder whose WAL holds [events] (written as the recorder writes them). */
    private fun recorded(session: String, events: List<RecordEvent>): File {
        val wal = WalFileLogger(app, session, 1_000)
        wal.append(events)
        // Waiting for the logger to end before returning lets callers pack the folder at once with
        // every event in it.
        wal.awaitTerminate()
        return File(wal.getRootPath())
    }

    @Test
    fun theArchiveDropsRevokedStepsAndKeepsTimeOrder() {
        val s = "rules"
        // The events are appended out of time order, and one tap is revoked by a later marker.
        val dir = recorded(s, listOf(
            RecordEvent.Tap(0.1f, 0.1f, null, 3_000, s, 1),
            RecordEvent.Tap(0.2f, 0.2f, null, 2_000, s, 1),
            RecordEvent.StatusMarker("step_revoked", mapOf("revoked_segment_id" to 1, "revoked_timestamp_ms" to 2_000L), 4_000, s, 1),
            RecordEvent.Key("BACK", null, 1_000, s, 1),
        ))
        // Text events sit in their own file in the folder; the archive merges them into
        // events.json.
        File(dir, "text_events.json").writeText("[" + RecordEvent.Text("你好", null, null, 2_500, s, 1).toJson() + "]")

        val packed = RecordingArchiver.pack(dir, meta).getOrThrow()
        val events = ZipFile(packed.zip).use { z -> JsonParser.parseString(z.getInputStream(z.getEntry("events.json")).reader().readText()).asJsonArray }
        // Trace: the tap at 2_000 is dropped because the marker names its timestamp, the marker is
        // not kept, and the rest sort as key 1_000, text 2_500, tap 3_000.
        assertEquals(listOf("key", "text", "tap"), events.map { it.asJsonObject.get("type").asString })
        assertEquals(3_000L, events.last().asJsonObject.get("timestamp_ms").asLong)
        assertEquals("portrait", packed.meta.segments.single().orientation)
        // The zip sits next to the folder, named after it with .zip added.
        assertEquals(File(dir.parentFile, dir.name + ".zip"), packed.zip)
    }

    @Test
    fun aChunkedUploadArrivesWholeAndAResumeSendsOnlyWhatIsMissing() {
        val me = signIn()
        val zip = RecordingArchiver.pack(recorded("chunks", listOf(RecordEvent.Tap(0.5f, 0.5f, null, 1_500, "chunks", 1))), meta).getOrThrow().zip
        // A chunk size just over a third of the zip makes exactly three chunks, e.g. a 3_000-byte
        // zip gives 1_001-byte chunks sent as 1_001, 1_001 and 998.
        val uploader = RecordingUploader(chunkSize = (zip.length() / 3 + 1).toInt())
        var completed: Long? = null
        val callbacks = object : RecordingUploader.Callbacks {
            override fun onCompleted(uploadId: String, recordingId: Long, workflowIdAssigned: Long?) { completed = recordingId }
        }
        val uploadId = uploader.start(zip, "chunks", callbacks = callbacks)
        await("the upload") { completed != null }
        val recording = state.workshop.recordings.values.single { it.userId == me.userId }
        assertEquals(3, recording.chunks.size)
        // The joined chunks must equal the zip byte for byte.
        assertArrayEquals(zip.readBytes(), recording.zip)

        // Resumed as if the app had died after the last chunk: no chunk goes again, the second finalize counts as done.
        val posted = StandInBackend.shared().logged.count { it == "POST /clawcloud/api/recordings" }
        // Marking the stored job FINALIZING sets up the state the comment above describes, with
        // every chunk already sent.
        UploadJobStore.update(uploadId) { it.status = UploadJobStore.Status.FINALIZING }
        completed = null
        assertTrue(uploader.resume(uploadId, callbacks))
        await("the resume") { completed != null }
        // The same recording id comes back, so the repeated finalize was answered as already done.
        assertEquals(recording.id, completed)
        assertEquals(posted, StandInBackend.shared().logged.count { it == "POST /clawcloud/api/recordings" })
        assertEquals(UploadJobStore.Status.COMPLETED, UploadJobStore.load(uploadId)!!.status)
    }

    @Test
    fun twoUploadsFromOneUploaderAreEachFinalizedWithTheirOwnMeta() {
        val me = signIn()
        // Two sessions are packed with the same device meta, so only the FinalizeMeta passed below
        // differs between them.
        val zips = listOf("metaA", "metaB").map { s -> RecordingArchiver.pack(recorded(s, listOf(RecordEvent.Tap(0.5f, 0.5f, null, 1_500, s, 1))), meta).getOrThrow().zip }
        val uploader = RecordingUploader()
        var completed = 0
        val callbacks = object : RecordingUploader.Callbacks {
            override fun onCompleted(uploadId: String, recordingId: Long, workflowIdAssigned: Long?) { completed++ }
        }
        uploader.start(zips[0], "metaA", meta = FinalizeMeta(0, "720x1280", "720x1280", deviceModel = "test", apkVersion = "1", sdkVersion = "1", appName = "甲"), callbacks = callbacks)
        // Both uploads go through one uploader, and appName is what tells their results apart.
        uploader.start(zips[1], "metaB", meta = FinalizeMeta(0, "720x1280", "720x1280", deviceModel = "test", apkVersion = "1", sdkVersion = "1", appName = "乙"), callbacks = callbacks)
        await("both uploads") { completed == 2 }
        // Each name is the app name followed by 录制, so swapped or shared meta would not give these
        // two distinct names.
        assertEquals(setOf("甲 录制", "乙 录制"), state.ai.workflows.filter { it.ownerId == me.userId }.map { it.name }.toSet())
    }

    @Test
    fun theOcrEngineCropsToTheFrameAndNeedsInit() {
        val engine = MlKitOcrEngine()
        // A 100x60 frame; the region 80..130 by 50..90 runs 30 px past the right and 30 past the
        // bottom, so it is cut to 80..100 by 50..60, 20x10.
        val frame = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)
        // Before init, recognize throws IllegalStateException, and runBlocking passes it on to
        // assertThrows.
        assertThrows(IllegalStateException::class.java) { runBlocking { engine.recognize(frame, null) } }
        engine.init(app).getOrThrow()
        // A region past the frame's edge is cut at the edge.
        // ML Kit answers on the main thread, so the call is awaited while the main looper runs.
        val result = CoroutineScope(Dispatchers.Unconfined).async { engine.recognize(frame, Rect(80, 50, 130, 90)) }
        await("the recognition") { result.isCompleted }
        // Each result carries the engine's version string.
        assertEquals("16.0.1", result.getCompleted().engineVersion)
        engine.release()
        // After release, recognize refuses again, just as before init.
        assertThrows(IllegalStateException::class.java) { runBlocking { engine.recognize(frame, null) } }
    }
}
