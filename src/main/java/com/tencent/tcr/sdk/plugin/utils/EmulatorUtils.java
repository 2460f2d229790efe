/*
 * Estimates whether the app runs in an emulator or virtualized container by adding points from
 * many independent checks. These cover Build fields, system properties, installed packages, CPU
 * architecture, device and proc files, network interfaces, sensors, baseband, and Bluetooth and
 * MAC addresses. isEmulator drives the scan through three helpers: containsIgnoreCase,
 * getSystemProperty and readFileText. Each helper turns empty input or a failure into false or an
 * empty string, so no single check aborts the scan. Checks only ever add points and log what they
 * added, and the total is compared with one fixed threshold.
 */
package com.tencent.tcr.sdk.plugin.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.component.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;

public abstract class EmulatorUtils {

    /**
     * Returns true at the first supported ABI containing x86 or i686; isEmulator applies the same
     * ABI test inline with its own scoring.
     */
    public static boolean isX86Abi() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.contains("x86") || abi.contains("i686")) {
                LogUtils.d("EmulatorUtil", "is x86");
                return true;
            }
        }
        return false;
    }

    /**
     * Rejoins the file with a newline after every line; any exception, such as a missing or
     * unreadable file, returns an empty string, which the substring checks then treat as no match.
     */
    public static String readFileText(String path) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }

    /**
     * Returns true once the total reaches 15: one vendor-group match (+15) is enough alone, a
     * fingerprint match (+10) alone is not, but with an empty baseband (+5) it reaches exactly 15.
     */
    public static boolean isEmulator(Context context) {
        int score = 0;

        // 特征1: Build 信息分析
        String fingerprint = Build.FINGERPRINT;
        // Each Build-field group adds its 10 once however many substrings match, so a fingerprint
        // with both generic and test-keys still adds 10; only the droid4x model test ignores case.
        if (fingerprint.contains("generic") ||
                fingerprint.contains("test-keys") ||
                fingerprint.contains("vbox") ||
                fingerprint.contains("unknown")) {
            score += 10;
            LogUtils.d("EmulatorUtil", "✓ FINGERPRINT : " + fingerprint + " (+10)");
        }

        String model = Build.MODEL;
        if (model.contains("google_sdk") ||
                model.contains("Emulator") ||
                model.contains("Android SDK") ||
                model.toLowerCase().contains("droid4x") ||
                model.contains("TiantianVM")) {
            score += 10;
            LogUtils.d("EmulatorUtil", "✓ MODEL : " + model + " (+10)");
        }

        String hardware = Build.HARDWARE;
        if (hardware.contains("goldfish") ||
                hardware.contains("ranchu") ||
                hardware.contains("vbox") ||
                hardware.contains("nox") ||
                hardware.contains("ttVM_x86")) {
            score += 10;
            LogUtils.d("EmulatorUtil", "✓ HARDWARE : " + hardware + " (+10)");
        }

        String product = Build.PRODUCT;
        if (product.contains("sdk") ||
                product.contains("emulator") ||
                product.contains("simulator") ||
                product.contains("vbox") ||
                product.contains("nox")) {
            score += 10;
            LogUtils.d("EmulatorUtil", "✓ PRODUCT : " + product + " (+10)");
        }

        // 特征2: MuMu 模拟器特征
        String manufacturer = Build.MANUFACTURER;
        // Vendor groups match case-insensitively and add 15 once each, but they overlap the groups
        // above.
        if (containsIgnoreCase(manufacturer, "netease") ||
                containsIgnoreCase(Build.BRAND, "mumu") ||
                containsIgnoreCase(product, "mumu") ||
                containsIgnoreCase(Build.DEVICE, "mumu") ||
                containsIgnoreCase(model, "mumu")) {
            score += 15;
            LogUtils.d("EmulatorUtil", "✓ MuMu 特征 (MANUFACTURER: " + manufacturer + ", BRAND: " + Build.BRAND + ", MODEL: " + model + ") (+15)");
        }

        // 特征3: BlueStacks 模拟器特征
        if (containsIgnoreCase(manufacturer, "bluestacks") ||
                containsIgnoreCase(Build.BRAND, "bluestacks") ||
                containsIgnoreCase(model, "bluestacks")) {
            score += 15;
            LogUtils.d("EmulatorUtil", "✓ BlueStacks 特征 (MANUFACTURER: " + manufacturer + ", BRAND: " + Build.BRAND + ", MODEL: " + model + ") (+15)");
        }

        // 特征4: Nox 模拟器特征
        if (containsIgnoreCase(manufacturer, "nox") ||
                containsIgnoreCase(Build.BRAND, "nox") ||
                containsIgnoreCase(model, "nox")) {
            score += 15;
            LogUtils.d("EmulatorUtil", "✓ Nox 特征 (MANUFACTURER: " + manufacturer + ", BRAND: " + Build.BRAND + ", MODEL: " + model + ") (+15)");
        }

        // 特征5: Genymotion 模拟器特征
        if (containsIgnoreCase(manufacturer, "genymotion") ||
                containsIgnoreCase(product, "vbox86p")) {
            // A product such as vbox86p scores twice, +10 in the product group for vbox and +15
            // here, 25 in all.
            score += 15;
            LogUtils.d("EmulatorUtil", "✓ Genymotion 特征 (MANUFACTURER: " + manufacturer + ", PRODUCT: " + product + ") (+15)");
        }

        // 特征6: Build Host 分析
        // 云手机容器的 HOST 通常是容器 ID（12位十六进制）
        String host = Build.HOST;
        // matches needs the whole host to be exactly 12 lowercase hex digits; uppercase letters or
        // another length add nothing.
        if (host.matches("^[0-9a-f]{12}$")) {
            score += 8;
            LogUtils.d("EmulatorUtil", "✓ HOST 为容器 ID 格式: " + host + " (+8)");
        }

        // 特征7: 系统属性检测
        String[] emulatorProps = {
                "ro.kernel.qemu",                 // QEMU 模拟器
                "ro.kernel.android.qemud",        // QEMU Android
                "ro.hardware.audio.primary",      // 虚拟音频
                "ro.build.characteristics",       // 构建特征
                "init.svc.qemud",                 // QEMU 守护进程
                "init.svc.qemu-props",            // QEMU 属性服务
                "qemu.hw.mainkeys",               // 物理键盘
                "qemu.sf.fake_camera",            // 模拟摄像头
                "qemu.sf.lcd_density",            // 屏幕密度
                "ro.product.manufacturer",        // 制造商
                "ro.product.brand",               // 品牌
                "ro.hardware",                    // 硬件信息
                "ro.build.host",                  // 构建主机（云手机容器 ID）
                "init.svc.nemu",                  // MuMu 特征
                "init.svc.mumu",                  // MuMu 特征
                "ro.nemu.version",                // MuMu 版本
                "ro.nemu.model",                  // MuMu 型号
        };

        // Each property can add up to 20: +10 when its name contains qemu and its value is exactly
        // 1, and +10 when the value contains a listed marker in any case; ro.kernel.qemu=1 adds
        // only 10.
        for (String prop : emulatorProps) {
            String value = getSystemProperty(prop);
            // An unset property or a failed lookup comes back empty and is skipped.
            if (!TextUtils.isEmpty(value)) {
                // QEMU 特征
                if (prop.contains("qemu") && value.equals("1")) {
                    score += 10;
                    LogUtils.d("EmulatorUtil", "✓ QEMU 属性: " + prop + "=" + value + " (+10)");
                }
                // 模拟器特征
                if (containsIgnoreCase(value, "emulator") ||
                        containsIgnoreCase(value, "simulator") ||
                        containsIgnoreCase(value, "mumu") ||
                        containsIgnoreCase(value, "nemu") ||
                        containsIgnoreCase(value, "netease") ||
                        containsIgnoreCase(value, "bluestacks") ||
                        containsIgnoreCase(value, "nox") ||
                        containsIgnoreCase(value, "genymotion") ||
                        containsIgnoreCase(value, "vbox")) {
                    score += 10;
                    LogUtils.d("EmulatorUtil", "✓ 系统属性: " + prop + "=" + value + " (+10)");
                }
            }
        }

        // 特征8: 特定模拟器包名
        String[] emulatorPackages = {
                "com.netease.mumu",          // MuMu 模拟器
                "com.netease.mumu.nx",       // MuMu 模拟器
                "com.mumu.launcher",         // MuMu 启动器
                "com.netease.mumu.launcher", // MuMu 启动器
                "com.bluestacks",            // BlueStacks
                "com.bluestacks.appmart",    // BlueStacks
                "com.bluestacks.settings",   // BlueStacks
                "com.bluestacks.home",       // BlueStacks Home
                "com.bluestacks.searchapp",  // BlueStacks Search
                "com.bignox.app",            // Nox 模拟器
                "com.bignox.launcher",       // Nox 启动器
                "com.bignox.app.store.hd",   // Nox Store
                "com.android.ldplayer",      // 雷电模拟器
                "com.microvirt.launcher",    // MicroVirt
                "com.microvirt.guide",       // MicroVirt
                "com.microvirt.installer",   // MicroVirt
                "com.microvirt.market",      // MicroVirt
                "com.microvirt.memuime",     // MicroVirt IME
                "com.genymotion.superuser",  // Genymotion
                "com.uc.xxzs",
                "com.uc.xxzs.keyboard",
                "com.tiantian.ime"
        };

        // This group adds 15 at most once, because the loop breaks at the first name
        // getPackageInfo resolves without throwing.
        for (String pkg : emulatorPackages) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                score += 15;
                LogUtils.d("EmulatorUtil", "✓ 检测到emulator包: " + pkg + " (+15)");
                break;
            } catch (Exception e) {
                // 未安装，继续检查下一个
            }
        }

        // 特征9: x86 架构检测（模拟器常用 x86，真机主要是 ARM）
        String[] abis = Build.SUPPORTED_ABIS;
        // The first x86 ABI adds 8, the CPU vendor test may add 5 more, then the loop breaks, so
        // this block gives at most 13.
        for (String abi : abis) {
            if (abi.contains("x86") || abi.contains("i686")) {
                score += 8;
                LogUtils.d("EmulatorUtil", "✓ x86 架构: " + Arrays.toString(abis) + " (+8)");
                // 进一步检查 CPU 型号
                String cpuInfo = readFileText("/proc/cpuinfo");
                if (cpuInfo.contains("Intel") || cpuInfo.contains("AMD")) {
                    score += 5;
                    LogUtils.d("EmulatorUtil", "✓ CPU 为 Intel/AMD (+5)");
                }
                break;
            }
        }

        // 特征10: QEMU 特定文件检测
        String[] qemuFiles = {
                "/dev/socket/qemud",
                "/dev/qemu_pipe",
                "/system/lib/libc_malloc_debug_qemu.so",
                "/sys/qemu_trace",
                "/system/bin/qemu-props",
                "/dev/socket/baseband_genyd",
                "/dev/socket/genyd"
        };

        // Only existence is tested, and the first file found ends the loop, so this group adds 10
        // at most.
        for (String file : qemuFiles) {
            if (new File(file).exists()) {
                score += 10;
                LogUtils.d("EmulatorUtil", "✓ QEMU 文件: " + file + " (+10)");
                break;
            }
        }

        // 特征11: 内核特征检测
        String drivers = readFileText("/proc/tty/drivers");
        // The three proc reads score separately, so markers in tty drivers, cpuinfo and version
        // together add 30.
        if (drivers.contains("goldfish")) {
            score += 10;
            LogUtils.d("EmulatorUtil", "✓ goldfish 驱动 (+10)");
        }
        String cpuInfo = readFileText("/proc/cpuinfo");
        if (cpuInfo.contains("goldfish") || cpuInfo.contains("vbox")) {
            score += 10;
            LogUtils.d("EmulatorUtil", "✓ /proc/cpuinfo 包含虚拟化特征 (+10)");
        }
        String kernetInfo = readFileText("/proc/version");
        if (containsIgnoreCase(kernetInfo, "mumu") ||
                containsIgnoreCase(kernetInfo, "nemu") ||
                containsIgnoreCase(kernetInfo, "vbox") ||
                containsIgnoreCase(kernetInfo, "nox")) {
            score += 10;
            LogUtils.d("EmulatorUtil", "✓ /proc/version  (+10)");
        }

        // 老旧的 GCC 版本
        if (kernetInfo.contains("gcc version 4.6") || kernetInfo.contains("gcc version 4.5")) {
            // Case-sensitive test on the same /proc/version text; an empty read never matches.
            score += 5;
            LogUtils.d("EmulatorUtil", "✓ 使用老旧 GCC 版本 (+5)");
        }

        String cmdline = readFileText("/proc/cmdline");
        if (containsIgnoreCase(cmdline, "mumu") ||
                containsIgnoreCase(cmdline, "nemu") ||
                containsIgnoreCase(cmdline, "nox") ||
                containsIgnoreCase(cmdline, "vbox")) {
            score += 8;
            LogUtils.d("EmulatorUtil", "✓ /proc/cmdline  (+8)");
        }

        // 特征12: 网络接口检测
        boolean hasEth0 = new File("/sys/class/net/eth0").exists();
        boolean hasWlan0 = new File("/sys/class/net/wlan0").exists();
        // Only directory existence is checked; neither interface, or both, adds nothing.
        if (hasEth0 && !hasWlan0) {  // 有以太网但无 WiFi
            score += 8;
            LogUtils.d("EmulatorUtil", "✓ 只有 eth0 无 wlan0 (+8)");
        }

        // 特征13: 传感器检测
        try {
            // getSystemService may return null, making the next call throw; the catch logs it and
            // this check adds nothing.
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            int sensorCount = sensorManager.getSensorList(Sensor.TYPE_ALL).size();
            // 传感器数量过少
            if (sensorCount < 5) {
                // Exactly five sensors adds nothing; four or fewer adds 8.
                score += 8;
                LogUtils.d("EmulatorUtil", "✓ 传感器数量过少: " + sensorCount + " (+8)");
            }
        } catch (Exception e) {
            LogUtils.w("EmulatorUtil", "传感器检测异常", e);
        }

        // 特征14: 基带版本检测
        String baseband = getSystemProperty("gsm.version.baseband");
        // An empty value also covers a failed property lookup, so an unreadable baseband gains 5.
        if (TextUtils.isEmpty(baseband) || baseband.equals("1.0.0.0")) {
            score += 5;
            LogUtils.d("EmulatorUtil", "✓ 基带版本异常: " + (TextUtils.isEmpty(baseband) ? "空" : baseband) + " (+5)");
        }

        // 特征15: 蓝牙地址检测
        try {
            String bluetoothAddress = Settings.Secure.getString(
                    context.getContentResolver(),
                    "bluetooth_address");
            // The setting may be null; only an exact match of this string adds 5.
            if (bluetoothAddress != null && bluetoothAddress.equals("02:00:00:00:00:00")) {
                score += 5;
                LogUtils.d("EmulatorUtil", "✓ 检测到特定蓝牙地址: " + bluetoothAddress + " (+5)");
            }
        } catch (Exception e) {
            LogUtils.w("EmulatorUtil", "蓝牙地址检测异常", e);
        }

        // 特征16: MAC 地址检测（模拟器 MAC 地址有特征）
        try {
            // The break leaves the whole interface scan at the first matching prefix, so this
            // group adds 8 at most once.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                byte[] mac = ni.getHardwareAddress();
                // Interfaces without a hardware address return null and are skipped, as are
                // addresses of other lengths.
                if (mac != null && mac.length == 6) {
                    // %02X prints a negative byte as unsigned, so -1 becomes FF, giving two
                    // uppercase digits per byte to match the prefixes.
                    String macStr = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                            mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
                    // 虚拟机 MAC 地址前缀
                    if (macStr.startsWith("52:54:00") || // QEMU/KVM
                            macStr.startsWith("08:00:27") || // VirtualBox
                            macStr.startsWith("00:50:56")) { // VMware
                        score += 8;
                        LogUtils.d("EmulatorUtil", "✓ 检测到虚拟机 MAC 地址前缀: " + ni.getName() + " MAC: " + macStr + " (+8)");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.w("EmulatorUtil", "MAC 地址检测异常", e);
        }

        // 15 equals one vendor match, or smaller checks summing to at least 15, such as 8 plus 8.
        final boolean isEmulator = score >= 15;
        LogUtils.d("EmulatorUtil", "score=" + score + " " + (isEmulator ? "emulator" : "real"));

        return isEmulator;
    }

    /**
     * Lowercases both sides with the default locale; a null or empty argument returns false
     * instead of throwing, so callers pass Build fields and file text unchecked.
     */
    public static boolean containsIgnoreCase(String str, String search) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(search)) {
            return false;
        }
        return str.toLowerCase().contains(search.toLowerCase());
    }

    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is reached by reflection; get is static, so the receiver given to
            // invoke is ignored, and the empty second argument is returned for an unset key.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(systemProperties, key, "");
        } catch (Exception e) {
            // Any reflection failure looks the same as an unset property.
            return "";
        }
    }
}
