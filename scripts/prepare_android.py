#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): turns the AARs that Maven copied into target/aar
into what javac and Robolectric need, as the Android Gradle plugin would on a real build.

- unpacks each AAR; rewrites the android.support references of vanniktech emoji 0.6.0 to androidx
  (the work of Google's jetifier, for the few classes it uses);
- mends the three things in the AARs' res/ that Debian's aapt v1 rejects;
- runs aapt once: R.java for the app and every library package, and the resource apk;
- puts the classes of every AAR (classes.jar, libs/*.jar) into target/classes.

Usage: prepare_android.py <project dir>
"""
import glob, io, os, re, shutil, struct, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

# android.support -> androidx, for what emoji 0.6.0 uses
JETIFY = [
    ("android/support/annotation/", "androidx/annotation/"),
    ("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
    ("android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"),
    ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
    ("android/support/v7/content/res/", "androidx/appcompat/content/res/"),
    ("android/support/v7/widget/", "androidx/appcompat/widget/"),
]


def jetify_text(text, sep):
    for old, new in JETIFY:
        text = text.replace(old.replace("/", sep), new.replace("/", sep))
    return text


def jetify_class(data):
    """Rewrites the CONSTANT_Utf8 entries of a class file's constant pool."""
    out = io.BytesIO()
    out.write(data[:10])
    count = struct.unpack(">H", data[8:10])[0]
    pos, i = 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = jetify_text(data[pos + 3:pos + 3 + length].decode("utf-8", "surrogatepass"), "/")
            raw = text.encode("utf-8", "surrogatepass")
            out.write(bytes([1]) + struct.pack(">H", len(raw)) + raw)
            pos += 3 + length
        else:
            out.write(data[pos:pos + 1 + sizes[tag]])
            pos += 1 + sizes[tag]
        i += 2 if tag in (5, 6) else 1
    out.write(data[pos:])
    return out.getvalue()


def jetify_jar(path):
    buf = io.BytesIO()
    with zipfile.ZipFile(path) as src, zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as dst:
        for info in src.infolist():
            data = src.read(info)
            if info.filename.endswith(".class"):
                data = jetify_class(data)
            dst.writestr(info.filename, data)
    with open(path, "wb") as fh:
        fh.write(buf.getvalue())


def mend_res(res):
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]+" name="(android:[^"]+)"', r'<attr name="\1"', new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
    for path in glob.glob(os.path.join(res, "layout*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = text.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def main():
    project = sys.argv[1]
    target = os.path.join(project, "target")
    aar_dir = os.path.join(target, "aar")
    classes = os.path.join(target, "classes")
    gen = os.path.join(target, "generated-sources", "r")
    os.makedirs(classes, exist_ok=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)

    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
        out = aar[:-4]
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        name = os.path.basename(out)
        jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
        if name.startswith("emoji-"):
            for jar in jars:
                jetify_jar(jar)
            for path in glob.glob(os.path.join(out, "res", "*", "*.xml")):
                text = open(path, encoding="utf-8").read()
                open(path, "w", encoding="utf-8").write(jetify_text(text, "."))
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            mend_res(res)
            res_dirs.append((name, res))

    # material and appcompat first, core last: the first -S wins an overlay
    order = lambda item: (0 if item[0].startswith(("material-", "appcompat-")) else 2 if item[0].startswith("core-") else 1)
    args = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
            "-M", os.path.join(project, "src", "main", "AndroidManifest.xml"),
            "-I", FRAMEWORK, "-S", os.path.join(project, "src", "main", "res")]
    for _, res in sorted(res_dirs, key=order):
        args += ["-S", res]
    args += ["--extra-packages", ":".join(p for p in packages if p != "ru.dalnedor.otf"),
             "-J", gen, "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(args, check=True)


if __name__ == "__main__":
    main()
