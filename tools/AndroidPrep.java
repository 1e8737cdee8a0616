import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android resource/AAR step of the Maven build, run by exec-maven-plugin in generate-sources as a
 * single-file Java program (`java tools/AndroidPrep.java --key=value ...`; the JDK compiles it in
 * memory, nothing to install, same on x86 and Arm).
 *
 * 1. Explodes every AAR that maven-dependency-plugin copied to target/aar-files (main) and
 *    target/aar-files-test (test-only) into target/aar/NAME/ (res/, assets/, R.txt, manifest), and
 *    rewrites the two aapt2-only spellings that aapt v1 rejects (see normalizeValues).
 * 2. Copies the classes of each AAR's classes.jar and libs/*.jar into target/classes (main AARs) or
 *    target/test-classes (test-only AARs such as androidx.test:monitor). Maven never puts an AAR on a
 *    class path; the output directories are on every class path (kotlinc, javac, surefire, exec:java).
 * 3. Runs Debian's aapt (v1) over src/main/res plus every AAR's res/ (overlays, app first) against the
 *    API 29 framework-res.apk: writes R.java for --r-package and each --extra-r-packages package (full,
 *    final ids), target/app.ap_ (binary resources for Robolectric) and target/aapt/R.txt.
 * 4. Writes one R.java per library package (the package in the AAR's manifest) holding only the symbols
 *    in that AAR's R.txt, with the final ids from target/aapt/R.txt (what AGP does). With
 *    --library-r=aapt, aapt writes full R classes for the library packages instead (simpler, but ~60 MB
 *    of R.java and ~10 s more javac).
 * 5. Writes com/android/tools/test_config.properties (Robolectric binary resources mode).
 *
 * Options (--key=value): basedir, build-dir, framework-res, r-package, extra-r-packages (colon list),
 * hand-written-r-packages (colon list, never generated), aapt (binary), library-r (filtered|aapt).
 */
public class AndroidPrep {
  public static void main(String[] argv) throws Exception {
    Map<String, String> a = new HashMap<>();
    for (String s : argv) {
      int eq = s.indexOf('=');
      if (!s.startsWith("--") || eq < 0) fail("bad argument " + s);
      a.put(s.substring(2, eq), s.substring(eq + 1));
    }
    Path base = Paths.get(a.get("basedir"));
    Path build = Paths.get(a.get("build-dir"));
    Path fw = Paths.get(a.getOrDefault("framework-res", "/usr/share/android-framework-res/framework-res.apk"));
    String rPackage = a.get("r-package");
    List<String> extraApp = Arrays.stream(a.getOrDefault("extra-r-packages", "").split(":"))
        .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    // packages whose R class is hand-written in src/main/java (e.g. com.quabetia.publisher): never generated
    Set<String> handWrittenR = Arrays.stream(a.getOrDefault("hand-written-r-packages", "").split(":"))
        .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    // AARs (file name prefix group.artifact) whose classes go on the class path but whose resources
    // and R stay out
    List<String> classesOnly = Arrays.stream(a.getOrDefault("classes-only", "").split(":"))
        .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    String aapt = a.getOrDefault("aapt", "aapt");
    boolean filteredLibR = !"aapt".equals(a.getOrDefault("library-r", "filtered"));

    long t0 = System.currentTimeMillis();
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Path appRes = base.resolve("src/main/res");
    Path appAssets = base.resolve("src/main/assets");
    Path aarRoot = build.resolve("aar");
    Path gen = build.resolve("generated-sources/r");
    Path apk = build.resolve("app.ap_");
    Path symbols = build.resolve("aapt");
    Path testCfg = build.resolve("generated-test-resources/robolectric/com/android/tools/test_config.properties");

    List<Path> mainAars = list(build.resolve("aar-files"));
    List<Path> testAars = list(build.resolve("aar-files-test"));
    for (Path aar : mainAars) explode(aar, aarRoot, build.resolve("classes"));
    for (Path aar : testAars) explode(aar, aarRoot, build.resolve("test-classes"));

    // ---- inputs of aapt ----
    List<String> resArgs = new ArrayList<>();
    List<Path> inputs = new ArrayList<>(List.of(manifest, base.resolve("tools/AndroidPrep.java")));
    if (Files.isDirectory(appRes)) { resArgs.addAll(List.of("-S", appRes.toString())); inputs.add(appRes); }
    if (Files.isDirectory(appAssets)) { resArgs.addAll(List.of("-A", appAssets.toString())); inputs.add(appAssets); }
    Map<String, List<Path>> libRtxt = new TreeMap<>(); // library package -> R.txt files (one package may span AARs)
    TreeSet<String> aarIds = new TreeSet<>();
    for (Path aar : mainAars) {
      String name = aar.getFileName().toString();
      if (classesOnly.stream().anyMatch(c -> name.startsWith(c + "-"))) continue;
      Path d = aarRoot.resolve(stem(aar));
      if (nonEmptyDir(d.resolve("res"))) resArgs.addAll(List.of("-S", d.resolve("res").toString()));
      if (nonEmptyDir(d.resolve("assets"))) resArgs.addAll(List.of("-A", d.resolve("assets").toString()));
      Path rtxt = d.resolve("R.txt");
      Path man = d.resolve("AndroidManifest.xml");
      if (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0 && Files.isRegularFile(man)) {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(man));
        if (m.find() && !m.group(1).equals(rPackage) && !handWrittenR.contains(m.group(1))) libRtxt.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(rtxt);
        for (String line : Files.readAllLines(rtxt)) {
          String[] f = line.split(" ");
          if (f.length >= 3 && f[0].equals("int") && f[1].equals("id")) aarIds.add(f[2]);
        }
      }
    }
    // aapt v1 rejects forward references (@id/x used above the @+id/x that defines it, as material's
    // layouts do). Declaring every id of every AAR's R.txt up front, as the lowest overlay, fixes that.
    Path idsRes = build.resolve("aar-ids/res");
    StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String id : aarIds) idsXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
    writeIfChanged(idsRes.resolve("values/aar_ids.xml"), idsXml.append("</resources>\n").toString());
    resArgs.addAll(List.of("-S", idsRes.toString()));

    TreeSet<String> aaptPackages = new TreeSet<>(extraApp);
    if (!filteredLibR) aaptPackages.addAll(libRtxt.keySet());
    aaptPackages.remove(rPackage);
    aaptPackages.removeAll(handWrittenR);

    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", manifest.toString(), "-I", fw.toString()));
    cmd.addAll(resArgs);
    cmd.addAll(List.of("-J", gen.toString(), "--custom-package", rPackage,
        "--output-text-symbols", symbols.toString(), "-F", apk.toString()));
    if (!aaptPackages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", aaptPackages)));

    // ---- run aapt unless nothing changed ----
    Path stampFile = symbols.resolve("inputs.txt");
    String stamp = String.join("\n", cmd) + "\n" + libRtxt.keySet() + "\n" + newest(inputs);
    if (Files.isRegularFile(apk) && Files.isDirectory(gen) && Files.isRegularFile(stampFile)
        && Files.readString(stampFile).equals(stamp)) {
      System.out.println("[android-prep] resources up to date");
    } else {
      if (!Files.isRegularFile(fw)) fail("missing " + fw + ": apt-get install -y aapt android-framework-res");
      deleteTree(gen);
      Files.createDirectories(gen);
      Files.createDirectories(symbols);
      Process p;
      try {
        p = new ProcessBuilder(cmd).inheritIO().start();
      } catch (IOException e) {
        fail("cannot run " + aapt + " (" + e.getMessage() + "): apt-get install -y aapt android-framework-res");
        return;
      }
      int rc = p.waitFor();
      if (rc != 0) fail("aapt failed (" + rc + "): " + String.join(" ", cmd));
      if (filteredLibR) writeLibraryRs(symbols.resolve("R.txt"), libRtxt, gen);
      Files.writeString(stampFile, stamp);
      System.out.printf("[android-prep] aapt: %d res dirs; R: %s, %s, %d library packages (%s)%n",
          Collections.frequency(resArgs, "-S"), rPackage, extraApp, libRtxt.size(),
          filteredLibR ? "filtered by their R.txt" : "full, by aapt");
    }

    writeIfChanged(testCfg,
        "android_merged_manifest=" + manifest + "\n"
            + "android_resource_apk=" + apk + "\n"
            + "android_custom_package=" + rPackage + "\n");
    System.out.printf("[android-prep] %d main AARs, %d test AARs, %d ms%n", mainAars.size(), testAars.size(),
        System.currentTimeMillis() - t0);
  }

  // ---------------------------------------------------------------- library R classes

  /** Writes PACKAGE/R.java for each library with the symbols of its R.txt and the app's final values. */
  static void writeLibraryRs(Path appRtxt, Map<String, List<Path>> libRtxt, Path gen) throws IOException {
    Map<String, String> values = new HashMap<>(); // "type name" -> "javaType|value"
    for (String line : Files.readAllLines(appRtxt)) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) values.put(f[1] + " " + f[2], f[0] + "|" + f[3]);
    }
    for (Map.Entry<String, List<Path>> e : libRtxt.entrySet()) {
      TreeMap<String, TreeMap<String, String>> byType = new TreeMap<>();
      int missing = 0;
      for (Path rtxt : e.getValue()) {
        for (String line : Files.readAllLines(rtxt)) {
          String[] f = line.split(" ", 4);
          if (f.length < 3) continue;
          String v = values.get(f[1] + " " + f[2]);
          // an android: attribute dropped above (lStar) keeps its styleable index field, read as the
          // library's own attribute of that name (ColorStateListItem_android_lStar -> _lStar), so
          // library code that reads both still links
          if (v == null && f[1].equals("styleable") && f[2].contains("_android_")) {
            v = values.get(f[1] + " " + f[2].replace("_android_", "_"));
          }
          if (v == null) { missing++; continue; }
          byType.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], v);
        }
      }
      StringBuilder sb = new StringBuilder("/* Generated by tools/AndroidPrep.java from the AAR's R.txt and target/aapt/R.txt. */\n");
      sb.append("package ").append(e.getKey()).append(";\n\npublic final class R {\n  private R() {}\n");
      for (Map.Entry<String, TreeMap<String, String>> t : byType.entrySet()) {
        sb.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey()).append("() {}\n");
        for (Map.Entry<String, String> s : t.getValue().entrySet()) {
          String[] tv = s.getValue().split("\\|", 2);
          String val = tv[1].trim();
          sb.append("    public static final ").append(tv[0]).append(' ').append(s.getKey()).append(" = ").append(val).append(";\n");
        }
        sb.append("  }\n");
      }
      sb.append("}\n");
      Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, sb.toString());
      if (missing > 0) System.out.printf("[android-prep] %s: %d R.txt symbols dropped (resources of older dependency versions, absent from the merged set)%n", e.getKey(), missing);
    }
  }

  // ---------------------------------------------------------------- AAR handling

  /** Unzips the AAR into aarRoot/NAME and its classes into classesDir; skipped once done (names carry versions). */
  static void explode(Path aar, Path aarRoot, Path classesDir) throws IOException {
    Path dir = aarRoot.resolve(stem(aar));
    Path stamp = dir.resolve(".exploded");
    if (Files.isRegularFile(stamp) && Files.isDirectory(classesDir)) return;
    deleteTree(dir);
    Files.createDirectories(dir);
    Files.createDirectories(classesDir);
    try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        String n = e.getName();
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          copyClasses(new ZipInputStream(new FilterInputStream(zin) { @Override public void close() {} }), classesDir);
        } else if (!e.isDirectory()) {
          Path out = safe(dir, n);
          Files.createDirectories(out.getParent());
          Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    normalizeValues(dir.resolve("res"));
    Files.writeString(stamp, aar.getFileName().toString());
  }

  static void copyClasses(ZipInputStream jar, Path classesDir) throws IOException {
    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
      String n = e.getName();
      if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
          || n.startsWith("META-INF/versions/")) continue;
      Path out = safe(classesDir, n);
      Files.createDirectories(out.getParent());
      Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  // aapt2-era spellings that aapt v1 rejects, rewritten to the equivalent aapt v1 form:
  //   <id name="x"/>                              -> <item type="id" name="x"/>   (lifecycle, savedstate)
  //   <attr format="dimension" name="android:x"/> -> <attr name="android:x"/>     (constraintlayout;
  //      aapt v1 reads a format on an android: attr as a second definition of it)
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile(
      "<attr\\s+(?:format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"|name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\")\\s*/>");

  // android:lStar (API 31) is unknown to the API 29 framework-res: androidx.core >= 1.7 declares it in
  // values.xml and uses it in two colour-state lists; dropped everywhere in the unpacked copy.
  static final Pattern LSTAR = Pattern.compile("\\s*<attr\\s+name=\"android:lStar\"\\s*/>|\\s+android:lStar=\"[^\"]*\"");

  static void normalizeValues(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    try (Stream<Path> s = Files.walk(res)) {
      for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
        String x = Files.readString(f);
        if (x.contains("android:lStar")) Files.writeString(f, LSTAR.matcher(x).replaceAll(""));
      }
    }
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(p -> p.toString().endsWith(".xml")
          && p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList());
    }
    for (Path f : files) {
      String x = Files.readString(f);
      String y = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
      Matcher m = ANDROID_ATTR_FORMAT.matcher(y);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        String name = m.group(1) != null ? m.group(1) : m.group(2);
        m.appendReplacement(sb, Matcher.quoteReplacement("<attr name=\"" + name + "\"/>"));
      }
      m.appendTail(sb);
      if (!sb.toString().equals(x)) Files.writeString(f, sb.toString());
    }
  }

  // ---------------------------------------------------------------- helpers

  static void writeIfChanged(Path f, String content) throws IOException {
    if (Files.isRegularFile(f) && Files.readString(f).equals(content)) return;
    Files.createDirectories(f.getParent());
    Files.writeString(f, content);
  }

  static Path safe(Path dir, String entry) {
    Path out = dir.resolve(entry).normalize();
    if (!out.startsWith(dir)) throw new IllegalStateException("bad zip entry " + entry);
    return out;
  }

  static String stem(Path aar) {
    String n = aar.getFileName().toString();
    return n.substring(0, n.length() - ".aar".length());
  }

  static List<Path> list(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.list(dir)) {
      return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
  }

  static boolean nonEmptyDir(Path d) throws IOException {
    if (!Files.isDirectory(d)) return false;
    try (Stream<Path> s = Files.list(d)) { return s.findAny().isPresent(); }
  }

  /** Newest modification time under the given files/folders (0 if none exist). */
  static long newest(List<Path> roots) throws IOException {
    long max = 0;
    for (Path r : roots) {
      if (!Files.exists(r)) continue;
      try (Stream<Path> s = Files.walk(r)) {
        for (Path p : (Iterable<Path>) s::iterator) max = Math.max(max, Files.getLastModifiedTime(p).toMillis());
      }
    }
    return max;
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }

  static void fail(String msg) {
    System.err.println("[android-prep] " + msg);
    System.exit(1);
  }
}
