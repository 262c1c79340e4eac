#!/usr/bin/env python3
"""Android resources without Gradle or the Android SDK; Maven runs this in generate-sources.

in : target/aar/*.aar       the app's AARs (maven-dependency-plugin copy-dependencies, runtime scope)
     target/aar-test/*.aar  test-only AARs (androidx.test:monitor, ...)
     src/main/AndroidManifest.xml, src/main/res, src/main/assets
out: target/classes, target/test-classes   the AARs' classes.jar (and libs/*.jar), unzipped
     target/resources.ap_                 app res + every AAR's res, linked by Debian's aapt 1
                                          against framework-res.apk (API 29)
     target/generated-sources/r           R.java of the app, plus one small R.java per library
                                          package whose nested classes extend the app's
     target/test-classes/com/android/tools/test_config.properties   read by Robolectric
"""
import glob, os, re, shutil, subprocess, sys, zipfile, xml.etree.ElementTree as ET

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
BASE = os.getcwd()
T = sys.argv[1] if len(sys.argv) > 1 else f"{BASE}/target"
MAIN = f"{BASE}/src/main"
FW = "/usr/share/android-framework-res/framework-res.apk"
MAX_API = 29  # Debian's aapt and framework-res.apk are Android 10: nothing newer is known to them


def patch_res(res):
    """Rewrite, in place, what aapt 1 cannot read (AARs are built with aapt2 against newer SDKs)."""
    for d in glob.glob(f"{res}/*"):
        m = re.search(r"-v(\d+)$", d)
        if m and int(m.group(1)) > MAX_API:  # values-v31, color-v31, ...: need newer framework
            shutil.rmtree(d)
    texts = {f: open(f, encoding="utf-8").read() for f in glob.glob(f"{res}/*/*.xml")
             if not os.path.basename(os.path.dirname(f)).startswith("raw")}
    macros = {}
    for f, s in texts.items():
        if "/values" in f:
            macros.update(re.findall(r'<macro name="([^"]+)">\s*([^<]*?)\s*</macro>', s))
    for f, s in texts.items():
        t = s
        if "/values" in f:
            t = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", t)
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', t)
            t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',  # fraction-valued dimen
                       r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
            # android:lStar (API 31) in core's ColorStateListItem: keep R.styleable..._android_lStar
            t = t.replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
            t = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',  # no format on a framework attr
                       lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), t)
        else:  # aapt 1 rejects forward references to an id declared later in the file
            t = re.sub(r'"@id/', '"@+id/', t)
            t = re.sub(r'\s+android:lStar="[^"]*"', "", t)
        while "@macro/" in t:
            t = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], t)
        if t != s:
            open(f, "w", encoding="utf-8").write(t)


def unpack(aar_dir, classes_dir):
    """Unzip each AAR once; its classes.jar and libs/*.jar go to classes_dir."""
    dirs = []
    for aar in sorted(glob.glob(f"{T}/{aar_dir}/*.aar")):
        d = aar[:-4]
        if not os.path.exists(f"{d}/.done"):
            shutil.rmtree(d, ignore_errors=True)
            zipfile.ZipFile(aar).extractall(d)
            for jar in glob.glob(f"{d}/classes.jar") + glob.glob(f"{d}/libs/*.jar"):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])
            if os.path.isdir(f"{d}/res"):
                patch_res(f"{d}/res")
            open(f"{d}/.done", "w").close()
        dirs.append(d)
    return dirs


def package_of(manifest):
    return ET.parse(manifest).getroot().get("package")


libs = unpack("aar", f"{T}/classes")
unpack("aar-test", f"{T}/test-classes")

# the app's own res, copied and patched like the libraries' (src/ is never changed)
app_res = f"{T}/res-app"
shutil.rmtree(app_res, ignore_errors=True)
if os.path.isdir(f"{MAIN}/res"):
    shutil.copytree(f"{MAIN}/res", app_res)
    patch_res(app_res)
else:
    os.makedirs(app_res)

app_pkg = package_of(f"{MAIN}/AndroidManifest.xml")
gen = f"{T}/generated-sources/r"
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
# -S: first wins. App first, then the AARs in pom.xml order (list a library before what it overrides)
order = re.findall(r"<groupId>([^<]+)</groupId><artifactId>([^<]+)</artifactId><version>([^<]+)</version>"
                   r"<type>aar</type>", open(f"{BASE}/pom.xml").read())
rank = {f"{T}/aar/{g}.{a}-{v}": i for i, (g, a, v) in enumerate(order)}
libs.sort(key=lambda d: (rank.get(d, len(rank)), d))
if not shutil.which("aapt") or not os.path.exists(FW):
    sys.exit("needs Debian's aapt 1 and framework-res.apk: apt-get install -y aapt android-framework-res")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", f"{MAIN}/AndroidManifest.xml", "-I", FW, "-J", gen, "-F", f"{T}/resources.ap_", "-S", app_res]
cmd += [x for d in libs if os.path.isdir(f"{d}/res") and os.listdir(f"{d}/res") for x in ("-S", f"{d}/res")]
cmd += [x for d in [MAIN] + libs if os.path.isdir(f"{d}/assets") for x in ("-A", f"{d}/assets")]
r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
if r.returncode:
    sys.exit(r.stdout + f"\naapt failed ({r.returncode}): {' '.join(cmd)}")

# app R: nested classes made non-final so that each library's R can inherit all their fields
app_r = f"{gen}/{app_pkg.replace('.', '/')}/R.java"
src = open(app_r, encoding="utf-8").read()
src = re.sub(r"/\*\*.*?\*/", "", src, flags=re.S).replace("public static final class ", "public static class ")
open(app_r, "w", encoding="utf-8").write(src)
kinds = re.findall(r"public static class (\w+) \{", src)
for pkg in sorted({package_of(f"{d}/AndroidManifest.xml") for d in libs} - {app_pkg, None}):
    os.makedirs(f"{gen}/{pkg.replace('.', '/')}", exist_ok=True)
    with open(f"{gen}/{pkg.replace('.', '/')}/R.java", "w") as f:
        f.write(f"package {pkg};\npublic final class R {{\n")
        f.writelines(f"    public static class {k} extends {app_pkg}.R.{k} {{}}\n" for k in kinds)
        f.write("}\n")

os.makedirs(f"{T}/test-classes/com/android/tools", exist_ok=True)
with open(f"{T}/test-classes/com/android/tools/test_config.properties", "w") as f:
    # the only keys Robolectric 4.18.1 reads (DefaultManifestFactory); assets travel inside the .ap_
    f.write(f"android_merged_manifest={MAIN}/AndroidManifest.xml\n"
            f"android_resource_apk={T}/resources.ap_\n"
            f"android_custom_package={app_pkg}\n")
