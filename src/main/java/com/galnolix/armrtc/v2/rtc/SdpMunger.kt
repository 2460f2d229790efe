package com.galnolix.armrtc.v2.rtc

/**
 * SDP 处理工具：
 * 1. preferCodecs — 重排 m=video/m=audio 行的 PT 列表
 * 2. publishOnlyH264 — 彻底裁剪，SDP 中只保留 H264 视频编码器
 */
object SdpMunger {

    val DEFAULT_VIDEO_CODECS = listOf("H264", "VP8", "VP9", "AV1")
    val DEFAULT_AUDIO_CODECS = listOf("opus", "OPUS", "PCMU", "PCMA")

    // ---- 通用 codec 排列 ----

    /**
     * 按 codecName 优先级重排 m=video / m=audio 行的 payload type 顺序。
     */
    fun preferCodecs(
        sdp: String,
        videoPriority: List<String> = DEFAULT_VIDEO_CODECS,
        audioPriority: List<String> = DEFAULT_AUDIO_CODECS,
    ): String {
        // Only CRLF separators are recognised. Input with bare LF stays one line and no m-line is
        // rewritten.
        val lines = sdp.split("\r\n").toMutableList()
        // The rtpmap is parsed across the whole SDP, not per section. If a PT is reused with
        // another codec, the later line wins.
        val rtpmapMap = parseRtpmap(lines)

        for (i in lines.indices) {
            when {
                lines[i].startsWith("m=video ") -> {
                    lines[i] = rewriteMLine(lines[i], rtpmapMap, videoPriority)
                }
                lines[i].startsWith("m=audio ") -> {
                    lines[i] = rewriteMLine(lines[i], rtpmapMap, audioPriority)
                }
            }
        }
        return lines.joinToString("\r\n")
    }

    // ---- 彻底裁剪：只保留 H264 ----

    /**
     * 彻底裁剪 SDP，**只保留 H264 视频编码器**。
     *
     * 裁剪对象（仅 m=video 段内）：
     * - m=video 行中的 PT 列表：移除非 H264 payload（保留 H264 对应的主 PT 及 apt=关联 PT）
     * - rtpmap：移除不保留 PT 的条目
     * - fmtp：只保留与保留的 PT 相关的条目
     * - rtcp-fb：只保留与保留的 PT 相关的条目
     * - 其他属性（extmap, rid, rtcp, msid, ssrc, label 等）：原样保留
     */
    fun publishOnlyH264(sdp: String): String {
        val lines = sdp.split("\r\n").toMutableList()

        // ---- Step 1: 解析当前 SDP 中的 rtpmap，确定哪些 PT 是 H264 ----
        val rtpmapMap = parseRtpmap(lines)      // PT → 编码名（如 "H264"）

        val h264Pts = mutableSetOf<String>()    // H264 主 payload types
        val rtxH264Pts = mutableSetOf<String>() // H264 关联的 RTX payload types

        for ((pt, codecSpec) in rtpmapMap) {
            if (codecSpec.equals("H264", ignoreCase = true)) {
                h264Pts.add(pt)
            }
        }
        // RTX 的 apt= 指向 H264 主 PT
        for (line in lines) {
            if (line.startsWith("a=fmtp:")) {
                // Only fmtp lines whose parameters begin with apt= count as RTX. The apt must
                // point at a PT already found as H264.
                val m = Regex("^a=fmtp:(\\d+)\\s+apt=(\\d+)").find(line)
                if (m != null) {
                    val rtxPt = m.groupValues[1]
                    val aptPt = m.groupValues[2]
                    if (aptPt in h264Pts) {
                        rtxH264Pts.add(rtxPt)
                    }
                }
            }
        }
        val allKeptPts = h264Pts + rtxH264Pts   // 所有需要保留的 PT
        // Without H264, the input string is returned untouched.
        if (allKeptPts.isEmpty()) return sdp     // 没有 H264，保持原样

        // ---- Step 2: 重写 m=video 行的 PT 列表，只保留 H264 ----
        for (i in lines.indices) {
            if (!lines[i].startsWith("m=video ")) continue
            val parts = lines[i].split(" ").toMutableList()
            // m=video <port> <proto> <PT1> <PT2> ...
            if (parts.size <= 3) continue
            val header = parts.subList(0, 3)          // m=video port proto
            val oldPts = parts.subList(3, parts.size)
            // Keeps the original order. For example, "m=video 9 UDP/TLS/RTP/SAVPF 96 97 102 103",
            // with 102 H264 and 103 apt=102, gives "m=video 9 UDP/TLS/RTP/SAVPF 102 103".
            val keptPts = oldPts.filter { it in allKeptPts }
            lines[i] = (header + keptPts).joinToString(" ")
        }

        // ---- Step 3: 移除非 H264 的 rtpmap / fmtp / rtcp-fb 行 ----
        data class LineGroup(val start: Int, val end: Int)
        val videoSections = mutableListOf<LineGroup>()
        var videoStart = -1
        for (i in lines.indices) {
            if (lines[i].startsWith("m=video ")) {
                // 紧邻的上一个 video 段在此结束
                if (videoStart >= 0) {
                    videoSections.add(LineGroup(videoStart, i - 1))
                }
                videoStart = i
            } else if (videoStart >= 0 && (lines[i].startsWith("m=") || i == lines.lastIndex)) {
                videoSections.add(LineGroup(videoStart, if (lines[i].startsWith("m=")) i - 1 else i))
                videoStart = -1
            }
        }

        val removeIndices = mutableListOf<Int>()
        for (section in videoSections) {
            for (i in section.start..section.end) {
                val line = lines[i]
                when {
                    line.startsWith("a=rtpmap:") -> {
                        val pt = line.removePrefix("a=rtpmap:").trim().split(" ")[0]
                        if (pt !in allKeptPts) {
                            removeIndices.add(i)
                        }
                    }
                    line.startsWith("a=fmtp:") -> {
                        val pt = line.removePrefix("a=fmtp:").trim().split(" ")[0]
                        if (pt !in allKeptPts) {
                            removeIndices.add(i)
                        }
                    }
                    line.startsWith("a=rtcp-fb:") -> {
                        // The first token is the PT, so wildcard "a=rtcp-fb:*" lines inside video
                        // sections are removed too.
                        val pt = line.removePrefix("a=rtcp-fb:").trim().split(" ")[0]
                        if (pt !in allKeptPts) {
                            removeIndices.add(i)
                        }
                    }
                    // 其他属性原样保留
                }
            }
        }

        // 从后往前删除，避免索引偏移
        for (idx in removeIndices.reversed()) {
            lines.removeAt(idx)
        }

        return lines.joinToString("\r\n")
    }

