#!/usr/bin/env python3
"""Unpacks the project's AAR dependencies and links Android resources with aapt.

Usage: aars.py BASEDIR BUILD_DIR LOCAL_REPO MAIN_AAR_LIST ALL_AAR_LIST

MAIN_AAR_LIST / ALL_AAR_LIST are files written by dependency:build-classpath
(includeTypes=aar): the AARs of the main class path (compile + provided) and of
every scope. Each AAR is unzipped to BUILD_DIR/aar/<group path>/<artifact>/<version>/;
its classes.jar (and libs/*.jar) go to BUILD_DIR/classes, or BUILD_DIR/test-classes
for AARs that only tests use. Then aapt writes R sources to
BUILD_DIR/generated-sources/r and the resource apk to BUILD_DIR/resources.ap_.
"""
import os
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

FRAMEWORK_RES = os.environ.get("ANDROID_FRAMEWORK_RES",
                                "/usr/share/android-framework-res/framework-res.apk")


def read_list(path):
    if not os.path.isfile(path):
        return []
    with open(path) as f:
        text = f.read().strip()
    return [p for p in text.split(os.pathsep) if p.strip()]


def coords(aar, repo):
    ver_dir = os.path.dirname(os.path.abspath(aar))
    art_dir = os.path.dirname(ver_dir)
    group_dir = os.path.dirname(art_dir)
    try:
        rel_group = os.path.relpath(group_dir, repo)
    except ValueError:
        rel_group = os.path.basename(group_dir)
    if rel_group.startswith(".."):
        rel_group = os.path.basename(group_dir)
    return rel_group, os.path.basename(art_dir), os.path.basename(ver_dir)


def unzip_into(zf_path_or_file, dest):
    with zipfile.ZipFile(zf_path_or_file) as zf:
        for info in zf.infolist():
            name = info.filename
            if name.startswith("/") or ".." in name.split("/"):
                continue
            if name.startswith("META-INF/") and (name.endswith(".SF") or name.endswith(".RSA")
                                                 or name.endswith(".DSA") or name == "META-INF/MANIFEST.MF"):
                continue
            zf.extract(info, dest)


def manifest_package(path):
    try:
        return ET.parse(path).getroot().get("package")
    except (ET.ParseError, OSError):
        return None


def has_files(d):
    if not os.path.isdir(d):
        return False
    for _, _, files in os.walk(d):
        if files:
            return True
    return False


def main():
    basedir, build_dir, repo, main_list, all_list = sys.argv[1:6]
    main_aars = read_list(main_list)
    all_aars = read_list(all_list)
    main_set = {os.path.abspath(p) for p in main_aars}
    classes = os.path.join(build_dir, "classes")
    test_classes = os.path.join(build_dir, "test-classes")
    aar_root = os.path.join(build_dir, "aar")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)

    res_dirs, packages = [], []
    seen = set()
    for aar in all_aars:
        aar = os.path.abspath(aar)
        if aar in seen or not aar.endswith(".aar"):
            continue
        seen.add(aar)
        group, artifact, version = coords(aar, repo)
        dest = os.path.join(aar_root, group, artifact, version)
        if os.path.isdir(dest):
            shutil.rmtree(dest)
        os.makedirs(dest)
        unzip_into(aar, dest)
        target = classes if aar in main_set else test_classes
        jars = []
        if os.path.isfile(os.path.join(dest, "classes.jar")):
            jars.append(os.path.join(dest, "classes.jar"))
        libs = os.path.join(dest, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            unzip_into(jar, target)
        if aar in main_set and has_files(os.path.join(dest, "res")):
            res_dirs.append(os.path.join(dest, "res"))
            pkg = manifest_package(os.path.join(dest, "AndroidManifest.xml"))
            if pkg and pkg not in packages:
                packages.append(pkg)
        print("aar: %s:%s:%s -> %s" % (group.replace(os.sep, "."), artifact, version,
                                        "classes" if target == classes else "test-classes"))

    manifest = os.path.join(basedir, "src", "main", "AndroidManifest.xml")
    app_res = os.path.join(basedir, "src", "main", "res")
    r_dir = os.path.join(build_dir, "generated-sources", "r")
    apk = os.path.join(build_dir, "resources.ap_")
    if os.path.isdir(r_dir):
        shutil.rmtree(r_dir)
    os.makedirs(r_dir)
    if not os.path.isfile(manifest):
        print("aars.py: %s is missing: skipping aapt" % manifest, file=sys.stderr)
        return 0
    aapt = shutil.which("aapt")
    if not aapt:
        print("aars.py: aapt not found (apt-get install -y aapt android-framework-res)", file=sys.stderr)
        return 1
    if not os.path.isfile(FRAMEWORK_RES):
        print("aars.py: %s not found (apt-get install -y android-framework-res)" % FRAMEWORK_RES,
              file=sys.stderr)
        return 1
    cmd = [aapt, "package", "-f", "-m", "--auto-add-overlay", "-M", manifest]
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK_RES]
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    cmd += ["-J", r_dir, "-F", apk]
    print("aapt: " + " ".join(cmd))
    return subprocess.call(cmd)


if __name__ == "__main__":
    sys.exit(main())
