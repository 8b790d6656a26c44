#!/usr/bin/env python3
"""Android build step for plain Maven (run by exec-maven-plugin in generate-sources).

Arguments: the main AARs (path list), the test-only AARs (path list), the android-all jar.
- unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes);
- copies each AAR's res/ with the rewrites Debian's aapt1 needs, and builds the resource apk
  target/resources.ap_ from src/main/res, src/main/assets and those, against framework-res.apk (API 29) and a
  small "android" package declaring the newer framework resources the libraries use (ids from android-all);
- writes each library's R class (its R.txt symbols with the merged table's numbers);
- checks every entry of the committed R.java against the merged table (a difference fails the build);
- writes com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
T = "target"
main_aars = [p for p in sys.argv[1].split(os.pathsep) if p]
test_aars = [p for p in sys.argv[2].split(os.pathsep) if p]
android_all = sys.argv[3]


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for e in z.namelist():
            if e == "classes.jar" or (e.startswith("libs/") and e.endswith(".jar")):
                with zipfile.ZipFile(z.open(e)) as j:
                    for c in j.namelist():
                        if not c.endswith("/") and not c.startswith("META-INF/"):
                            j.extract(c, dest)


def inline_macros(text, macros):
    return re.sub(r'([>"])@macro/(\w+)([<"])', lambda m: m.group(1) + macros[m.group(2)] + m.group(3), text)


def rewrite_values(text):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        return re.sub(r'<attr [^>]*name="android:[^>]*>', lambda a: re.sub(r'\s+format="[^"]*"', "", a.group(0)), m.group(0))
    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)


def copy_res(aar, dest):
    with zipfile.ZipFile(aar) as z:
        names = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if not names:
            return None
        macros = {}
        for e in names:
            if e.startswith("res/values"):
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(e).decode("utf-8")))
        for e in names:
            out = os.path.join(dest, e)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(e)
            if e.endswith(".xml"):
                text = inline_macros(data.decode("utf-8"), macros)
                if e.startswith("res/values"):
                    text = rewrite_values(text)
                else:
                    text = text.replace('"@id/', '"@+id/')
                data = text.encode("utf-8")
            with open(out, "wb") as f:
                f.write(data)
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        symbols = z.read("R.txt").decode("utf-8") if "R.txt" in z.namelist() else ""
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    return os.path.join(dest, "res"), package, symbols


def android_shim():
    """A resource package named android with the framework's public resources that API 29's framework-res lacks."""
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    known = set(re.findall(r"spec resource 0x\w+ android:([\w.]+/[\w.]+)", dump))
    values = []
    for kind in ("attr", "color", "dimen", "string", "drawable", "integer", "bool", "id"):
        out = subprocess.run(["javap", "-constants", "-cp", android_all, "android.R$" + kind],
                             capture_output=True, text=True).stdout
        for name, value in re.findall(r"public static final int (\w+) = (-?\d+);", out):
            if kind + "/" + name.replace("_", ".") in known or kind + "/" + name in known:
                continue
            rid = "0x%08x" % (int(value) & 0xffffffff)
            decl = {"attr": '<attr name="%s"/>', "color": '<color name="%s">#000</color>',
                    "dimen": '<dimen name="%s">0dp</dimen>', "string": '<string name="%s"></string>',
                    "drawable": '<drawable name="%s">#000</drawable>', "integer": '<integer name="%s">0</integer>',
                    "bool": '<bool name="%s">false</bool>',
                    "id": '<item type="id" name="%s"/>'}[kind] % name
            values.append(decl + '<public type="%s" name="%s" id="%s"/>' % (kind, name, rid))
    d = os.path.join(T, "android-shim")
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(os.path.join(d, "res", "values"))
    with open(os.path.join(d, "res", "values", "values.xml"), "w") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(values))
    with open(os.path.join(d, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    apk = os.path.join(d, "shim.apk")
    run(["aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"), "-S", os.path.join(d, "res"),
         "-F", apk])
    return apk


def pin_library_types(libs):
    """aapt1 needs every resource type pinned once public.xml pins some: the types only the libraries have get
    one pinned entry each, at a type id that R.java leaves free (0x01 stays empty)."""
    source = open("src/main/java/com/norvavel/xiamentaxi/R.java", encoding="utf-8").read()
    used = {int(t, 16) for t in re.findall(r"0x7f(\w\w)\w{4}", source)}
    first = {}
    for _, _, symbols in libs:
        for (kind, name) in read_symbols(symbols):
            if kind != "styleable" and not re.search(r"public static final class %s " % kind, source):
                first.setdefault(kind, name)
    free = (t for t in range(2, 0x100) if t not in used)
    d = os.path.join(T, "pins", "values")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "public.xml"), "w") as f:
        f.write("<resources>\n%s</resources>\n" % "".join('<public type="%s" name="%s" id="0x7f%02x0000"/>\n' % (
            kind, name, next(free)) for kind, name in sorted(first.items())))
    return os.path.dirname(d)


def run(cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.exit("failed: %s\n%s%s" % (" ".join(cmd[:3]), r.stdout[-20000:], r.stderr[-20000:]))
    return r.stdout


def read_symbols(text):
    table = {}
    for line in text.splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def write_r(package, symbols, merged, root):
    classes = {}
    for (kind, name), (jtype, _) in read_symbols(symbols).items():
        if (kind, name) in merged:
            classes.setdefault(kind, []).append("        public static final %s %s = %s;" % (
                jtype, name, merged[(kind, name)][1].replace("{", "new int[] {")))
    path = os.path.join(root, package.replace(".", "/"))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for kind, fields in sorted(classes.items()):
            f.write("    public static final class %s {\n%s\n    }\n" % (kind, "\n".join(fields)))
        f.write("}\n")


def check_app_r(merged):
    def numbers(text):
        return [int(x, 0) for x in re.findall(r"0x[0-9a-fA-F]+|\d+", text)]
    source = open("src/main/java/com/norvavel/xiamentaxi/R.java", encoding="utf-8").read()
    wrong = []
    for kind, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", source, re.S):
        for name, value in re.findall(r"public static final (?:int\[\]|int) (\w+) = ([^;]+);", body):
            got = merged.get((kind, name))
            if got is None or numbers(got[1]) != numbers(value):
                wrong.append("%s.%s: R.java %s, resources %s" % (kind, name, value, got and got[1]))
    if wrong:
        sys.exit("R.java and the resource table differ:\n" + "\n".join(wrong))


def main():
    for aar in main_aars:
        unpack_classes(aar, os.path.join(T, "classes"))
    for aar in test_aars:
        unpack_classes(aar, os.path.join(T, "test-classes"))
    libs = []
    shutil.rmtree(os.path.join(T, "aar-res"), ignore_errors=True)
    for i, aar in enumerate(main_aars):
        lib = copy_res(aar, os.path.join(T, "aar-res", "%02d" % i))
        if lib:
            libs.append(lib)
    shim = android_shim()
    gen = os.path.join(T, "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", "src/main/AndroidManifest.xml",
           "-I", shim, "-I", FRAMEWORK, "-A", "src/main/assets", "-F", os.path.join(T, "resources.ap_"),
           "-J", gen, "--output-text-symbols", gen, "-S", "src/main/res", "-S", pin_library_types(libs)]
    for res, _, _ in libs:
        cmd += ["-S", res]
    run(cmd)
    merged = read_symbols(open(os.path.join(gen, "R.txt")).read())
    check_app_r(merged)
    rroot = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(rroot, ignore_errors=True)
    for _, package, symbols in libs:
        if symbols and package != "com.norvavel.xiamentaxi":
            write_r(package, symbols, merged, rroot)
    conf = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.norvavel.xiamentaxi\n"
                % (os.path.abspath(os.path.join(T, "resources.ap_")), os.path.abspath("src/main/AndroidManifest.xml")))


main()