    // ---- 内部工具 ----

    internal fun parseRtpmap(lines: List<String>): Map<String, String> {
        val map = mutableMapOf<String, String>()
        for (line in lines) {
            // a=rtpmap:<pt> <codec_name>/<clock_rate>[/<channels>]
            if (line.startsWith("a=rtpmap:")) {
                val content = line.removePrefix("a=rtpmap:").trim()
                val spaceIdx = content.indexOf(' ')
                if (spaceIdx > 0) {
                    val pt = content.substring(0, spaceIdx).trim()
                    val codecSpec = content.substring(spaceIdx + 1).trim()
                    val slashIdx = codecSpec.indexOf('/')
                    // Only the name is kept. For example, "a=rtpmap:111 opus/48000/2" maps "111"
                    // to "opus".
                    val codecName = if (slashIdx > 0) codecSpec.substring(0, slashIdx) else codecSpec
                    map[pt] = codecName
                }
            }
        }
        return map
    }

    /**
     * 重排 m=video / m=audio 行的 PT 列表。
     */
    internal fun rewriteMLine(
        mLine: String,
        rtpmap: Map<String, String>,
        priority: List<String>,
    ): String {
        val parts = mLine.split(' ')
        // An m-line with no payload types is returned unchanged.
        if (parts.size <= 3) return mLine
        val header = parts.subList(0, 3).toList()
        val payloadTypes = parts.subList(3, parts.size).toList()

        val ptWithCodec = payloadTypes.map { pt ->
            pt to rtpmap[pt]
        }

        val preferred = mutableListOf<String>()
        val rest = mutableListOf<String>()
        val picked = mutableSetOf<String>()

        // The priority order decides placement: all PTs of the first listed codec come first, in
        // m-line order. picked stops a PT being added twice when names repeat ignoring case
        // (opus/OPUS). For example, 96 VP8, 97 rtx, 98 H264, 99 rtx gives "98 96 97 99".
        for (codec in priority) {
            for ((pt, name) in ptWithCodec) {
                if (pt in picked) continue
                if (name.equals(codec, ignoreCase = true)) {
                    preferred.add(pt)
                    picked.add(pt)
                }
            }
        }
        // PTs with no rtpmap or no matching name keep their relative order after the preferred
        // ones.
        for ((pt, _) in ptWithCodec) {
            if (pt !in picked) rest.add(pt)
        }
        return (header + preferred + rest).joinToString(" ")
    }
}
