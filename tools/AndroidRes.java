/*
 * Prepares Android resources for a Gradle-free build: main runs the steps in order, and the static
 * helpers unpack AARs, rewrite res trees from aapt2 to aapt1 syntax, parse hand-kept R.java files
 * and build the framework package. Their shared state is the set refs: each copyRes call adds the
 * android: resources a copied file names, main saves the AAR part to aar-refs.txt for runs that
 * skip unpacking, and buildNewer reads it. main sets base, target and work before calling any
 * helper. Two SHA-256 keys over paths, sizes and modification times decide what is redone:
 * libs.stamp for the unpacked AARs, inputs.stamp for the whole run.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android resource step for a Maven (no Gradle, no SDK) build. Run by the JDK source launcher from
 * exec-maven-plugin in generate-sources:
 *
 *   java tools/AndroidRes.java <basedir> <main-classpath-file> <test-classpath-file> <build-directory> <app-sources>
 *
 * 1. AARs of the main class path: unzip; classes.jar (+ libs/*.jar) into target/classes.
 *    AARs only on the test class path (androidx.test:monitor...): classes into target/test-classes.
 * 2. framework (-I): Debian's framework-res.apk (API 29) + a tiny package of the newer resources that res uses.
 * 3. res: AAR res/, src/main/res and the res/ of each stand-in library under stubs/ (a folder with an
 *    AndroidManifest.xml naming its package) copied with aapt2-only syntax rewritten for aapt1.
 *    Hand-kept R.java files under src/main/java become public.xml, which pins their ids.
 * 4. aapt package -> target/android/resources.ap_ (for Robolectric) + R.txt.
 * 5. R.java for each AAR package (its own R.txt symbols, merged values), except packages that
 *    have a hand-kept R.java; the hand-kept ones are checked against R.txt.
 * 6. What AGP's data binding compiler would write: the (empty) androidx.databinding.DataBindingComponent,
 *    a DataBinderMapperImpl for each library that uses data binding but ships no mapper, and
 *    androidx.databinding.DataBinderMapperImpl, which DataBindingUtil loads, over the app's mapper.
 * Everything is skipped when no input changed since the last run.
 */
public class AndroidRes {
  /**
   * Set once at the start of main; work is target/android, under which unpackAar, buildNewer and
   * the error text of run resolve their files.
   */
  static Path base, target, work;
  /**
   * The aapt binary and the framework-res.apk given to aapt -I, each overridable by the
   * environment variable of the same name.
   */
  static String aapt = System.getenv().getOrDefault("AAPT", "aapt");
  static String FRAMEWORK_RES = System.getenv().getOrDefault("FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk");

