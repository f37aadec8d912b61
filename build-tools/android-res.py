#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aars and makes R and target/resources.ap_ with aapt.

Usage (from pom.xml, generate-sources): python3 build-tools/android-res.py <framework-res.apk> <build dir>
Each AAR's classes.jar goes into target/classes; its res/ is copied with <id name="x"/> rewritten to
<item type="id" name="x"/> (aapt 1 knows no <id> tag); one aapt call then makes R for com.SolleNor and
every AAR package, and the resource package Robolectric reads (test_config.properties).
"""
import glob, os, re, shutil, subprocess, sys, zipfile

framework = sys.argv[1]
target = sys.argv[2]
classes = os.path.join(target, "classes")
res_root = os.path.join(target, "aar-res")
r_dir = os.path.join(target, "generated-sources", "r")
shutil.rmtree(res_root, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
packages, res_dirs = [], []
for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if "classes.jar" in names:
            jar = os.path.join(target, "aar-jars", name + ".jar")
            os.makedirs(os.path.dirname(jar), exist_ok=True)
            with open(jar, "wb") as out:
                out.write(z.read("classes.jar"))
            with zipfile.ZipFile(jar) as cj:
                for entry in cj.namelist():
                    if entry.endswith(".class"):
                        cj.extract(entry, classes)
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res_files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if res_files:
            dest = os.path.join(res_root, name)
            for n in res_files:
                path = os.path.join(dest, n[4:])
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = z.read(n)
                if n.endswith(".xml") and "/values" in n:
                    data = re.sub(rb'<id\s+name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
                    data = re.sub(rb'<id\s+name="([^"]+)"\s*>\s*</id>', rb'<item type="id" name="\1"/>', data)
                with open(path, "wb") as out:
                    out.write(data)
            res_dirs.append(dest)

shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
cmd = ["aapt", "package", "-f", "-m", "-J", r_dir, "-M", "src/main/AndroidManifest.xml",
       "-S", "src/main/res"]
for d in res_dirs:
    cmd += ["-S", d]
cmd += ["--auto-add-overlay", "--extra-packages", ":".join(sorted(set(packages))),
        "-A", "src/main/assets", "-I", framework, "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)
