package com.tencent.tcr.sdk.plugin.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SdpH264Utils {

    /**
     * Parse the SDP and get the H264 PT profile-level-id
     *
     * Rules:
     * 1) Find rtpmap:xx H264/90000 from each a= in m=video to get the PT set of H264
     * 2) Find the first value equal to xx from the PT list in m=video, it must be H264
     * 3) Find fmtp:xx from each a=, and try to get profile-level-id so as not to lose the effective level
     * 4) If none, try each value of the H264 PT set
     * 5) If all are missing, it means it cannot be obtained from the SDP
     *
     * @param sdp Original SDP text
     * @return Corresponding to the profile-level-id of the selected m=video. Return null if not found.
     */
    public static String getH264ProfileLevelId(String sdp) {
        if (sdp == null || sdp.isEmpty()) {
            return null;
        }

        // Accepts LF or CRLF line ends. It keeps only trimmed, non-empty lines from m=video
        // sections, which may be several.
        String[] rawLines = sdp.split("\\r?\\n");
        ArrayList<String> lines = new ArrayList<>();

        boolean inVideoSection = false;
        for (String l : rawLines) {
            String line = l.trim();
            if (line.startsWith("m=")) {
                // Every m= line resets the flag, so lines of audio or application sections are
                // dropped.
                inVideoSection = line.toLowerCase(Locale.US).startsWith("m=video");
            }
            if (inVideoSection && !line.isEmpty()) {
                lines.add(line);
            }
        }
        if (lines.isEmpty()) {
            return null; // Do not treat the entire SDP as video to avoid misjudgment
        }

        // 1) Extract PT list of video m-line
        ArrayList<String> ptOrder = new ArrayList<>(); // according to the order in m=video
        for (String l : lines) {
            String lower = l.toLowerCase(Locale.US);
            // A line with only media, port and protocol yields an empty list, and then null.
            if (lower.startsWith("m=video")) {
                // m=video <port> RTP/AVPF <pt> <pt> ...
                String[] parts = l.split("\\s+");
                // The first three fields are media type, port, protocol, and the rest are PT list
                ptOrder.addAll(Arrays.asList(parts).subList(3, parts.length));
                break; // Only look at the first video m-line
            }
        }
        if (ptOrder.isEmpty()) {
            return null;
        }

        // 2) Collect the PT set of H264/90000
        HashSet<String> h264Pts = new HashSet<>();
        // The whole line must match with clock rate 90000, so "a=rtpmap:96 H264/90000/2" is not
        // counted. rtpmap lines from every video section are collected, not just the first.
        Pattern rtpmapPattern = Pattern.compile("(?i)^a=rtpmap:(\\d+)\\s+H264/90000\\s*$");
        for (String l : lines) {
            Matcher m = rtpmapPattern.matcher(l);
            if (m.find()) {
                h264Pts.add(m.group(1));
            }
        }
        if (h264Pts.isEmpty()) {
            return null;
        }

        // 3) First look for values in ptOrder that are within the H264 PT set
        for (String pt : ptOrder) {
            // Following ptOrder prefers payload types in the order the m=video line lists them.
            if (!h264Pts.contains(pt)) continue;
            String id = findProfileLevelId(lines, pt);
            if (id != null) {
                return id;
            }
        }

        // 4) If none, try each value of the H264 PT set
        for (String pt : h264Pts.toArray(new String[0])) {
            String id = findProfileLevelId(lines, pt);
            if (id != null) {
                return id;
            }
        }

        // 5) none
        return null;
    }

    /**
     * Only the first a=fmtp line for pt is examined. If it lacks a valid id, later fmtp lines for
     * that pt are not tried. Pattern.quote keeps pt literal. The result is lowercased, e.g. 42E01F
     * becomes 42e01f.
     */
    public static String findProfileLevelId(ArrayList lines, String pt) {
        Pattern fmtpPattern = Pattern.compile("(?i)^a=fmtp:" + Pattern.quote(pt) + "\\s+(.+)$");
        for (String line : (ArrayList<String>) lines) {
            Matcher m = fmtpPattern.matcher(line);
            if (m.find()) {
                String params = m.group(1);
                // Look for profile-level-id=xxxxxx (6 hexadecimal digits)
                Pattern idPattern = Pattern.compile("(?i)(?:^|;\\s*)profile-level-id\\s*=\\s*([0-9a-f]{6})(?:\\s*(?:;|$))");
                Matcher idm = idPattern.matcher(params);
                if (idm.find()) {
                    return idm.group(1).toLowerCase(Locale.US);
                }
                // Only the first fmtp line of this PT is considered
                break;
            }
        }
        return null;
    }

}