  public static void main(String[] args) throws Exception {
    base = Paths.get(args[0]).toAbsolutePath();
    target = args.length > 3 ? Paths.get(args[3]).toAbsolutePath() : base.resolve("target");
    work = target.resolve("android");
    List<Path> main = readClasspath(Paths.get(args[1])), test = readClasspath(Paths.get(args[2]));
    List<Path> mainAars = main.stream().filter(p -> p.toString().endsWith(".aar")).collect(Collectors.toList());
    // AARs already on the main class path are left out, so each AAR is unpacked once, and a shared
    // one lands in target/classes.
    List<Path> testAars = test.stream().filter(p -> p.toString().endsWith(".aar") && !main.contains(p)).collect(Collectors.toList());
    // android-all is required because buildNewer reads the framework ids from its android.R.
    Path androidAll = test.stream().filter(p -> p.getFileName().toString().startsWith("android-all")).findFirst()
        .orElseThrow(() -> new IllegalStateException("org.robolectric:android-all not on the class path"));
    Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res");
    Path assets = base.resolve("src/main/assets"), src = base.resolve("src/main/java");

    // ---- up-to-date check over every input ----
    String libsKey = hash(mainAars + "|" + testAars + "|" + androidAll + "|" + stamp(base.resolve("tools")));
    // Only folders under stubs/ that hold an AndroidManifest.xml count as libraries; sorting keeps
    // the key built from them the same between runs.
    List<Path> stubLibs = new ArrayList<>(); // stubs/<lib>/ with AndroidManifest.xml + res/
    if (Files.isDirectory(base.resolve("stubs")))
      try (Stream<Path> s = Files.list(base.resolve("stubs"))) { s.filter(d -> Files.exists(d.resolve("AndroidManifest.xml"))).sorted().forEach(stubLibs::add); }
    Path appSources = args.length > 4 ? Paths.get(args[4]) : src;
    // True when the app sources already hold DataBinderMapperImpl in the manifest's package, e.g.
    // package a.b looks for a/b/DataBinderMapperImpl.java; it is part of the key because it
    // decides which mapper is generated below.
    boolean appMapper = Files.exists(appSources.resolve(attr(Files.readString(manifest), "package").replace('.', '/') + "/DataBinderMapperImpl.java"));
    // Includes libsKey, so a changed library set also reruns everything; the hand-kept R.java
    // files count because public.xml is made from them.
    String inputsKey = hash(appMapper + libsKey + stamp(res) + stamp(manifest) + stubLibs.stream().map(AndroidRes::stamp).collect(Collectors.joining()) + stamp(assets) + handKeptR(src).stream().map(AndroidRes::stamp).collect(Collectors.joining()));
    Path libsStamp = work.resolve("libs.stamp"), inputsStamp = work.resolve("inputs.stamp");
    // Skips only when the key matches and the packaged table still exists, so deleting
    // resources.ap_ forces a full run.
    if (read(inputsStamp).equals(inputsKey) && Files.exists(work.resolve("resources.ap_"))) {
      log("android resources up to date");
      return;
    }
    long t0 = System.nanoTime();
    // The libs key covers the AAR paths, android-all and this tools folder; a missing androidx
    // folder in the class outputs (e.g. after target/classes was cleaned) also forces a new
    // unpack.
    if (!read(libsStamp).equals(libsKey) || !Files.isDirectory(target.resolve("classes/androidx"))
        || (!testAars.isEmpty() && !Files.isDirectory(target.resolve("test-classes/androidx")))) { // library set changed: start over
      // Deleted whole, so classes and R files of an AAR that left the class path do not remain.
      for (String d : new String[] {"android", "classes", "test-classes", "generated-sources/r"}) deleteTree(target.resolve(d));
      Files.createDirectories(work);
      for (Path aar : mainAars) unpackAar(aar, target.resolve("classes"), true);
      for (Path aar : testAars) unpackAar(aar, target.resolve("test-classes"), false);
      // At this point refs holds only the android: names found while rewriting the AARs' res;
      // saving them lets a later run that skips unpacking restore them.
      Files.write(work.resolve("aar-refs.txt"), refs);
      Files.writeString(libsStamp, libsKey);
      log(String.format("unpacked %d AARs (+%d test-only) in %d ms", mainAars.size(), testAars.size(), (System.nanoTime() - t0) / 1000000));
    }

    // ---- resources of the app: rewritten copy + public.xml from hand-kept R.java ----
    String pkg = attr(Files.readString(manifest), "package");
    Path appRes = work.resolve("res/_app"), pubRes = work.resolve("res/_public");
    // Both are rebuilt on each run so a resource file deleted from the sources does not linger in
    // the copy.
    deleteTree(appRes);
    deleteTree(pubRes);
    // refs is a set, so on a run that has just unpacked, re-adding the saved names changes
    // nothing.
    refs.addAll(Files.readAllLines(work.resolve("aar-refs.txt")));
    if (Files.isDirectory(res)) copyRes(res, appRes, Map.of());
    // This copy only gathers the stub libraries' android: names before the framework check below;
    // the copy aapt reads is redone in the loop further down.
    for (Path lib : stubLibs) copyRes(lib.resolve("res"), work.resolve("res/_stub_" + lib.getFileName()), Map.of()); // their android: names too
    // refs is a TreeSet, so the joined text has a fixed order and equals the saved text exactly
    // when the same names are used; only then is newer.apk reused.
    if (!read(work.resolve("framework/refs.txt")).equals(String.join("\n", refs))) { // framework resources in use changed
      if (!Files.exists(Paths.get(FRAMEWORK_RES))) throw new IllegalStateException(FRAMEWORK_RES + " not found: apt-get install -y android-framework-res");
      long tf = System.nanoTime();
      log(String.format("framework: %d public resources newer than API 29 in newer.apk (%d ms)", buildNewer(androidAll), (System.nanoTime() - tf) / 1000000));
      Files.writeString(work.resolve("framework/refs.txt"), String.join("\n", refs));
    }
    Map<String, Map<String, Object>> kept = new TreeMap<>(); // package -> "type/name" -> id (int[] for styleable arrays)
    for (Path r : handKeptR(src)) kept.put(javaPackage(r), parseR(Files.readString(r)));
    // public.xml gets its own res folder, passed to aapt ahead of the app's res; appRes is read
    // here only to recover dotted resource names.
    writePublicXml(kept, appRes, pubRes.resolve("values/public.xml"));

    // ---- aapt ----
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay",
        "--non-constant-id", "-M", manifest.toString()));
    cmd.addAll(List.of("-I", work.resolve("framework/newer.apk").toString(), "-I", FRAMEWORK_RES));
    cmd.addAll(List.of("-S", pubRes.toString(), "-S", appRes.toString()));
    Map<String, Path> libPkgs = new LinkedHashMap<>(); // AAR package -> its R.txt
    for (Path aar : mainAars) {
      // The folder unpackAar filled, on this run or on an earlier one with the same libs key.
      Path dir = work.resolve("aars").resolve(name(aar));
      if (Files.isDirectory(dir.resolve("res"))) cmd.addAll(List.of("-S", dir.resolve("res").toString()));
      String p = attr(Files.readString(dir.resolve("AndroidManifest.xml")), "package");
      // An AAR with the app's own package gets no R; when two AARs share a package, the first on
      // the class path supplies its R.txt.
      if (!p.equals(pkg)) libPkgs.putIfAbsent(p, dir.resolve("R.txt"));
    }
    for (Path lib : stubLibs) { // stand-in library: its res, and an R.txt of the symbols it defines
      Path copy = work.resolve("res/_stub_" + lib.getFileName()), symbols = work.resolve("stub-" + lib.getFileName() + ".R.txt");
      deleteTree(copy);
      copyRes(lib.resolve("res"), copy, Map.of());
      cmd.addAll(List.of("-S", copy.toString()));
      Set<String> defs = new TreeSet<>();
      // Symbols come from the rewritten copy: in values files each tag with a name gives "tag
      // name" (item counted as id), any other file gives "folder-type file-name", e.g.
      // layout-land/main.xml gives "layout main", and every @+id/x in an xml file gives "id x".
      for (Path f : files(copy)) {
        String dirName = f.getParent().getFileName().toString(), type = dirName.replaceAll("-.*", ""), text = f.toString().endsWith(".xml") ? Files.readString(f) : "";
        if (isValues(f)) { Matcher m = Pattern.compile("<(\\w+)\\b[^>]*?\\bname=\"([^\"]+)\"").matcher(text); while (m.find()) defs.add((m.group(1).equals("item") ? "id" : m.group(1)) + " " + m.group(2)); }
        else defs.add(type + " " + f.getFileName().toString().replaceAll("\\..*", ""));
        Matcher id = Pattern.compile("@\\+id/(\\w+)").matcher(text);
        while (id.find()) defs.add("id " + id.group(1));
      }
      // Written as R.txt lines with placeholder 0x0 values, e.g. "int string ok 0x0"; only the
      // names matter, since the generated R takes each value from aapt's merged R.txt.
      Files.write(symbols, defs.stream().map(d -> "int " + d + " 0x0").collect(Collectors.toList()));
      // A stub library's symbols are used only when no AAR already claimed its package.
      libPkgs.putIfAbsent(attr(Files.readString(lib.resolve("AndroidManifest.xml")), "package"), symbols);
    }
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
    Path rDir = work.resolve("aapt-r");
    deleteTree(rDir);
    Files.createDirectories(rDir);
    // --output-text-symbols makes aapt write work/R.txt, which is read below as the merged table.
    cmd.addAll(List.of("-J", rDir.toString(), "--output-text-symbols", work.toString(), "-F", work.resolve("resources.ap_").toString()));
    StringBuilder shown = new StringBuilder(); // one option (with its value) per line
    for (String c : cmd) shown.append(c.startsWith("-") ? " \\\n  " : " ").append(c);
    // aapt.cmd keeps the command so it can be rerun by hand; run names it when aapt fails.
    Files.writeString(work.resolve("aapt.cmd"), shown.toString().trim() + "\n");
    long t1 = System.nanoTime();
    run(cmd);
    log(String.format("aapt package: %d ms", (System.nanoTime() - t1) / 1000000));

    // ---- R classes ----
    Map<String, String> merged = readRTxt(work.resolve("R.txt"));
    List<String> errors = new ArrayList<>();
    for (var e : kept.entrySet())
      for (var f : e.getValue().entrySet()) {
        // An array kept as styleable[]/Foo is looked up as "styleable Foo" and reported as
        // pkg.R.styleable.Foo.
        String key = f.getKey().replace("styleable[]", "styleable"), field = e.getKey() + ".R." + key.replace('/', '.');
        String v = merged.get(key.replace('/', ' '));
        Object want = f.getValue();
        // A kept array is formatted as readRTxt normalizes aapt's text, e.g. {0x7f010000,
        // 0x7f010001}, so the two compare as strings; a scalar prints in decimal.
        String have = want instanceof int[] ? Arrays.stream((int[]) want).mapToObj(AndroidRes::hex).collect(Collectors.joining(", ", "{", "}")) : String.valueOf(want);
        // Plain ids compare as numbers, since Integer.decode reads aapt's hex text; arrays compare
        // by their text.
        if (v == null) errors.add(field + ": no such resource");
        else if (want instanceof int[] ? !v.equals(have) : Integer.decode(v).intValue() != (Integer) want)
          errors.add(field + " = " + (want instanceof int[] || key.startsWith("styleable/") ? have : hex((Integer) want)) + " but aapt made it " + v);
      }
    for (var e : libPkgs.entrySet()) // a hand-kept library R must still have every field the library's classes use
      if (kept.containsKey(e.getKey()) && Files.exists(e.getValue()))
        for (String line : Files.readAllLines(e.getValue())) {
          // Each R.txt line reads "int|int[] type name value"; an int[] line is looked up as
          // styleable[]/name, matching the keys parseR makes.
          String[] t = line.split(" ", 4);
          if (t.length == 4 && !kept.get(e.getKey()).containsKey((t[0].equals("int[]") ? t[1] + "[]" : t[1]) + "/" + t[2]))
            errors.add(e.getKey() + ".R." + t[1] + "." + t[2] + ": used by the library, missing from the hand-kept R");
        }
    // All mismatches are gathered before failing, and inputs.stamp stays unwritten, so the next
    // run checks again.
    if (!errors.isEmpty()) throw new IllegalStateException("hand-kept R does not match the resource table:\n  " + String.join("\n  ", errors));
    Path gen = target.resolve("generated-sources/r");
    int n = 0;
    // Data binding sources are written only when the databinding-runtime AAR is on the main class
    // path.
    if (mainAars.stream().anyMatch(a -> name(a).startsWith("databinding-runtime"))) {
      writeIfChanged(gen.resolve("androidx/databinding/DataBindingComponent.java"),
          "package androidx.databinding;\n\n/** The app's binding adapters, as the data binding compiler writes it: none. */\npublic interface DataBindingComponent {\n}\n");
      Path mapperFile = gen.resolve("androidx/databinding/DataBinderMapperImpl.java");
      if (appMapper)
        writeIfChanged(mapperFile, "package androidx.databinding;\n\n/** The mapper DataBindingUtil loads: the app's own, which adds the libraries' mappers. */\n"
            + "public class DataBinderMapperImpl extends MergedDataBinderMapper {\n  DataBinderMapperImpl() {\n    addMapper(new " + pkg + ".DataBinderMapperImpl());\n  }\n}\n");
      else Files.deleteIfExists(mapperFile);
    }
    for (Path aar : mainAars) {
      Path dir = work.resolve("aars").resolve(name(aar));
      String p = attr(Files.readString(dir.resolve("AndroidManifest.xml")), "package");
      // androidx libraries, libraries without classes.jar and those usesDataBinding rejects get no
      // generated mapper.
      if (p.startsWith("androidx.") || !Files.exists(dir.resolve("classes.jar")) || !usesDataBinding(dir.resolve("classes.jar"), p)) continue;
      writeIfChanged(gen.resolve(p.replace('.', '/') + "/DataBinderMapperImpl.java"), "package " + p + ";\n\n"
          + "/** Data binding mapper of a library with no bound layouts: it maps nothing. */\n"
          + "public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {\n"
          + "  @Override public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent c, android.view.View v, int layoutId) { return null; }\n"
          + "  @Override public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent c, android.view.View[] v, int layoutId) { return null; }\n"
          + "  @Override public int getLayoutId(String tag) { return 0; }\n"
          + "  @Override public String convertBrIdToString(int id) { return null; }\n}\n");
    }
    for (var e : libPkgs.entrySet()) {
      // Hand-kept packages keep their own R.java, checked above; a package whose R.txt is missing
      // is skipped.
      if (kept.containsKey(e.getKey()) || !Files.exists(e.getValue())) continue;
      StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
      Map<String, List<String>> byType = new TreeMap<>();
      for (String line : Files.readAllLines(e.getValue())) {
        String[] t = line.split(" ", 4);
        if (t.length < 4) continue;
        // Values come from the merged table, so a library's R carries the ids of the final app; a
        // symbol aapt did not keep is left out.
        String v = merged.get(t[1] + " " + t[2]);
        if (v == null) continue;
        // The fields are not final, so code compiled against them reads each id at run time
        // instead of inlining it; e.g. "int string ok 0x0" becomes public static int ok =
        // 0x7f0b0001; when the merged table holds that id.
        byType.computeIfAbsent(t[1], k -> new ArrayList<>()).add("    public static " + t[0] + " " + t[2] + " = " + v + ";\n");
      }
      for (var t : byType.entrySet()) sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(String.join("", t.getValue())).append("  }\n");
      // An R whose text did not change keeps its file and modification time.
      writeIfChanged(gen.resolve(e.getKey().replace('.', '/') + "/R.java"), sb.append("}\n").toString());
      n++;
    }
    // Written only after every step succeeded, so a failed run is redone in full next time.
    Files.writeString(inputsStamp, inputsKey);
    log(String.format("android resources: %d library R classes, %d hand-kept R checked, total %d ms", n, kept.size(), (System.nanoTime() - t0) / 1000000));
  }

  // ------------------------------------------------------------------ AARs

  static void unpackAar(Path aar, Path classesOut, boolean withRes) throws IOException {
    // One folder per AAR file name, e.g. foo.aar unpacks to work/aars/foo.
    Path dir = work.resolve("aars").resolve(name(aar));
    unzip(aar, dir, n -> true);
    List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
    if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
    // All jars merge into one classes folder, a later jar overwriting a same-named class; each
    // jar's manifest and module-info.class are left out.
    for (Path jar : jars) if (Files.exists(jar)) unzip(jar, classesOut, n -> !n.equals("META-INF/MANIFEST.MF") && !n.endsWith("module-info.class"));
    // Only main AARs get their res rewritten, since only they are passed to aapt; the rewrite also
    // adds their android: names to refs.
    if (withRes && Files.isDirectory(dir.resolve("res"))) {
      Path fixed = dir.resolve("res-aapt1");
      // Macros come from the AAR's own values, so its @macro/ references can be inlined.
      copyRes(dir.resolve("res"), fixed, macros(dir.resolve("res")));
      deleteTree(dir.resolve("res"));
      // The rewritten tree takes the place of res, the folder main passes to aapt.
      Files.move(fixed, dir.resolve("res"));
    }
  }

  static void unzip(Path zip, Path out, java.util.function.Predicate<String> want) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || !want.test(e.getName())) continue;
        // An entry whose normalized path leaves out, e.g. ../x, is refused instead of being
        // written outside it.
        Path f = out.resolve(e.getName()).normalize();
        if (!f.startsWith(out)) throw new IOException("bad zip entry " + e.getName());
        Files.createDirectories(f.getParent());
        Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** True when the library's classes use ViewDataBinding and it has no DataBinderMapperImpl of its own. */
  static boolean usesDataBinding(Path jar, String pkg) throws IOException {
    boolean uses = false;
    try (ZipFile z = new ZipFile(jar.toFile())) {
      if (z.getEntry(pkg.replace('.', '/') + "/DataBinderMapperImpl.class") != null) return false;
      for (var it = z.entries(); it.hasMoreElements() && !uses; ) {
        ZipEntry e = it.nextElement();
        if (e.getName().endsWith(".class"))
          try (InputStream in = z.getInputStream(e)) { uses = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("androidx/databinding/ViewDataBinding"); }
      }
    }
    return uses;
  }

  // ------------------------------------------------------------------ aapt2 -> aapt1 rewrites

  static final Pattern REF = Pattern.compile( // android: resources named: type/name, parent style, attr
      "@android:(\\w+/[\\w.]+)|parent=\"android:([\\w.]+)|(?:\\?android:(?:attr/)?|\\bandroid:(?=\\w+\\s*=)|name=\"android:)(\\w+)");
  /**
   * DOTALL lets a macro body span lines; trailing whitespace is part of the match, so removing a
   * definition leaves no blank gap.
   */
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);

  /**
   * Name to trimmed body over every values xml of the tree; when a name repeats, the file later in
   * sorted order wins.
   */
  static Map<String, String> macros(Path res) throws IOException {
    Map<String, String> m = new HashMap<>();
    for (Path f : files(res)) if (isValues(f) && f.toString().endsWith(".xml")) {
      Matcher x = MACRO.matcher(Files.readString(f));
      while (x.find()) m.put(x.group(1), x.group(2).trim());
    }
    return m;
  }

  /** Copies a res/ tree, rewriting what aapt2 accepts and aapt1 does not. */
  static void copyRes(Path from, Path to, Map<String, String> macros) throws IOException {
    for (Path f : files(from)) {
      Path t = to.resolve(from.relativize(f).toString());
      Files.createDirectories(t.getParent());
      // Files other than xml are copied unchanged.
      if (!f.toString().endsWith(".xml")) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
      String s = Files.readString(f);
      // Up to four passes, so a macro whose body names another macro still resolves; an unknown
      // name is left as written.
      for (int i = 0; i < 4 && s.contains("@macro/"); i++) { // <macro> (aapt2 only): inline the values
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        s = m.appendTail(sb).toString();
      }
      // Every android: name goes into refs as type/name: @android:color/white gives color/white,
      // parent="android:Theme.Material" gives style/Theme.Material, and ?android:attr/x,
      // ?android:x, an android:x= attribute or name="android:x" give attr/x.
      for (Matcher r = REF.matcher(s); r.find(); ) refs.add(r.group(1) != null ? r.group(1) : r.group(2) != null ? "style/" + r.group(2) : "attr/" + r.group(3));
      if (isValues(f)) {
        // The macro definitions themselves are dropped once inlined.
        s = MACRO.matcher(s).replaceAll("");
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");           // <id name=x/>
        // E.g. <dimen name="w">30%</dimen> becomes an item of type dimen with format fraction; a
        // 30%p value is rewritten the same way.
        s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",              // <dimen>30%</dimen>
            "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        StringBuilder sb = new StringBuilder();                                                        // <attr name="android:x" format=..>
        Matcher m = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>").matcher(s);
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
        s = m.appendTail(sb).toString();
      } else {
        s = s.replace("=\"@id/", "=\"@+id/"); // forward references to ids defined later in the file
      }
      Files.writeString(t, s);
    }
  }

  /**
   * The folder name decides, so values, values-night and values-v21 all count.
   */
  static boolean isValues(Path f) { return f.getParent().getFileName().toString().startsWith("values"); }

  // ------------------------------------------------------------------ hand-kept R.java -> public.xml

  static List<Path> handKeptR(Path src) throws IOException {
    if (!Files.isDirectory(src)) return List.of();
    // Every R.java under the source tree, sorted so stamps and the kept map are built in a fixed
    // order.
    try (Stream<Path> s = Files.walk(src)) { return s.filter(p -> p.getFileName().toString().equals("R.java")).sorted().collect(Collectors.toList()); }
  }

  static String javaPackage(Path f) throws IOException {
    // The first package declaration at the start of a line.
    Matcher m = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE).matcher(Files.readString(f));
    if (!m.find()) throw new IllegalStateException("no package in " + f);
    return m.group(1);
  }

  /**
   * "type/field" -> id for every int field of the nested classes of R. From R.styleable it takes the
   * arrays ("styleable[]/Name") and indices ("styleable/Name_attr"), and pins "attr/x" = Name[index].
   */
  static Map<String, Object> parseR(String java) {
    Map<String, Object> out = new TreeMap<>();
    // Starts after R's own opening brace, then matches each nested class up to a line holding only
    // its closing brace, so a nested class must close on its own line.
    Matcher c = Pattern.compile("class\\s+(\\w+)\\s*\\{(.*?)\\n\\s*\\}\\s*\\n", Pattern.DOTALL).matcher(java.substring(java.indexOf('{') + 1));
    while (c.find()) {
      String type = c.group(1), body = c.group(2);
      Matcher f = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0[xX][0-9a-fA-F]+|-?\\d+)\\s*;").matcher(body);
      while (f.find()) out.put(type + "/" + f.group(1), (int) Long.decode(f.group(2)).longValue());
      if (!type.equals("styleable")) continue;
      // Accepts both int[] Foo = { ... } and int[] Foo = new int[] { ... }.
      Matcher a = Pattern.compile("\\bint\\s*\\[\\]\\s+(\\w+)\\s*=\\s*(?:new\\s+int\\s*\\[\\]\\s*)?\\{([^}]*)\\}").matcher(body);
      while (a.find()) {
        // An empty initializer gives an empty array.
        String[] v = a.group(2).trim().isEmpty() ? new String[0] : a.group(2).trim().split("\\s*,\\s*");
        out.put("styleable[]/" + a.group(1), Arrays.stream(v).filter(x -> !x.isEmpty()).mapToInt(x -> (int) Long.decode(x).longValue()).toArray());
      }
    }
    // E.g. styleable[]/MyView = {0x7f010000, 0x7f010001} with styleable/MyView_color = 1 gives
    // attr/color = 0x7f010001.
    for (String k : new ArrayList<>(out.keySet())) {
      if (!k.startsWith("styleable/")) continue;
      String field = k.substring("styleable/".length()), array = null;
      for (String o : out.keySet()) // longest array name that prefixes the index field
        if (o.startsWith("styleable[]/") && field.startsWith(o.substring(12) + "_") && (array == null || o.length() > array.length())) array = o;
      if (array == null) continue;
      // array still carries the 12-character styleable[]/ prefix and the +1 skips the underscore,
      // so field MyView_Inner_size under array MyView_Inner yields size.
      String attr = field.substring(array.length() - 12 + 1);
      int[] ids = (int[]) out.get(array);
      int i = (Integer) out.get(k);
      // Framework attrs (android_ prefix) and indexes outside the array pin nothing.
      if (!attr.startsWith("android_") && i >= 0 && i < ids.length) {
        // An R.attr field read earlier wins; a styleable entry that points to another id throws.
        Object old = out.putIfAbsent("attr/" + attr, ids[i]);
        if (old != null && !old.equals(ids[i])) throw new IllegalStateException("R.attr." + attr + " disagrees with R.styleable." + field);
      }
    }
    return out;
  }

  static void writePublicXml(Map<String, Map<String, Object>> kept, Path appRes, Path out) throws IOException {
    Map<String, String> realName = new HashMap<>(); // "style/Theme_App" -> "Theme.App" (R field names lose the dots)
    if (Files.isDirectory(appRes)) for (Path f : files(appRes)) if (isValues(f)) {
      Matcher m = Pattern.compile("<(\\w[\\w-]*)\\b[^>]*?\\bname=\"([^\"]+)\"").matcher(Files.readString(f));
      while (m.find()) {
        // item tags are skipped because their type is an attribute; string-array and integer-array
        // map to array, declare-styleable to styleable.
        String tag = m.group(1), type = tag.equals("item") ? null : tag.endsWith("-array") ? "array" : tag.replace("declare-styleable", "styleable");
        if (type != null && m.group(2).contains(".")) realName.put(type + "/" + m.group(2).replace('.', '_'), m.group(2));
      }
    }
    Map<String, Integer> all = new TreeMap<>();
    for (var e : kept.values()) for (var f : e.entrySet()) {
      // Styleable arrays and indexes are not resources, so they get no public entry.
      if (f.getKey().startsWith("styleable")) continue;
      int id = (Integer) f.getValue();
      // E.g. attr 0x7f040001 fails and the message suggests 0x7f010001: bits 16-23, the type byte,
      // are replaced by 0x01.
      if (f.getKey().startsWith("attr/") && (id & 0x00ff0000) != 0x00010000)
        throw new IllegalStateException(String.format("R.%s = %s: aapt1 requires type 0x01 for attr (\"First type is not attr!\"); "
            + "keep the entry, change the type byte: 0x%08x", f.getKey().replace('/', '.'), hex(id), (id & 0xff00ffff) | 0x00010000));
      Integer old = all.put(f.getKey(), id);
      // Two hand-kept R files may name the same resource only with the same id.
      if (old != null && old != id) throw new IllegalStateException("hand-kept R files disagree on " + f.getKey());
    }
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from the hand-kept R.java files -->\n<resources>\n");
    for (var e : all.entrySet()) {
      String type = e.getKey().substring(0, e.getKey().indexOf('/'));
      // Falls back to the field name when no dotted name was found, e.g. string/app_name stays
      // app_name.
      String name = realName.getOrDefault(e.getKey(), e.getKey().substring(type.length() + 1));
      sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, hex(e.getValue())));
      // aapt1 checks public ids before layouts create "@+id/x": define ids here too
      if (type.equals("id")) sb.append(String.format("  <item type=\"id\" name=\"%s\"/>\n", name));
    }
    Files.createDirectories(out.getParent());
    Files.writeString(out, sb.append("</resources>\n"));
  }

  static Map<String, String> readRTxt(Path f) throws IOException {
    Map<String, String> m = new HashMap<>();
    for (String line : Files.readAllLines(f)) {
      String[] t = line.split(" ", 4);
      // E.g. "int[] styleable Foo { 0x7f010000, 0x7f010001 }" is stored under "styleable Foo" as
      // {0x7f010000, 0x7f010001}; the split limit of four keeps the array text whole.
      if (t.length == 4) m.put(t[1] + " " + t[2], t[0].equals("int[]") ? t[3].replace(" }", "}").replace("{ ", "{") : t[3]);
    }
    return m;
  }

  // ------------------------------------------------------------------ framework for aapt -I

  /** Formats of the framework attrs newer than API 29 that res files use: android.R.attr has ids, not formats. */
  static final Map<String, String> NEWER_ATTR_FORMATS = Map.of("lStar", "float");
  static final Set<String> refs = new TreeSet<>(); // "type/name" of the android: resources named in copied res files

  /**
   * aapt -I gets Debian's framework-res.apk (API 29) and, before it, newer.apk: a package 'android' compiled by
   * aapt that declares the public framework resources which res files name but API 29 lacks, with their ids
   * from android-all's android.R (public ids never change). It goes first: aapt reads an attr's format only
   * below the first -I's attr count (API 29: 1543; lStar is entry 1607), else "12" compiles as int, not float.
   */
  static int buildNewer(Path androidAll) throws Exception {
    Set<String> have = new HashSet<>(); // public in API 29
    // Each line of aapt dump resources names a framework resource with its flags; 0x40000000 is
    // the public flag.
    Matcher m = Pattern.compile(" android:(\\w+/[\\w.]+): flags=0x(\\w+)").matcher(run(List.of(aapt, "dump", "resources", FRAMEWORK_RES)));
    while (m.find()) if ((Long.parseLong(m.group(2), 16) & 0x40000000) != 0) have.add(m.group(1));
    Path dir = work.resolve("framework");
    StringBuilder sb = new StringBuilder("<resources>\n");
    int n = 0;
    // A null parent confines the lookup to android-all's classes.
    try (URLClassLoader cl = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, null)) {
      for (String r : refs) {
        if (have.contains(r)) continue;
        String type = r.substring(0, r.indexOf('/')), name = r.substring(type.length() + 1), format = NEWER_ATTR_FORMATS.get(name);
        int id;
        // android.R field names use underscores, e.g. style/Theme.Material looks up
        // android.R$style.Theme_Material.
        try { id = cl.loadClass("android.R$" + type).getField(name.replace('.', '_')).getInt(null); }
        catch (ReflectiveOperationException e) { continue; } // not public in android-all either: aapt reports it
        if (type.equals("attr") && format == null)
          throw new IllegalStateException("android:attr/" + name + " is newer than " + FRAMEWORK_RES + ": add its format to NEWER_ATTR_FORMATS in tools/AndroidRes.java");
        n++;
        // Each non-attr resource is defined as an @null item of its type beside its public line.
        sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, hex(id))).append(type.equals("attr")
            ? String.format("  <attr name=\"%s\" format=\"%s\"/>\n", name, format) : String.format("  <item type=\"%s\" name=\"%s\">@null</item>\n", type, name));
      }
    }
    Files.createDirectories(dir.resolve("res/values"));
    Files.writeString(dir.resolve("res/values/public.xml"), sb.append("</resources>\n"));
    Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    // -x makes aapt give this package the id 0x01 of the framework, so the pinned android.R ids
    // fit it.
    run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(), "-S", dir.resolve("res").toString(), "-F", dir.resolve("newer.apk").toString()));
    // The number of resources declared, for main's log line.
    return n;
  }

  // ------------------------------------------------------------------ small helpers

  static List<Path> readClasspath(Path f) throws IOException {
    String s = Files.readString(f).trim();
    // An empty file gives no entries, where splitting empty text would give one empty path.
    return s.isEmpty() ? List.of() : Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
  }

  static String name(Path aar) { return aar.getFileName().toString().replaceAll("\\.aar$", ""); }

  static String attr(String xml, String name) {
    // The first name="..." in the text; \b stops a longer word ending in the name, such as
    // xpackage, from matching.
    Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]+)\"").matcher(xml);
    if (!m.find()) throw new IllegalStateException("no " + name + "= in manifest");
    return m.group(1);
  }

  static List<Path> files(Path dir) throws IOException {
    if (!Files.exists(dir)) return List.of();
    // Regular files only, sorted for a stable order; a missing path gives none.
    try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
  }

  /**
   * Throws unchecked so it can be used inside stream maps in main.
   */
  static String stamp(Path p) {
    try {
      StringBuilder sb = new StringBuilder();
      // One line of path, size and modification time per file; a single file stamps itself and a
      // missing path gives empty text.
      for (Path f : files(p)) sb.append(f).append(':').append(Files.size(f)).append(':').append(Files.getLastModifiedTime(f).toMillis()).append('\n');
      return sb.toString();
    } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  static String hash(String s) throws Exception {
    return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * A missing file reads as empty text, which never equals a 64-character key, so a first run
   * always does the work.
   */
  static String read(Path f) throws IOException { return Files.exists(f) ? Files.readString(f) : ""; }

  static String hex(int v) { return String.format("0x%08x", v); }

  static void writeIfChanged(Path f, String s) throws IOException {
    // An unchanged file is not rewritten, so its modification time stays and tools that go by
    // timestamps see no change.
    if (Files.exists(f) && Files.readString(f).equals(s)) return;
    Files.createDirectories(f.getParent());
    Files.writeString(f, s);
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    // Reverse order visits children before their folder, so each folder is empty when deleted.
    try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
  }

  static String run(List<String> cmd) throws Exception {
    Process p;
    try {
      // stderr is merged into stdout so the failure text holds all of the tool's messages.
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      throw new IllegalStateException(cmd.get(0) + " not found: apt-get install -y aapt android-framework-res (or set AAPT=/path/to/aapt)", e);
    }
    // All output is read before waitFor, so a process that fills the pipe cannot block.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // Any nonzero exit throws with the output; the message names aapt.cmd whichever command ran.
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed (command in " + work.resolve("aapt.cmd") + "):\n" + out);
    return out;
  }

  static void log(String s) { System.out.println("[android-res] " + s); }
}
